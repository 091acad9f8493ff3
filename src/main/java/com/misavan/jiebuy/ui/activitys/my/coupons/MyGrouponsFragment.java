/*
 * Shows a paged list of cash coupons for the status given to newInstance. Each page is requested
 * from UserBill.getMyCouponList with pagingHandler as the receiver, and rows are drawn through
 * MyGrouponsAdapter. The first load is requested in buildConvertData, after the base setup in
 * super.buildConvertData.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.card.MyGrouponsAdapter;
import com.misavan.jiebuy.uitl.ScreenUtils;
import com.misavan.xjwifi.R;

public class MyGrouponsFragment extends ListFragment<CardInfo> {

	private UserBill userBill=new UserBill();
	@Override
	public int onMyCreateView(){
		return R.layout.my_groupons_frame_lay;
	}
	
	/**
	 * The status travels in the arguments bundle, so it survives fragment re-creation and is read
	 * back in getListData.
	 */
	public static MyGrouponsFragment newInstance(int status) {
		MyGrouponsFragment f = new MyGrouponsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		f.setArguments(bundle);
		return f;
	}
	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		// Ten dp is converted to pixels for the current screen, so the gap between coupon rows has
		// the same physical size on every screen density.
		getmListView().setDividerHeight(
				ScreenUtils.dpToPxInt(getFragmentActivity(), 10));
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void getOnItemClickListener(Object treeNode) {
		
	}

	@Override
	protected HolderAdapter<CardInfo> registerAdapter() {
		return new MyGrouponsAdapter(getFragmentActivity());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
	}

	@Override
	protected void getListData() {
		// The status argument is the "status" bundle value, or -1 when none is set. The offset
		// is getStart() minus one.
		Bundle args = getArguments();
		int status = args != null ? args.getInt("status", -1) : -1;
		userBill.getMyCouponList(pagingHandler, getApplicationContext(), status, getStart()-1,getEnd());
	}

}
