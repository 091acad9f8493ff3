/*
 * Final step after an activity is published: it offers six share buttons and a button that loads
 * the activity's details and opens them. init reads the Appointment and the activity id from the
 * launching Intent. share uses the Appointment's title and content plus a link built from the id,
 * and the complete button sends the id and the device location to AppointmentBill. The reply
 * arrives on handler, which opens AppointmentDetails. ShareSDK is initialised in onCreate and
 * stopped in onDestroy, bracketing every share call.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.vo.Appointment;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.mobshare.MyShare;
import com.misavan.xjwifi.R;

public class CreateAppointmentComplete extends BaseActivity {

	private Button shareBtn_qzone, shareBtn_sinaweibo,shareBtn_wechatmoments, shareBtn_wechat,  shareBtn_qq, shareBtn_tencentweibo;		//分享
	private Appointment mAppo;
	private MyShare myShare;

	private Button appointinfo_btn_complete;// 完成
	private long activityId;
	private AppointmentBill bill;
	private CommonBill commonBill;
	private double y =0,x = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_appointmentcomplete);
		ShareSDK.initSDK(this);
	}

	@Override
	protected void init() {
		title = "发布活动";
		myShare = new MyShare();
		// Without extras, mAppo stays null and activityId stays 0.
		if(getIntent().getExtras()!=null){
			mAppo = (Appointment) getIntent().getExtras().get("mAppo");
			activityId = getIntent().getExtras().getLong("activityId");
		}
		
		bill = new AppointmentBill();
		commonBill = new CommonBill();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appointinfo_btn_complete:
			// 完成按钮
			LocationInfo loc =commonBill.getLocationInfo(getApplicationContext());
			// Longitude goes into y and latitude into x, and getAppoDetails receives them in the
			// order x, then y.
			y= loc.getLongitude();
			x= loc.getLatitude();
			bill.getAppoDetails(handler, getApplicationContext(), activityId,x,y);
			break;
		case R.id.shareBtn_qzone: {
			// Each share button passes its own number from 1 to 6 to share, which forwards it
			// unchanged to MyShare.shareAppTo.
			share(1);
			break;
		}

		case R.id.shareBtn_sinaweibo: {
			share(2);
			break;
		}
		case R.id.shareBtn_wechat: {
			share(3);
			break;
		}

		case R.id.shareBtn_qq: {
			share(4);
			break;
		}
		case R.id.shareBtn_wechatmoments: {
			share(5);
			break;
		}
		case R.id.shareBtn_tencentweibo: {
			share(6);
		}}
	}

	@Override
	protected void buildConvertView() {
		appointinfo_btn_complete = (Button) findViewById(R.id.appointinfo_btn_complete);
		shareBtn_qzone = (Button) findViewById(R.id.shareBtn_qzone);
		shareBtn_sinaweibo = (Button) findViewById(R.id.shareBtn_sinaweibo);
		shareBtn_wechat = (Button) findViewById(R.id.shareBtn_wechat);
		shareBtn_qq = (Button) findViewById(R.id.shareBtn_qq);
		shareBtn_wechatmoments = (Button) findViewById(R.id.shareBtn_wechatmoments);
		shareBtn_tencentweibo = (Button) findViewById(R.id.shareBtn_tencentweibo);
	}

	@Override
	protected void buildListeners() {
		appointinfo_btn_complete.setOnClickListener(this);
		shareBtn_qzone.setOnClickListener(this);
		shareBtn_sinaweibo.setOnClickListener(this);
		shareBtn_wechat.setOnClickListener(this);
		shareBtn_qq.setOnClickListener(this);
		shareBtn_wechatmoments.setOnClickListener(this);
		shareBtn_tencentweibo.setOnClickListener(this);
	}

	@Override
	protected void buildData() {

	}

	/**
	 * Created as a field on the thread that constructs the activity, so messages are handled on
	 * that thread's looper. Only what == 0 is handled, and then obj must be an AppointmentInfo;
	 * other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppointmentInfo appoInfo = (AppointmentInfo) msg.obj;
				Intent intent = new Intent();
				intent.putExtra(AppointmentDetails.EXTRA_APPOINFO, appoInfo);
				startActivity(AppointmentDetails.class, intent);
				break;
			}
		}
	};


	
	private void share(int type){
		// The same detail link, built from activityId, fills both link arguments.
		myShare.shareAppTo(type, 0L, mAppo.getActivityContent(),
				mAppo.getActivityTitle(), getString(R.string.app_name),
				"http://share.example:86/app/touch/touch_activityDetail.html?activeId=" + activityId,
				"http://share.example:86/app/touch/touch_activityDetail.html?activeId=" + activityId);

	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
