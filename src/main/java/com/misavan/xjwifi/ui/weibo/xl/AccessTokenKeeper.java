/*
 * Writes a Sina Weibo Oauth2AccessToken into the private preferences file com_weibo_sdk_android.
 */
package com.misavan.xjwifi.ui.weibo.xl;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博的 Token, SinaShareActivity 从同一个文件读出
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes the values to disk synchronously, on the calling thread.
		editor.commit();
	}
}
