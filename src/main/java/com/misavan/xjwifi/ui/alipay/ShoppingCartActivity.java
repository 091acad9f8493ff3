/*
 * Shows one order's subject, body and total, all read as strings from the launching intent, and
 * pays it through AlipayMain when the pay button is tapped. The four extras are read once in
 * onCreate and passed unchanged to AlipayMain.pay. The result callback shows a toast for success,
 * cancel or any other code, and closes the screen only on success.
 */
package com.misavan.xjwifi.ui.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.pay.alipay.AlipayMain;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.ui.common.base.OldBaseActivity;

/**
 * 网页订单的支付宝付款：显示商品、详情和金额，付款交给支付宝
 */
public class ShoppingCartActivity extends OldBaseActivity {

	private String outTradeNo;
	private String subject;
	private String body;
	private String totalFee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		Intent intent = getIntent();
		outTradeNo = intent.getStringExtra("out_trade_no");
		subject = intent.getStringExtra("subject");
		body = intent.getStringExtra("body");
		// The total is shown and paid as the same string, with no parsing or formatting.
		totalFee = intent.getStringExtra("total_free");
		initUI();
	}

	private void initUI() {
		TextView topTile = (TextView) findViewById(R.id.topTile);
		topTile.setText("订单支付");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		// The activity itself listens for both buttons, and onClick routes the taps by view id.
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.cart_subject_text)).setText(subject);
		((TextView) findViewById(R.id.cart_body_text)).setText(body);
		((TextView) findViewById(R.id.cart_total_text)).setText("合计：￥" + totalFee);
		findViewById(R.id.cart_pay_btn).setOnClickListener(this);
	}

	/**
	 * 支付宝支付
	 */
	private void aliPay() {
		AlipayMain alipayMain = new AlipayMain(new AlipayMain.PayResultListener() {
			@Override
			public void payResultCallback(int resultCode) {
				if (resultCode == AlipayMain.PAY_SUCCEED) {
					StringUtils.toast(ShoppingCartActivity.this, "支付成功");
					// Finishing only on success leaves the screen open for another try after a
					// cancel or a failure.
					finish();
				} else if (resultCode == AlipayMain.PAY_CANCEL) {
					StringUtils.toast(ShoppingCartActivity.this, "您取消了支付");
				} else {
					StringUtils.toast(ShoppingCartActivity.this, "支付失败");
				}
			}
		});
		alipayMain.pay(this, subject, body, totalFee, outTradeNo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.cart_pay_btn:
			aliPay();
			break;
		default:
			break;
		}
	}
}
