// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.friends.Wechat: the name ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
