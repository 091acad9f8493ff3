// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.qq.QQ: the name ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
