/*
 * Shows a web page in the webview_notitle_lay layout, taking the url, title and pull-to-refresh
 * flag from the launching intent's extras in init; its other hooks add nothing beyond the base
 * class.
 */
package com.misavan.jiebuy.ui.activitys.web;

import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.xjwifi.R;

public class WebViewActivityNoTitle extends BaseWebActivity {
	
	@Override
	protected  void onCreate( Bundle savedInstanceState){
		super.onCreate(savedInstanceState, R.layout.webview_notitle_lay);
	}

	@Override
	protected void init() {
		super.init();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.url = bundle.getString("url");
			this.title = bundle.getString("title");
			// Pull-to-refresh stays on unless the extra is present and set to false.
			this.isPullToRefreshWebView = bundle.getBoolean("isPullToRefreshWebView", true);
			// An empty title is replaced with "返回"; a null title stays null.
			if (title!=null && title.length() == 0) {
				title = "返回";
			}
		}
	}

	@Override
	public void onWebViewLodingFinish() {
		
	}

	@Override
	protected void backActivityBeAction() {
		super.backActivityBeAction();
	}

	@Override
	protected void buildConvertView() {
		super.buildConvertView();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void buildListeners() {
	}

	@Override
	protected void buildData() {
	}
}
