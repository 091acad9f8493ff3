/*
 * Shows a paged list of visitors and opens the tapped visitor's profile screen. Loading follows
 * the base list fragment: buildConvertData posts PAGE_GET_LIST, and getListData requests the page
 * window from AppointmentBill, which answers through pagingHandler. The root view is inflated once
 * and reused on later onCreateView calls, after being detached from any previous parent.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.my.userinfo.OhterUserInfoActivity;
import com.misavan.jiebuy.ui.adapter.appointment.AppointmentVisitorsAdapter;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

/**
 * Visitor list fragment class
 *
 */
public class AppointmentVisitorListFragment extends ListFragment<Visitor> {
	private FrameLayout fra_container;
	/** view for this fragment */
	private View rootView;
	private AppointmentBill mAppoBill = new AppointmentBill();
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                Bundle savedInstanceState) {
		isSHowTitle = false;
		isShowBack = false;
		title = "";
		// Inflation happens only on the first call. Detaching the reused view is required because
		// Android cannot attach a view that already has a parent.
		if (rootView == null) {
			rootView = super.onCreateView(R.layout.appointment_list, inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	public static AppointmentVisitorListFragment newInstance() {
		AppointmentVisitorListFragment fragment = new AppointmentVisitorListFragment();
		return fragment;
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void getOnItemClickListener(Object object) {
		Visitor visitorInfo = (Visitor) object;
		Intent intent = new Intent();
		intent.putExtra("id", visitorInfo.getId());
		// Only a null name falls back to the visitor id; an empty name is passed on unchanged.
		if(visitorInfo.getName()!=null){
		    intent.putExtra("userName", visitorInfo.getName());
		}else{
		    // The other-user profile screen is told not to start a chat directly.
		    intent.putExtra("userName", visitorInfo.getVisitorId());
		}
		intent.putExtra("logo", visitorInfo.getLogoId());
		intent.putExtra("isStartChatActivity", false);
		StartActivityUtils.startActivity(getFragmentActivity(), OhterUserInfoActivity.class, intent);
	}

	@Override
	protected void getOnItemLongClickListener(Object treeNode) {

	}

	@Override
	protected HolderAdapter<Visitor> registerAdapter() {
		return new AppointmentVisitorsAdapter(getFragmentActivity());
	}

	/**
	 * get data
	 */
	@Override
	protected void getListData() {
		// Only the paging window is sent, with no location or id filter, and the start is one less
		// than getStart().
		mAppoBill.getAppoVisitorList(pagingHandler, getApplicationContext(), getStart() - 1, getEnd());
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		fra_container = (FrameLayout) view.findViewById(R.id.fra_container);
		fra_container.getForeground().setAlpha(0); // 0~255
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Posting PAGE_GET_LIST starts the first page load.
		pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
	}

}
