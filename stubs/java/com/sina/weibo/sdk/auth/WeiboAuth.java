// Stand-in for the Sina Weibo SDK (2.x core) class com.sina.weibo.sdk.auth.WeiboAuth (web OAuth).
// There is no Sina Weibo app and no network to its OAuth page here: authorizing reports the failure
// to the listener on the main looper. The method name anthorize is the SDK's own spelling.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("网络不可用，无法打开授权页面"));
			}
		});
	}
}
