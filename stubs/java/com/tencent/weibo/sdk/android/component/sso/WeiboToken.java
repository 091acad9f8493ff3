// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.component.sso.WeiboToken.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

	public String accessToken;

	public long expiresIn;

	public String openID;
}
