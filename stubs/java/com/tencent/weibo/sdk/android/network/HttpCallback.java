// Stand-in for the Tencent Weibo SDK interface com.tencent.weibo.sdk.android.network.HttpCallback.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	void onResult(Object object);
}
