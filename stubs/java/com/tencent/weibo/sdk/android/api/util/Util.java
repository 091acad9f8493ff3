// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.api.util.Util: the SDK
// config (the app key and redirect address are placeholders: there is no registered app here) and the SDK's
// SharedPreferences store for the token.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Util {

	private static final String PREFS_NAME = "ANDROID_SDK";

	public static Properties getConfig() {
		Properties config = new Properties();
		config.setProperty("APP_KEY", "0");
		config.setProperty("APP_KEY_SEC", "YOUR_TX_APP_SECRET");
		config.setProperty("REDIRECT_URI", "http://www.tencent.com/");
		return config;
	}

	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
