// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.moments.WechatMoments: the name ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
