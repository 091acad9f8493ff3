/*
 * Shows shop search results by placing a ShopListFragment into the content container. The fragment
 * is built from the bundle the search screen put under the "data" extra. init turns the title off,
 * and the view, listener and data hooks are empty.
 */
package com.misavan.jiebuy.ui.activitys.shop.search;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.home.fragment.ShopListFragment;
import com.misavan.xjwifi.R;

public class ShopSearchResultActivity extends AbsFragmentActivity{

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.shop_search_result_lay);
	}

	
	@Override
	protected void initView() {
		
	}

	
	@Override
	protected void init() {
		super.init();
		isSHowTitle = false;
	}

	@Override
	protected void addListeners() {
		
	}

	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void initFragment() {
		// Carries keyWord and type exactly as set by ShopSearchActivity.postSearch.
		Bundle args = getIntent().getBundleExtra("data");
		
		FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content,ShopListFragment.newInstance(args));
		fragmentTransaction.commit();
		
	}

	

}
