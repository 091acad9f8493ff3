/*
 * Order screen whose initFragment appends four OrderListFragment pages to the inherited fragments
 * list after the base class's own setup. Each page is built with a different set of numeric
 * arguments, and init shows a back button and the title.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.xjwifi.R;

/**
 * 所有订单
 */
public class AllMyOrderActivity extends BasePageFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_all_lay);
	}

	@Override
	protected void initFragment() {
		super.initFragment();

		fragments.add(OrderListFragment.newInstance(false, 0, 0, 0));
		fragments.add(OrderListFragment.newInstance(false, 1, 0, 2));
		fragments.add(OrderListFragment.newInstance(false, 1, 0, 1));
		fragments.add(OrderListFragment.newInstance(false, 6, 0, 0));
	}

	@Override
	protected void init() {
		super.init();
		isShowBack = true;
		title = "订单";
	}

}
