// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.model.ModelResult (the
// reply of an API call).
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private boolean success;

	private boolean expires;

	private String error_message;

	public boolean isSuccess() {
		return success;
	}

	public boolean isExpires() {
		return expires;
	}

	public String getError_message() {
		return error_message;
	}
}
