/*
 * Lets the user report a shop by choosing one of four reasons. The report is sent through
 * ShopBill.reportShop with the shop id from the intent. The radio listener sets type 1 to 4. For
 * the first three it fills content with a preset string and hides the text box. The fourth shows
 * the box, and its trimmed text becomes content when the button is tapped. The handler toasts the
 * reply and closes the screen on success.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.xjwifi.R;

/**
 * 店铺举报界面
 */
public class ReportShopActivity extends BaseActivity {

	private RadioGroup report_rg;
	private EditText report_ed;
	private Button report_btn;
	private TextView report_shopname;
	private String shopName;
	private long shopID;
	/**
	 * Text that is sent. An empty string blocks sending.
	 */
	private String content = "";
	private ShopBill shopBill = new ShopBill();
	/**
	 * -1 means no reason has been picked yet.
	 */
	private int type = -1;
	

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
				ReportShopActivity.this.finish();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public void onDestroy(){
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_reportshop);
	}

	@Override
	protected void init() {
		this.title = "举报店铺";
		// Both extras are read from getExtras, so the caller must supply a bundle with shopName
		// and shopId.
		this.shopName = getIntent().getExtras().getString("shopName");
		this.shopID = getIntent().getExtras().getLong("shopId");
	}

	@Override
	public void onClick(View v) {
		// For reason 4, the typed text replaces content on every tap. If the user picks reason 1
		// and then reason 4, the preset text is dropped, and an empty box blocks sending.
		if (type == 4) {
			content = report_ed.getText().toString().trim();
		}
		// Sends only when a reason is picked and the content is not blank.
		if (!(content.equals("")) && type != -1) {
			shopBill.reportShop(handler, getApplicationContext(), type, content, shopID);
		} else {
			Toast.makeText(getApplicationContext(), "请选择举报类型或输入举报内容", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void buildConvertView() {
		this.report_rg = (RadioGroup) findViewById(R.id.report_rg);
		this.report_ed = (EditText) findViewById(R.id.report_ed);
		this.report_btn = (Button) findViewById(R.id.report_btn);
		this.report_shopname = (TextView) findViewById(R.id.report_shopname);
	}

	@Override
	protected void buildListeners() {
		ReportRgListener reportRgListener = new ReportRgListener();
		this.report_rg.setOnCheckedChangeListener(reportRgListener);
		this.report_btn.setOnClickListener(this);
	}

	@Override
	protected void buildData() {
		this.report_shopname.setText(shopName);
	}

	class ReportRgListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.report_rb1:
				content = ReportShopActivity.this.getResources().getString(R.string.upload_pornographic_pictures);
				report_ed.setVisibility(View.GONE);
				// Clears any typed text, so switching back to reason 4 starts with an empty box.
				report_ed.setText(null);// 清空
				type = 1;
				break;
			case R.id.report_rb2:
				content = ReportShopActivity.this.getResources().getString(R.string.provide_illegal_information);
				report_ed.setVisibility(View.GONE);
				report_ed.setText(null);// 清空
				type = 2;
				break;
			case R.id.report_rb3:
				content = ReportShopActivity.this.getResources().getString(R.string.violaterules);
				report_ed.setVisibility(View.GONE);
				report_ed.setText(null);// 清空
				type = 3;
				break;
			case R.id.report_rb4:
				report_ed.setVisibility(View.VISIBLE);
				type = 4;
				break;
			}
		}
	}

}
