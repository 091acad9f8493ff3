// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.api.WeiboAPI. There is no
// network to the Tencent Weibo open API here: a call gets no ModelResult, and the callback hears
// null on the main looper, as the SDK reports a failed request.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	public WeiboAPI(AccountModel account) {
	}

	public void reAddWeibo(Context context, String content, String picPath, String videoPath,
			String musicPath, String musicTitle, String musicAuthor, final HttpCallback callback,
			Class<?> targetClass, int resultType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(null);
			}
		});
	}
}
