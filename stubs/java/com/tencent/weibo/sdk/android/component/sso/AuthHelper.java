// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.component.sso.AuthHelper
// (single sign-on through the Tencent Weibo app). The app is not installed here, so auth reports
// exactly that to the registered listener.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {

	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static boolean auth(Context context, String extra) {
		OnAuthListener current = listener;
		if (current != null) {
			current.onWeiBoNotInstalled();
		}
		return false;
	}
}
