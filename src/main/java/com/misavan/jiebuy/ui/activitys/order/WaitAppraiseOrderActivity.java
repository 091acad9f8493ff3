/*
 * Shows one OrderListFragment in R.id.content, filtered by the type, state and way intent extras,
 * with a title chosen from the state. initFragment reads the fields that init fills, so it sees -1
 * unless init has run first.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.xjwifi.R;

public class WaitAppraiseOrderActivity extends AbsFragmentActivity {
	private int orderType = -1;
	private int orderState = -1;
	private int payWay = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.base_frame_lay);
	}


	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void addListeners() {
	}

	@Override
	protected void initFragment() {

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		Fragment fragment = OrderListFragment.newInstance(true, orderType, orderState,
				payWay);

		transaction.replace(R.id.content, fragment);

		transaction.commit();

	}

	@Override
	protected void init() {
		super.init();

		// Missing extras become 0, not the -1 field defaults.
		orderType = getIntent().getIntExtra("type", 0);
		orderState = getIntent().getIntExtra("state", 0);
		payWay = getIntent().getIntExtra("way", 0);

		// State 4 and any other unlisted value get the generic title.
		switch (orderState) {
		case 0:
			title = "全部订单";
			break;
		case 1:
			title = "待付款订单";
			break;
		case 2:
			title = "待卖家确认订单";
			break;
		case 3:
			title = "待确认订单";
			break;
		case 5:
			title = "待评价订单";
			break;
		default:
			title = "订单";
			break;
		}

	}

}
