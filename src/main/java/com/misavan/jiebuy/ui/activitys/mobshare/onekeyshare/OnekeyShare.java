/*
 * show initialises ShareSDK and lists the platforms in a dialog; tapping row which picks
 * PLATFORMS[which] and calls share. share copies the fields set through the setters into a fresh
 * ShareParams when the row is tapped, not when show is called, so a setter called between the two
 * still counts. Its listener turns the complete, error and cancel callbacks into short toasts. The
 * toasts are posted through a Handler on the main looper. The dialog-mode and SSO flags are only
 * written, never read, in this class.
 */
package com.misavan.jiebuy.ui.activitys.mobshare.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.misavan.xjwifi.R;

import java.util.HashMap;

/**
 * 快捷分享：列出平台，选中后把设置的内容分享到该平台，结果以Toast提示
 */
public class OnekeyShare {

	/**
	 * PLATFORMS and PLATFORM_NAMES are parallel arrays: entry i of one is labelled by entry i of
	 * the other, and the dialog's row index selects from both. A new platform must therefore be
	 * added to both arrays at the same position, or labels and targets drift apart.
	 */
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME,
			SinaWeibo.NAME, TencentWeibo.NAME };
	private static final int[] PLATFORM_NAMES = { R.string.wechat, R.string.wechatmoments, R.string.qq,
			R.string.qzone, R.string.sinaweibo, R.string.tencentweibo };

	/**
	 * Each content field stays null until its setter is called. share passes each one on as it is,
	 * except imageUrl.
	 */
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	/**
	 * 对话框样式的分享界面. Kept as the callers set it: the platform list here is always a dialog and
	 * the ShareSDK in this build has no edit page or SSO client, so neither flag changes a share.
	 */
	private boolean dialogMode = false;
	/** 授权时不使用客户端SSO */
	private boolean disableSSO = false;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void show(final Context context) {
		ShareSDK.initSDK(context);
		// Labels are looked up from the string resources on every show, so they follow the current
		// locale.
		String[] names = new String[PLATFORMS.length];
		for (int i = 0; i < PLATFORMS.length; i++) {
			names[i] = context.getString(PLATFORM_NAMES[i]);
		}
		// The cancel button has no listener, so tapping it only closes the dialog and nothing is
		// shared.
		new AlertDialog.Builder(context).setTitle(R.string.share_to)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, PLATFORMS[which]);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void share(final Context context, String platformName) {
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		// imageUrl is set only when present, so a share without a picture never calls setImageUrl
		// at all.
		if (imageUrl != null) {
			sp.setImageUrl(imageUrl);
		}
		sp.setUrl(url);
		sp.setComment(comment);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		final Handler handler = new Handler(Looper.getMainLooper());
		Platform platform = ShareSDK.getPlatform(platformName);
		// ShareSDK answers on its own thread; the toast is shown on the main thread.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				toast(handler, context, R.string.share_completed);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				toast(handler, context, R.string.share_failed);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				toast(handler, context, R.string.share_canceled);
			}
		});
		platform.share(sp);
	}

	/**
	 * The Runnable captures the Context that was passed to show, and the toast is made with that
	 * Context.
	 */
	private void toast(Handler handler, final Context context, final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
