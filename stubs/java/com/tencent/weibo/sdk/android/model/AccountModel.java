// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.model.AccountModel.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

	public AccountModel(String accessToken) {
	}
}
