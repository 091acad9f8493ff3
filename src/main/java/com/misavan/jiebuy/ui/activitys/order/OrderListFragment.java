package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.misavan.jiebuy.bl.bill.OrderBill;

/**
 * 按订单类型、状态、支付方式过滤的订单列表；列表行与操作同MyOrderFragment
 */
public class OrderListFragment extends MyOrderFragment {

	private OrderBill orderBill = new OrderBill();

	/**
	 * @param loadNow
	 *            true when the fragment stands alone: it loads at once. In a pager (false) it loads
	 *            when its tab becomes visible, as MyOrderFragment does.
	 * @param type
	 *            订单类型
	 * @param state
	 *            订单状态
	 * @param payWay
	 *            支付方式
	 */
	public static Fragment newInstance(boolean loadNow, int type, int state, int payWay) {
		OrderListFragment fragment = new OrderListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("loadNow", loadNow);
		bundle.putInt("type", type);
		bundle.putInt("way", payWay);
		bundle.putInt("refStatus", state);
		// State 5 (待评价) lists the orders not yet rated, as MyOrderFragmentActivity's last tab.
		bundle.putInt("evaluateState", state == 5 ? 2 : 0);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		if (getArguments().getBoolean("loadNow")) {
			pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
		}
	}

	@Override
	protected void getListData() {
		Bundle args = getArguments();
		orderBill.queryMyOrderList(pagingHandler, getApplicationContext(), args.getInt("refStatus"),
				args.getInt("evaluateState"), args.getInt("type"), args.getInt("way"), getStart() - 1, getEnd());
	}
}
