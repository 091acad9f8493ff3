// Stand-in for the ShareSDK class cn.sharesdk.framework.ShareSDK (MobSDK, not on Maven Central).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
