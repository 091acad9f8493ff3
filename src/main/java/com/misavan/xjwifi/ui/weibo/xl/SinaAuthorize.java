/*
 * Wraps the Sina Weibo SDK's OAuth flow. The constructor creates a WeiboAuth with an app key, a
 * redirect URL and a permission scope, and Authorize starts it. The inner AuthListener saves a
 * valid token through AccessTokenKeeper and reports 0, or reports -1 when the parsed token is not
 * valid. A listener must be set with authorizeListener before the flow ends to get the code.
 * Cancelling reports nothing, and an SDK exception only shows a toast.
 */
package com.misavan.xjwifi.ui.weibo.xl;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.misavan.jiebuy.uitl.StringUtils;

public class SinaAuthorize {

	private Oauth2AccessToken mAccessToken;

	private Context context;

	private WeiboAuth mWeiboAuth;

	/**
	 * Receives 0 after a valid token has been saved, and -1 when the returned token is not valid.
	 */
	public static interface AuthorizeListener {
		public void auth(int code);
	}

	private AuthorizeListener mListener;
	
	public SinaAuthorize(Context context) {
		this.context = context;
		// 创建认证需要的变量
		if (mWeiboAuth == null) {
			// 初始化认证
			mWeiboAuth = new WeiboAuth(context, "YOUR_SINA_APP_KEY", "http://www.sina.com",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
	}

	// 认证
	public void Authorize() {
		mWeiboAuth.anthorize(new AuthListener());
	}

	/**
	 * 认证接口
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// 判断是否成功拿到 Token
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				if (mListener != null) {
					mListener.auth(0);
				}
			} else {
				// 未拿到有效 Token，读取的 code 未被使用
				values.getString("code");
				if (mListener != null) {
					mListener.auth(-1);
				}
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			StringUtils.toast(context, "Auth errer : " + e.getMessage());
		}
	}

	/**
	 * 监听认证
	 */
	public void authorizeListener(AuthorizeListener listener) {
		this.mListener = listener;
	}
}
