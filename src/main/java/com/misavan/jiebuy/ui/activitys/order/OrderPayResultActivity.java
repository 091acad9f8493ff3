/*
 * Shows the outcome of a payment passed in as intent extras and offers two ways out. buildData
 * writes the result text and amount into the views and keeps orderId and refStatus. queryOrder
 * later forwards those two values to OrderInfoActivity, while the back button only closes the
 * screen.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

/**
 * 支付结果
 **/
public class OrderPayResultActivity extends BaseActivity{
	private TextView tv_pay_result;
	private Button bt_back_shop;
	private Button bt_check_order;
	private TextView tv_pay_money;
	private TextView tv_balance;
	private int refStatus;
	private long orderId;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_pay_result_lay);
	}
	
	@Override
	protected void init() {
		super.init();
		title= "支付结果";
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.bt_check_order:
				queryOrder();
				break;
			case R.id.bt_back_shop:
				finish();
				break;
		}
	}

	/**
	 * Sends the saved order id and refStatus as extras, then finishes, so going back from the
	 * order details skips this result screen.
	 */
	private void queryOrder() {
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		intent.putExtra("refStatus", refStatus);
		StartActivityUtils.startActivity(this, OrderInfoActivity.class,intent);
		finish();
	}
	
	@Override
	protected void buildConvertView() {
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_pay_result = (TextView) findViewById(R.id.tv_pay_result);
		bt_back_shop = (Button) findViewById(R.id.bt_back_shop);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		bt_check_order = (Button) findViewById(R.id.bt_check_order);
	}
	
	@Override
	protected void buildListeners() {
		bt_back_shop.setOnClickListener(this);
		bt_check_order.setOnClickListener(this);
	}
	
	@Override
	protected void buildData() {
		Bundle bundle = getIntent().getExtras();
		String pay_result = bundle.getString("pay_result");
		// getDouble gives 0.0 when the key is missing, and the boxed value prints through
		// Double.toString, so 12.5 shows as "￥12.5" with no fixed two decimals.
		Double payMoney = bundle.getDouble("payMoney");
		refStatus = bundle.getInt("refStatus");
		orderId = bundle.getLong("orderId");
		tv_pay_result.setText(pay_result);
		tv_pay_money.setText("￥"+payMoney);
	}
}
