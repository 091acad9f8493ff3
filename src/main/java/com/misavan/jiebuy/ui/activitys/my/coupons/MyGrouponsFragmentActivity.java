/*
 * Hosts three coupon list pages whose kind comes from the intent's "type" extra. Type 0 gives shop
 * voucher pages built from MyGrouponsShopFragment, and any other value gives cash coupon pages
 * from MyGrouponsFragment; each page is created with status 1, 2 and 3 in that order. init must
 * set type before initFragment reads it.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.xjwifi.R;

public class MyGrouponsFragmentActivity extends BasePageFragmentActivity {
	
	private int type=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.my_groupons_main_lay);
	}
	@Override
	protected void init() {
		super.init();
		// Only type 0 turns on the back button. Type 1 sets the cash title, and other values leave
		// the title as the base class set it.
		type=getIntent().getExtras().getInt("type");
		if(type==0){
			isShowBack=true;
			title=getResources().getString(R.string.my_card_ticket_voucher);
		}else if(type==1){
			title=getResources().getString(R.string.my_card_ticket_cash);
		}
	}
	@Override
	public void initFragment() {
		super.initFragment();
		
		if(type==0){   //店铺抵扣券
			fragments.add(MyGrouponsShopFragment.newInstance(1));
			fragments.add(MyGrouponsShopFragment.newInstance(2));
			fragments.add(MyGrouponsShopFragment.newInstance(3));
		}else{   //现金抵扣券
			fragments.add(MyGrouponsFragment.newInstance(1));
			fragments.add(MyGrouponsFragment.newInstance(2));
			fragments.add(MyGrouponsFragment.newInstance(3));
		}
	}

}
