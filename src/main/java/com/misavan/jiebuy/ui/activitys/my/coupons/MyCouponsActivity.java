/*
 * Shows a two-row menu of coupon kinds, shop vouchers and cash coupons, and opens
 * MyGrouponsFragmentActivity with a "type" extra of 0 or 1 matching the tapped row. Rows are built
 * in buildConvertView, and the click listener attached in buildListeners relies on tableView1
 * being set there first.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

public class MyCouponsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "优惠券";
		super.onCreate(savedInstanceState, R.layout.my_coupons_card);
	}

	@Override
	public void onClick(View v) {

	}
	
	private UITableView tableView1;

	@Override
	protected void buildConvertView() {
		tableView1 = (UITableView) findViewById(R.id.uitableview1);
		
		// Rows are indexed in the order they are added, so the voucher row is index 0 and the cash
		// row is index 1; the click listener depends on this order.
		tableView1
				.addBasicItem(R.drawable.ticket_voucher, ""
						+ getResources()
								.getString(R.string.my_card_ticket_voucher));
		tableView1.addBasicItem(R.drawable.ticket_cash,
				"" + getResources().getString(R.string.my_card_ticket_cash));

		tableView1.commit();
	}

	@Override
	protected void buildListeners() {
		tableView1.setClickListener(new UITableView.ClickUITableListener() {

			@Override
			public void onClick(int index) {
				
				// Any index other than 0 or 1 starts nothing.
				if (index == 0) {
					Intent intent = new Intent();
					intent.putExtra("type", 0);
					StartActivityUtils.startActivity(MyCouponsActivity.this,
							MyGrouponsFragmentActivity.class, intent);
				}else if (index == 1) {
					Intent intent = new Intent();
					intent.putExtra("type", 1);
					StartActivityUtils.startActivity(MyCouponsActivity.this,
							MyGrouponsFragmentActivity.class, intent);
				}
			}
		});
	}

	@Override
	protected void buildData() {

	}
}
