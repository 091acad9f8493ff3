/*
 * Shows a paged list of shop vouchers for one status taken from the arguments bundle. Pages are
 * loaded through UserBill.getMyCouponList into pagingHandler, and rows are drawn with
 * MyGrouponsShopAdapter. init copies the status into a field before getListData uses it, and
 * buildConvertData asks for the first page once the base setup has run.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.card.MyGrouponsShopAdapter;
import com.misavan.jiebuy.uitl.ScreenUtils;
import com.misavan.xjwifi.R;

public class MyGrouponsShopFragment extends ListFragment<CardInfo> {
	
	private UserBill userBill=new UserBill();
	private int status=0;
	
	@Override
	public int onMyCreateView(){
		return R.layout.my_groupons_frame_lay;
	}
	
	public static MyGrouponsShopFragment newInstance(int status) {
		MyGrouponsShopFragment f = new MyGrouponsShopFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		f.setArguments(bundle);
		return f;
	}
	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		getmListView().setDividerHeight(
				ScreenUtils.dpToPxInt(getFragmentActivity(), 10));
		// Sets the picture and text the pull-to-refresh list shows when there are no vouchers.
		mPullRefreshListView.setLableAndPicture(R.drawable.cartoon_no_coupon, "空空如也");
		
	}

	@Override
	protected void init() {
		super.init();
		status=getArguments().getInt("status");
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void getOnItemClickListener(Object treeNode) {
		
	}

	@Override
	protected HolderAdapter<CardInfo> registerAdapter() {
		return new MyGrouponsShopAdapter(getFragmentActivity());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
	}

	@Override
	protected void getListData() {
		// Statuses 1, 2 and 3, the ones MyGrouponsFragmentActivity creates, each send the same
		// request with their own status. Any other value sends no request, so the list stays
		// empty.
		if(status==3){
			userBill.getMyCouponList(pagingHandler, getApplicationContext(),status , getStart()-1,getEnd());
		}else if(status==1){
			userBill.getMyCouponList(pagingHandler, getApplicationContext(), status, getStart()-1,getEnd());
		}else if(status==2)
		userBill.getMyCouponList(pagingHandler, getApplicationContext(), status, getStart()-1,getEnd());
	}

}
