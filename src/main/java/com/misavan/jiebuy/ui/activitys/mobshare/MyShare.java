/*
 * Sends share content through ShareSDK, either through the OnekeyShare picker dialog or straight
 * to one chosen platform. The dialog methods fill the title, link, text, optional logo image,
 * comment and site fields, then show the dialog on the given context. The direct methods fill a
 * ShareParams and call share on a platform fetched from ShareSDK.
 */
package com.misavan.jiebuy.ui.activitys.mobshare;

import android.content.Context;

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

import com.misavan.jiebuy.ui.activitys.mobshare.onekeyshare.OnekeyShare;
import com.misavan.jiebuy.uitl.ImageUtils;

import java.util.HashMap;

public class MyShare {

	/**
	 * One listener instance is reused by every direct share, and its callbacks are empty, so
	 * success, failure and cancellation are all ignored.
	 */
	PlatformActionListener listener = new PlatformActionListener() {

		public void onError(Platform platform, int action, Throwable t) {
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
		}

		public void onCancel(Platform platform, int action) {
		}
	};

	public void showShare(Context ctx, String title, String site) {

		// Only the title and site come from the caller; the link, text, image and comment are
		// fixed values.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl跳转链接
		oks.setTitleUrl("http://www.shareapp.example/");
		// text是分享文本
		oks.setText("示例wifi分享测试");
		// 网络图片的url
		oks.setImageUrl("http://pic23.nipic.com/20120831/8727628_093544523138_2.jpg");
		oks.setUrl("http://www.shareapp.example/");
		// comment是我对这条分享的评论
		oks.setComment("测试而已");
		// site是分享此内容的网站名称
		oks.setSite(site);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.shareapp.example/");

		// 启动分享GUI
		oks.setDialogMode();
		oks.show(ctx);
	}

	/**
	 * @param ctx
	 * @param logoPicId
	 *            商家logo
	 * @param shareText
	 *            商家分享文本
	 * @param site
	 *            网站名称
	 * @param siteUrl
	 *            网站地址
	 */
	public void shareShop(Context ctx, long logoPicId, String shareText,
			String title, String site, String titleUrl, String siteUrl) {
		// Unlike showShare, this method does not disable SSO, and all the text, link and site
		// fields come from the caller.
		OnekeyShare oks = new OnekeyShare();

		// title标题
		oks.setTitle(title);
		// titleUrl跳转链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText(shareText);
		// 网络图片的url
		if (logoPicId != 0)// 已设置logo
			oks.setImageUrl(ImageUtils.getImgUrl(logoPicId));
		// titleUrl serves as both the title link and the share url; a logoPicId of 0 means no
		// logo, so no image is attached.
		oks.setUrl(titleUrl);
		// comment是我对这条分享的评论
		oks.setComment("太棒了");
		// site是分享此内容的网站名称
		oks.setSite(site);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(siteUrl);

		// 启动分享GUI
		oks.setDialogMode();
		oks.show(ctx);
	}

	/**
	 * Builds the same dialog as shareShop, field for field, for a goods item.
	 */
	public void shareGoods(Context ctx, long logoPicId, String shareText,
			String title, String site, String titleUrl, String siteUrl) {
		OnekeyShare oks = new OnekeyShare();

		// title标题
		oks.setTitle(title);
		// titleUrl跳转链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText(shareText);
		// 网络图片的url
		if (logoPicId != 0)// 已设置logo
			oks.setImageUrl(ImageUtils.getImgUrl(logoPicId));
		oks.setUrl(titleUrl);
		// comment是我对这条分享的评论
		oks.setComment("太棒了");
		// site是分享此内容的网站名称
		oks.setSite(site);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(siteUrl);

		// 启动分享GUI
		oks.setDialogMode();
		oks.show(ctx);
	}

	// 分享预约
	public void shareAppointment(Context ctx, long logoPicId, String shareText,
			String title, String site, String titleUrl, String siteUrl) {
		// Builds the same dialog as shareShop, field for field, for an appointment.
		OnekeyShare oks = new OnekeyShare();

		// title标题
		oks.setTitle(title);
		// titleUrl跳转链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText(shareText);
		// 网络图片的url
		if (logoPicId != 0)// 已设置logo
			oks.setImageUrl(ImageUtils.getImgUrl(logoPicId));
		oks.setUrl(titleUrl);
		// comment是我对这条分享的评论
		oks.setComment("太棒了");
		// site是分享此内容的网站名称
		oks.setSite(site);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(siteUrl);

		// 启动分享GUI
		oks.setDialogMode();
		oks.show(ctx);
	}

	public void shareAppoToQzone(String title, String titleUrl,
			String shareInfo, long logoPicId, String comment, String site,
			String siteUrl) {
		// Posts straight to QZone with no dialog; unlike shareAppTo, the comment comes from the
		// caller and no url is set apart from titleUrl.
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl); // 标题的超链接
		sp.setText(shareInfo);
		if (logoPicId != 0)// 已设置logo
			sp.setImageUrl(ImageUtils.getImgUrl(logoPicId));
		sp.setComment(comment);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(listener); // 设置分享事件回调
		qzone.share(sp);
	}

	public void shareAppoToSinaWeibo() {
		// Sends a fixed text and a local image file path straight to Sina Weibo, taking no
		// arguments.
		ShareParams sp = new ShareParams();
		sp.setText("测试分享的文本");
		sp.setImagePath("/mnt/sdcard/测试分享的图片.jpg");

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(listener); // 设置分享事件回调
		weibo.share(sp);
	}

	public void shareAppTo(int type, long logoPicId, String shareText,
			String title, String site, String titleUrl, String siteUrl) {
		// The params are built once before the switch, so every platform receives the same title,
		// links, text, optional logo and comment.
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl); // 标题的超链接
		sp.setText(shareText);
		if (logoPicId != 0)// 已设置logo
			sp.setImageUrl(ImageUtils.getImgUrl(logoPicId));
		sp.setUrl(titleUrl);
		sp.setComment("太棒了");
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);

		// type picks the platform: 1 QZone, 2 Sina Weibo, 3 WeChat friend, 4 QQ friend, 5 WeChat
		// Moments, 6 Tencent Weibo; any other value shares nothing. For example, type 5 fetches
		// WechatMoments.NAME and shares sp there.
		switch (type) {

		case 1:// QQ空间
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(listener);
			qzone.share(sp);
			break;

		case 2:// 新浪微博
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(listener);
			weibo.share(sp);
			break;

		case 3:// 微信好友
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(listener);
			wechat.share(sp);
			break;

		case 4:// QQ好友
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(listener);
			qq.share(sp);
			break;

		case 5:// 微信朋友圈
			Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
			wechatMoments.setPlatformActionListener(listener);
			wechatMoments.share(sp);
			break;

		case 6:// 腾讯微博
			Platform tencentWeibo = ShareSDK.getPlatform(TencentWeibo.NAME);
			tencentWeibo.setPlatformActionListener(listener);
			tencentWeibo.share(sp);
			break;
		default:
			break;
		}
	}
}
