/*
 * Shows one web page in a WebView. init reads the title and URL from the starting intent's "title"
 * and "url" extras, buildConvertView prepares the WebView, and buildData loads the URL.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.xjwifi.R;

public class SetActivity extends BaseActivity {
	private WebView setactivity_webview;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_setwebview);
	}
	
	@Override
	protected void init() {
		isShowBack = true;//设置是否可返回
		isShowTitle = true;//设置标题是否显示
		// getExtras() is null when the intent carries no extras, so callers must always pass a
		// bundle holding both keys.
		title = getIntent().getExtras().getString("title");
		url = getIntent().getExtras().getString("url");
	}
	
	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	protected void buildConvertView() {
		setactivity_webview = (WebView) findViewById(R.id.setactivity_webview);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an external browser.
		setactivity_webview.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void buildListeners() {

	}

	@Override
	protected void buildData() {
		setactivity_webview.loadUrl(url);
	}
}
