/*
 * Sends a web page share through the WeChat SDK. Each constructor creates and registers an API
 * handle. shareTOWX builds a message from ShareInfo with a 100x100 thumbnail and sends it to a
 * chat or the timeline. If the client is missing (for a chat share) or too old (for a timeline
 * share), it shows a toast instead.
 */
package com.misavan.jiebuy.ui.activitys.common.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.uitl.BitmapUtil;
import com.misavan.jiebuy.uitl.StringUtils;

public class ShareLib {

	private static final int THUMB_SIZE = 100;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;// 支持微信朋友圈版本
																		// 553779201

	private String accessToken;

	private IWXAPI api;

	private Context context;

	private ShareInfo shareInfo;
	
	private AppointmentInfo appoInfo;

	public ShareLib(Context ctx, ShareInfo shareInfo) {
		this.context = ctx;
		this.shareInfo = shareInfo;
		api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}
	
	public ShareLib(Context ctx, AppointmentInfo appoInfo) {
		this.context = ctx;
		this.appoInfo = appoInfo;
		api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	// 判断手机当前微信版本是否支持微信朋友圈
	private boolean isSupportAPI() {
		// Returns true only when the installed client's supported API level is at least
		// TIMELINE_SUPPORTED_VERSION.
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			return true;
		} else {
			return false;
		}
	}

	public void shareTOWX(int type) {
		// The install check applies only to type 0 and the version check only to type 1. Any other
		// type skips both checks and sends with no scene assigned.
		if (!api.isWXAppInstalled() && type == 0) {
			StringUtils.toast(context, "检测到没有安装微信客户端");
		} else if (!isSupportAPI() && type == 1) {
			StringUtils.toast(context, "不支持发送到朋友圈版本");
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareInfo.getShareUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareInfo.getShareTitle();
			msg.description = shareInfo.getShareDescription();
			// The bitmap is copied as mutable ARGB_8888, then scaled to THUMB_SIZE on both sides,
			// which ignores the source aspect ratio.
			Bitmap bmp = shareInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (type == 0) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (type == 1) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
		}
	}

	// 生成请求的事务标识
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type. For example, "webpage" at 1000 ms
		// gives "webpage1000", which is distinct unless two requests fall in the same millisecond.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}
}
