// Stand-in for the Sina Weibo SDK (2.x core) class com.sina.weibo.sdk.auth.Oauth2AccessToken: the
// token the OAuth reply carries (access_token, expires_in in seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String token = "";

	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			String token = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			if (token != null) {
				accessToken.token = token;
			}
			if (expiresIn != null && expiresIn.length() > 0) {
				accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			}
		}
		return accessToken;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
