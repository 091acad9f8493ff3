// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.qzone.QZone: the name ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
