/*
 * Page host for the goods collection; it adds two GoodCollectFragment pages, state 0 then state 2,
 * and the order of the adds sets the page order. Each page registers its own refresh hook, so a
 * removal on either page reloads both.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.xjwifi.R;

/**
 * 我收藏宝贝入口
 */
public class MyCollectGoodFragmentActivity extends BasePageFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.my_collect_good_main_lay);

	}

	@Override
	protected void init() {
		super.init();
		isShowBack = true;
		title = "我收藏的宝贝";
	}

	@Override
	public void initFragment() {
		super.initFragment();
		// 添加fragment
		fragments.add(GoodCollectFragment.newInstance(0)); // 全部宝贝
		fragments.add(GoodCollectFragment.newInstance(2)); // 已失效宝贝
	}

}
