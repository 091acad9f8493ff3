/*
 * Shows an account web page loaded from the "bundleUrl" extra, with the session and login ids
 * added through StringUtils.getUrl. Scripts reach it through two bridge objects: "href" opens a
 * nested copy of this activity for a result, and "phone" shows a toast and can close the page.
 * When a nested copy returns RESULT_OK, the page reloads and sets flag. The back key or button
 * then passes RESULT_OK up to its own caller, so a success travels back along the whole chain.
 */
package com.misavan.xjwifi.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.ui.common.base.BaseWebViewActivity;
import com.misavan.jiebuy.uitl.StringUtils;

public class AccountManagerActivity extends BaseWebViewActivity implements
		View.OnClickListener {
	private CacheManager cacheManager;
	private String url;
	private static int REQUESTCODE = 1;
	/**
	 * Becomes true once a nested page reports success; it decides whether leaving this page
	 * returns RESULT_OK.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheManager = new CacheManager(this.getApplicationContext());
		initUI();
	}

	/**
	 * 初始化视图
	 */
	private void initUI() {
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		addJavascriptInterface(new updateSuccess(), "phone"); // 与js交互
		addJavascriptInterface(new JsToJava(), "href"); // 与js交互
		Bundle bundlerUrl = getIntent().getBundleExtra("bundleUrl");
		// Without the extra, url stays null; the page loads with it, and JsToJava.location then
		// ignores every call.
		if (bundlerUrl != null) {
			String urlWithSession = bundlerUrl.getString("url");
			url = StringUtils.getUrl(urlWithSession,
					cacheManager.getUserInfo(getApplicationContext())
							.getSessionId(), cacheManager.getUserInfo(
							this.getApplicationContext()).getLoginId());
			this.setWebTitle(bundlerUrl.getString("title"));
		}

		// 加载初始值
		initLoadUrl(url, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			// Reloading shows changes made on the nested page.
			flag = true;
			reload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 重写此方法，是触发回调的方法,重要
		// Only the first key event of a back press sets the result; super still handles the key
		// itself.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && flag
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_button:
			if (flag) {
				intent = new Intent();
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		}
	}

	private class JsToJava {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void location(String jsUrl, String title) {// js调用此处
			if (url == null || jsUrl == null) {
				return;
			}
			// Links are opened only when their host equals the current page's host, ignoring case;
			// a null host on this page blocks all links.
			String host = Uri.parse(url).getHost();
			if (host == null || !host.equalsIgnoreCase(Uri.parse(jsUrl).getHost())) {
				return;
			}
			Intent intent = new Intent();
			Bundle bundleUrl = new Bundle();
			bundleUrl.putString("url", jsUrl);
			bundleUrl.putString("title", title);
			intent.putExtra("bundleUrl", bundleUrl);
			intent.setClass(AccountManagerActivity.this,
					AccountManagerActivity.class);
			// The nested copy starts for a result so that its success reaches onActivityResult
			// here.
			startActivityForResult(intent, REQUESTCODE);
		}
	}

	/**
	 * js调用的提示回调，需要时返回上一页
	 */
	private class updateSuccess {// 用于js调用的方法
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void alert(String message, boolean goback) {
			Toast.makeText(AccountManagerActivity.this, message,
					Toast.LENGTH_SHORT).show();
			// When the script asks to go back, the page closes with RESULT_OK, which the parent
			// sees as a success.
			if (goback) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
