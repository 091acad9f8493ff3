/*
 * Shows one of two help pages in the inherited web view, chosen by the "type" extra:
 * "registerProvisions" or "acquisitionRules". initUI must run before initData, because initData
 * writes to the title view that initUI looks up. Any other type loads no page and sets no title.
 */
package com.misavan.xjwifi.ui.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.base.BaseWebViewActivity;

/**
 * 入驻协议 / 收款规则网页
 */
public class RegisterProvisionsActivity extends BaseWebViewActivity implements View.OnClickListener {

	private TextView topTilTextView; // 顶部标题。
	private ImageButton backBtn; // 顶到部导航栏的回退按钮
	private String registerProvisionsUrl = "http://shop.example/help_register.html";// 入驻协议
	private String acquisitionRulesUrl = "http://shop.example/callHelp.html";// 收款规则
	/**
	 * Kept after onCreate so the back button knows which page was shown.
	 */
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	/**
	 * 初始化UI界面
	 */
	private void initUI() {
		topTilTextView = (TextView) findViewById(R.id.topTile);
		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setOnClickListener(this);
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		if ("registerProvisions".equals(type)) {
			topTilTextView.setText(getResources().getString(R.string.agree_msg));
			initLoadUrl(registerProvisionsUrl, true);
		} else if ("acquisitionRules".equals(type)) {
			topTilTextView.setText(getResources().getString(R.string.acquisition_rules));
			initLoadUrl(acquisitionRulesUrl, true);
		}
		backBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Only the rules page returns RESULT_OK to its caller; the agreement page finishes
			// with the default result.
			if ("acquisitionRules".equals(type)) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		default:
			break;
		}
	}

}
