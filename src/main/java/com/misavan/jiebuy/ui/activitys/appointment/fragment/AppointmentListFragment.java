/*
 * Main appointment list, filtered by a sort type from the fragment arguments, by search filters
 * pushed in through XListeners, and by the user's city. buildConvertData reads the sort type and
 * the stored location, then turns the city name into cityId. It uses commonBill's local lookup, or
 * falls back to an asynchronous CityBill request whose reply arrives in handler. Either route ends
 * by sending PAGE_GET_LIST_CACHE to pagingHandler, after which getListData hands every filter, the
 * coordinates and cityId to AppointmentBill. Taps on items are throttled so that a quick double
 * tap opens the details screen only once.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.bill.CityBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.CreateAppointment;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.adapter.appointment.ActivityMainListAdapter;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.Calendar;

public class AppointmentListFragment extends ListFragment<AppointmentInfo>{
	/**
	 * Minimum gap in milliseconds between two item taps that open details. For taps at 1000 and
	 * 1500 ms, the second is ignored because 500 is not greater than 800.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 800;
	private FrameLayout fra_container;
	private AppointmentBill mAppoBill = new AppointmentBill();
	private CommonBill commonBill = new CommonBill();
	private CityBill mCityBill = new CityBill();

	/**
	 * x holds latitude and y holds longitude once buildConvertData has run.
	 */
	private double y = 0.0, x = 0.0;
	/**
	 * Read from the "appo_type" argument. A value of 2 also shows the create button.
	 */
	private int sortType;
	private int type = 0;
	/**
	 * These filters start at 0 and are replaced only by the search callback set in buildListeners.
	 */
	private int objType = 0, inviteStyle = 0;
	private String age = "";
	private int cons = 0;
	/**
	 * cityId stays 0 until a lookup succeeds. lastTime starts at 0, so the first tap always passes
	 * the throttle because the current time is far above 800 ms.
	 */
	private long cityId, lastTime = 0L;
	private String cityName;
	private ImageButton mIbCreateAppo;
	/**
	 * Receives the reply to getCityDetails. Success and error both send PAGE_GET_LIST_CACHE to
	 * pagingHandler, so after a failed lookup and its toast the list still goes on with cityId
	 * unchanged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RESULT_SUCCEED_OTHER :

				CityInfo cityInfo = (CityInfo) msg.obj;
				// Only the success reply stores a cityId, which the next getListData call then
				// uses.
				cityId = cityInfo.getCityId();
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST_CACHE); 
				break;
			case -1 :
				// String.valueOf turns the reply object into text for the toast, so a null obj
				// shows as "null" instead of throwing.
				StringUtils.toast(getFragmentActivity(),String.valueOf( msg.obj));
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST_CACHE);
				//加载失败
				break;
			}
		}
	};
	@Override
	public int onMyCreateView() {
		 return R.layout.appointment_list;
	}
	@Override
	protected void init() {
		super.init(); 
		isSHowTitle= false;
		isShowBack= false;
		title="";
		headerInitScrool=-70;
	 super.setPagingCacheKey("appointmentlistfragment");
	}
	public static  AppointmentListFragment newInstance(int type) {

		AppointmentListFragment fragment = new AppointmentListFragment();
		Bundle bundle = new Bundle();
		// buildConvertData reads the type back under the same key. Fragment arguments survive
		// recreation, so the sort type is kept.
		bundle.putInt("appo_type", type); 
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public void onClick(View v) {
		// Only the create button is handled. Clicks from any other view do nothing.
		switch (v.getId()){
        case R.id.ib_create_appointment:
                     startActivity(CreateAppointment.class);
                break;
	}
	}
	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		fra_container= (FrameLayout)view.findViewById(R.id.fra_container);
		fra_container.getForeground().setAlpha(0);
		mIbCreateAppo=(ImageButton)view.findViewById(R.id.ib_create_appointment);
	}
	@Override
	protected void getOnItemClickListener(Object object){
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// The gap must be strictly greater than 800 ms. lastTime is updated only when a tap
		// passes, so repeated quick taps keep being measured against the last accepted one.
		if (currentTime - lastTime > MIN_CLICK_DELAY_TIME){
			lastTime = currentTime;
			AppointmentInfo appoInfo =( AppointmentInfo)object;
			Intent intent = new Intent();
			intent.putExtra(AppointmentDetails.EXTRA_APPOINFO, appoInfo);
			StartActivityUtils.startActivity(getFragmentActivity(),
					AppointmentDetails.class, intent);
		}


	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static hook is cleared because the anonymous callback holds a reference to this
		// fragment. Leaving it set would keep the destroyed fragment reachable and let searches
		// call into it.
		XListeners.getActivityBySearch = null;
	}

	@Override
	protected void getOnItemLongClickListener(Object treeNode){


	}
	@Override
	protected void buildListeners() {
		super.buildListeners();
		// mIbCreateAppo comes from buildConvertView, so that method must have run before this one,
		// or this line fails with a NullPointerException.
		mIbCreateAppo.setOnClickListener(this);
		// Search filters arrive through this static hook. They replace type, objType and
		// inviteStyle, then send PAGE_GET_LIST to pagingHandler.
		XListeners.getActivityBySearch = new XListeners.GetActivitybyUserSearch() {

			@Override
			public void callback(int type, int objType, int inviteStyle){
				// The callback's parameters share names with the fields, so each assignment
				// qualifies the field with AppointmentListFragment.this.
				AppointmentListFragment.this.type = type;
				AppointmentListFragment.this.objType = objType;
				AppointmentListFragment.this.inviteStyle = inviteStyle;
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST);

			}
		};
	}
	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		sortType = getArguments().getInt("appo_type");
		// For other sort types the button keeps whatever visibility the layout gives it.
		if (sortType == 2)         mIbCreateAppo.setVisibility(View.VISIBLE);
		LocationInfo loc = commonBill.getLocationInfo(getFragmentActivity().getApplicationContext());
		y = loc.getLongitude();
		x = loc.getLatitude();
		cityName = loc.getCity();
		// When the city name is empty, no list message is sent from here at all, so no first page
		// is requested by this method.
		if (!cityName.equals("")) {
			cityId = commonBill.getCityId(getFragmentActivity()
					.getApplicationContext(), cityName);
			// A positive id means the city is already known locally, so the list can start at
			// once. Otherwise the result of the server lookup in handler decides when loading
			// starts.
			if (cityId > 0)
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST_CACHE); 
			else {
				mCityBill.getCityDetails(handler, getFragmentActivity()
						.getApplicationContext(), cityName);
			}
		}
	}
	@Override
	protected HolderAdapter<AppointmentInfo> registerAdapter() {
		return new ActivityMainListAdapter(getFragmentActivity());
	}

	@Override
	protected void getListData() {
		// As in the other lists, the start index is sent one lower: a getStart() of 1 goes out as
		// 0. Every filter field is sent as it stands at the moment of the call.
		mAppoBill.getAppoList(pagingHandler,
				getFragmentActivity(), getStart() - 1, getEnd(), x, y,
				sortType, type, objType, inviteStyle, age, cons, cityId);
	}

}
