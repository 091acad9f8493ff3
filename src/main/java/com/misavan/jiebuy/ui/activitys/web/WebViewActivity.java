/*
 * Shows a web page in the webview_lay layout, reading the url, title, opType and ucId extras from
 * the launching intent in init. When opType is 1, buildData broadcasts a system-message intent
 * that carries ucId.
 */
package com.misavan.jiebuy.ui.activitys.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.xjwifi.R;

public class WebViewActivity extends BaseWebActivity {

	private int opType = 0; //为1时在buildData中发送系统消息广播
	private long ucId = 0;
	
	@Override
	protected  void onCreate( Bundle savedInstanceState){
		super.onCreate(savedInstanceState, R.layout.webview_lay);
	}

	@Override
	protected void init() {
		super.init();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.url = bundle.getString("url");
			this.title = bundle.getString("title");
			this.opType = bundle.getInt("opType", 0);
			this.ucId = bundle.getLong("ucId", 0);
			// An empty title becomes "返回". A null title is left null.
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
		// Any opType other than 1 sends nothing, including the default 0 used when the extra is
		// missing.
		if (opType == 1) {
			Intent intent = new Intent(
					"com.misavan.xjwifi.sysmessage"
					);
			intent.putExtra("ucId", ucId);
			this.sendBroadcast(intent);
		}
	}
}
