// Stand-in for the ShareSDK platform class cn.sharesdk.sina.weibo.SinaWeibo: the name ShareSDK.getPlatform takes.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
