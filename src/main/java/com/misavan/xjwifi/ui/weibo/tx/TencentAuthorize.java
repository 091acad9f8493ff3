/*
 * Runs the OAuth2 token flow for Tencent Weibo in a WebView. It loads the authorize page with
 * APP_KEY and REDIRECT_URI from the SDK config. It sends either the redirect URL or the URL of a
 * page that failed to load to authorized. authorized reads the token fields from the fragment,
 * saves them through the SDK's Util and finishes the activity whether or not a token was found.
 */
package com.misavan.xjwifi.ui.weibo.tx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.base.OldBaseActivity;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.Properties;

/**
 * 腾讯微博网页授权：没有腾讯微博客户端(或版本不符)时打开。授权页转回 REDIRECT_URI 时带着令牌，
 * 存进 SDK 的 ACCESS_TOKEN，结果为 RESULT_OK；分享框带来的 bundle(type 1)随后去发微博。
 * 没有令牌(授权页出错或打不开)就提示授权失败，结果为 RESULT_CANCELED。
 */
public class TencentAuthorize extends OldBaseActivity {

	private Bundle bundle;
	private String redirectUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_authorize);
		bundle = getIntent().getBundleExtra("bundle");

		TextView topTile = (TextView) findViewById(R.id.topTile);
		topTile.setText(R.string.share_tencent);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		Properties config = Util.getConfig();
		redirectUri = config.getProperty("REDIRECT_URI");
		WebView webView = (WebView) findViewById(R.id.tencent_auth_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Prefix match: any URL starting with the redirect address is consumed here and
				// never loaded in the view.
				if (url.startsWith(redirectUri)) {
					authorized(url);
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A failed load takes the same path. Unless its URL carries an access_token, it
				// ends in the failure toast.
				authorized(failingUrl);
			}
		});
		webView.loadUrl("https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + config.getProperty("APP_KEY")
				+ "&response_type=token&redirect_uri=" + Uri.encode(redirectUri));
	}

	/**
	 * 令牌在转回地址的 # 之后：access_token=...&expires_in=...&openid=...
	 */
	private void authorized(String url) {
		// Swapping '#' for '?' lets Uri read the fragment as a query. For example,
		// ...cb#access_token=abc&expires_in=60 gives access_token "abc".
		Uri uri = Uri.parse(url.replace('#', '?'));
		String token = uri.getQueryParameter("access_token");
		if (TextUtils.isEmpty(token)) {
			StringUtils.toast(this, "授权认证失败");
			finish();
			return;
		}
		Util.saveSharePersistent(this, "ACCESS_TOKEN", token);
		Util.saveSharePersistent(this, "EXPIRES_IN", uri.getQueryParameter("expires_in"));
		Util.saveSharePersistent(this, "OPEN_ID", uri.getQueryParameter("openid"));
		// The result is set before any follow-up screen starts, and only after a token was found.
		// The failure branch finishes with the default cancelled result.
		setResult(RESULT_OK);
		if (bundle != null && bundle.getInt("type") == 1) {
			Intent i = new Intent(this, ReAddActivity.class);
			i.putExtras(bundle);
			startActivity(i);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
