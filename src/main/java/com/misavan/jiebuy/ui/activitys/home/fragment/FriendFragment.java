/*
 * Shows a three-cell grid of icons and labels above an embedded AppointmentListFragment placed in
 * the fl_content container. Tapping a grid cell opens one of three activities, and tapping the
 * right-hand menu text opens a popup. The views are looked up in buildConvertView, the adapter is
 * filled in buildConvertData, and the click listeners are attached in buildListeners, which needs
 * those views to be bound first.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.AppointmentListActivity;
import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentListFragment;
import com.misavan.jiebuy.ui.activitys.chat.ChatRecordListFragmentActivity;
import com.misavan.jiebuy.ui.activitys.chat.ContactsUserFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.popup.PopupActivityView;
import com.misavan.jiebuy.ui.adapter.appointment.MainChatAdapter;
import com.misavan.xjwifi.R;

public class FriendFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private GridView mGview;
	/**
	 * resIcon and resName are parallel arrays. Index i of each describes the same grid cell, and
	 * that index is the position handled in onItemClick, so reordering one array means reordering
	 * the other and the switch cases.
	 */
	private int[] resIcon = { R.drawable.activity_nearac, R.drawable.activity_contact, R.drawable.activity_nearpe };
	private String[] resName = { "附近活动","联系人", "附近街客"};
	private MainChatAdapter mAdapter;
	private TextView tv_right_text;
	
	private AppointmentListFragment mFragment;
	public int onMyCreateView() {
		return R.layout.main_friend_lay;
		
	}

	@Override
	protected void init() {
		super.init();
		title ="交友";
		FragmentManager fragmentManager = getChildFragmentManager();
		// When the fragment is recreated, the child fragment manager may already hold a restored
		// list in fl_content. Reusing it and returning early avoids stacking a second
		// AppointmentListFragment into the same container.
		mFragment = (AppointmentListFragment) fragmentManager.findFragmentById(R.id.fl_content);
		if (mFragment != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mFragment =  AppointmentListFragment.newInstance(2);
		fragmentTransaction.add(R.id.fl_content, mFragment);
		fragmentTransaction.commit();
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_right_text:
			showPopupChatView(view);
			break;

		default:
			break;
		}
	}

	@Override
	protected void buildConvertView(View convertView) {
		mGview = (GridView) convertView.findViewById(R.id.gridview);
		tv_right_text =(TextView) convertView.findViewById(R.id.menu_right_text);
		// The right menu text is made visible here so it can receive the click listener set in
		// buildListeners.
		tv_right_text.setVisibility(View.VISIBLE);
	}

	@Override
	protected void buildConvertData() {
		mAdapter = new MainChatAdapter(getFragmentActivity(), resIcon, resName);
		mGview.setAdapter(mAdapter);
	}

	@Override
	protected void buildListeners() {
		// Both views come from buildConvertView, so calling this before them would throw a
		// NullPointerException.
		tv_right_text.setOnClickListener(this);
		mGview.setOnItemClickListener(this);
		
	}
	
	// 弹出popupwindw
	private void showPopupChatView(View view) {
		PopupActivityView addPopupView = new PopupActivityView(getFragmentActivity());
		addPopupView.showPopupWindow(view);
	}


	//点击条目
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the grid position, which matches the index in resIcon and resName. Any position
		// above 2 falls to default and does nothing.
		switch (arg2) {
		case 0:// 	附近活动
			Intent mIntent =new Intent();
			// This opening of AppointmentListActivity passes type 1, while the list embedded in
			// init was created with 2.
			mIntent.putExtra(AppointmentListActivity.EXTRA_APPO_TYPE,  1);
			mIntent.setClass(getFragmentActivity(), AppointmentListActivity.class);
			startActivity(mIntent);
			break;
		case 1:// 	联系人
			startActivity(ContactsUserFragmentActivity.class);
			break;
		case 2:// 	附近街客
			startActivity(ChatRecordListFragmentActivity.class);
			break;

		default:
			break;
		}
	}
	
	
}
