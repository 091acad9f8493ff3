/*
 * Each public method builds one ShareParams through buildParams, which sets the title, text and
 * picture. It then adds that platform's own link fields and hands the params to share. share looks
 * up the ShareSDK platform by its NAME constant, attaches the one shared listener and starts the
 * share at once. The four methods differ only in those link fields: QQ takes a title link, QZone
 * takes a title link plus a site name and URL, and both WeChat targets take a plain URL.
 */
package com.misavan.jiebuy.ui.activitys.mobshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.misavan.jiebuy.uitl.ImageUtils;

import java.util.HashMap;

/**
 * Direct shares (no chooser UI) to QQ, QQ Zone, WeChat and WeChat Moments. The picture is the
 * server image logoPicId when it is not 0, otherwise the local file imagePath. ShareSDK must be
 * initialised by the caller (ShareSDK.initSDK); results are not reported back.
 */
public class MobShareHelper {

	/**
	 * One listener instance serves every platform and every call. Its callbacks are empty, so
	 * success, failure and cancel all end here without any effect.
	 */
	PlatformActionListener listener = new PlatformActionListener() {

		public void onError(Platform platform, int action, Throwable t) {
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		}

		public void onCancel(Platform platform, int action) {
		}
	};

	public void shareToQQ(String text, String title, String titleUrl, String imagePath, long logoPicId) {
		ShareParams sp = buildParams(text, title, imagePath, logoPicId);
		// QQ gets its link only through the title URL; setUrl is not called for this platform.
		sp.setTitleUrl(titleUrl); // 标题的超链接
		share(QQ.NAME, sp);
	}

	public void shareToQzone(String text, String title, String titleUrl, String site, String siteUrl,
			String imagePath, long logoPicId) {
		ShareParams sp = buildParams(text, title, imagePath, logoPicId);
		sp.setTitleUrl(titleUrl);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		share(QZone.NAME, sp);
	}

	public void shareToWechat(String text, String title, String imagePath, long logoPicId, String url) {
		ShareParams sp = buildParams(text, title, imagePath, logoPicId);
		// WeChat and WeChat Moments take their link through setUrl and get no title URL.
		sp.setUrl(url);
		share(Wechat.NAME, sp);
	}

	public void shareToWechatMoments(String text, String title, String imagePath, long logoPicId, String url) {
		ShareParams sp = buildParams(text, title, imagePath, logoPicId);
		sp.setUrl(url);
		share(WechatMoments.NAME, sp);
	}

	/**
	 * The picture is either a server URL or a local path, never both. logoPicId 42 gives
	 * setImageUrl(ImageUtils.getImgUrl(42)) and imagePath is ignored; logoPicId 0 gives
	 * setImagePath(imagePath).
	 */
	private ShareParams buildParams(String text, String title, String imagePath, long logoPicId) {
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		if (logoPicId != 0) {// 已设置logo
			sp.setImageUrl(ImageUtils.getImgUrl(logoPicId));
		} else {
			sp.setImagePath(imagePath);
		}
		return sp;
	}

	private void share(String platformName, ShareParams sp) {
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(listener); // 设置分享事件回调
		platform.share(sp);
	}
}
