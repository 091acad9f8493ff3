// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.weibo.TencentWeibo: the name ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";
}
