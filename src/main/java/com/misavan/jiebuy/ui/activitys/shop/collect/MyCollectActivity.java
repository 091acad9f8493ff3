/*
 * Menu screen with two table rows that lead to the shop collection and the goods collection.
 * buildConvertView adds the rows and commits the table. buildListeners relies on tableView1 being
 * set, so it must run after buildConvertView.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity {

	private UITableView tableView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.my_coupons_card);
	}

	@Override
	protected void init() {
		super.init();
		title = "我的收藏";

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void buildData() {
	}

	@Override
	protected void buildConvertView() {
		tableView1 = (UITableView) findViewById(R.id.uitableview1);
		// Row order sets the click index: this row is 0 and the next is 1.
		tableView1.addBasicItem(getResources().getString(R.string.my_collect_shop));
		tableView1.addBasicItem(getResources().getString(R.string.my_collect_good));
		tableView1.commit();
	}

	@Override
	protected void buildListeners() {
		tableView1.setClickListener(new UITableView.ClickUITableListener() {

			@Override
			public void onClick(int index) {
				// Indexes other than 0 and 1 do nothing; each branch opens its screen with an
				// empty Intent.
				if (index == 0) {
					Intent intent = new Intent();
					StartActivityUtils.startActivity(MyCollectActivity.this, ShopCollectActivity.class, intent);
				} else if (index == 1) {
					Intent intent = new Intent();
					StartActivityUtils.startActivity(MyCollectActivity.this, MyCollectGoodFragmentActivity.class, intent);
				}
			}
		});
	}
}
