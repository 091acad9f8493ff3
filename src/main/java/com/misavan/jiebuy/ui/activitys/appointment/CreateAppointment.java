/*
 * Form screen for publishing an activity: title, description, start time, shop, activity type, who
 * may join and how costs are split. The radio groups, the type dialog, the date picker callback
 * and the shop picker result each write one field. submit then reads them all, checks them in a
 * fixed order and forwards the assembled Appointment to AppointmentCreditCost. The start time is
 * kept both as text in mTvDate and as dateLong in milliseconds, and each path that changes one
 * also sets the other.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Appointment;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.time.DateTimePickDialogUtil;
import com.misavan.jiebuy.ui.activitys.shop.ShopListCheckActivity;
import com.misavan.jiebuy.ui.adapter.appointment.AppointmentTypeAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.Calendar;

/**发布约会
 */
public class CreateAppointment extends BaseActivity{

	public static final String EXTRA_SHOP_VALUE = "is_check_shop";
	public static final String EXTRA_SHOP_INFO = "shop_info";
	public static final String EXTRA_APPOINFO = "appoInfo";
	/**
	 * Request code for the shop picker; onActivityResult matches it before reading the ShopInfo
	 * extra.
	 */
	public static final int RESULT_CHECK_SHOP = 100;
	public static final int RESULT_FINISH = 99;
	
	private EditText mEtTitle,mEtContent;
	private TextView mTvShop,mTvType,mTvDate;
	private View mDialogView;
	private ListView mListType;
	private RadioGroup mRgSex,mRgType;
	private Button mBtnCommit;
	private View mLlShop,mLlDate,mLlType;
	
	private Dialog mDialog;
	private Calendar calendar;
	private AppointmentTypeAdapter mAdapter;
	private long dateLong;				//举办时间
	private long shopId;				//商家ID
	private String initDateTime;
	private String titleStr,contentStr;	//标题、说明
	
	/**
	 * Each row pairs the label shown in the type dialog with the code sent as activityType. The
	 * dialog's item position indexes this array, so position 1 gives 4002.
	 */
	private Object[][] typeName = {
			{"大吃大喝",4001},
			{"休闲娱乐",4002},
			{"旅游",4003}
	};
	
	/**
	 * These defaults are what gets submitted until a radio group listener reports a change.
	 */
	private int objType = 6002;			//参加对象：6001-只限男 6002-只限女 6003-不限
	private int inviteStype = 5001;		//费用模式：5001-免费 5002-AA  5003-我免费，其余AA
	private int activityType = 4001;	//活动类型
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "发布活动";
		super.onCreate(savedInstanceState, R.layout.appointment_create_lay);
	}

	@Override
	protected void buildConvertView() {
		mEtTitle = (EditText) findViewById(R.id.et_title);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvShop = (TextView) findViewById(R.id.tv_shop);
		mRgSex = (RadioGroup) findViewById(R.id.rg_sex);
		mRgType = (RadioGroup) findViewById(R.id.rg_cost);
		mTvType = (TextView) findViewById(R.id.tv_type);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		
		mLlDate = (LinearLayout) findViewById(R.id.ll_activity_date);
		mLlShop = (LinearLayout) findViewById(R.id.ll_activity_shop);
		mLlType = (LinearLayout) findViewById(R.id.ll_activity_type);
	}

	@Override
	protected void buildListeners() {
		mLlDate.setOnClickListener(this);
		mLlShop.setOnClickListener(this);
		mLlType.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
		
		mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rb_sex_female:
					objType = 6002;
					break;
				case R.id.rb_sex_male:
					objType = 6001;
					break;
				case R.id.rb_sex_all:
					objType = 6003;
					break;
				default:
					break;
				}
			}
		});
		
		mRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rb_free:
					inviteStype = 5001;
					break;
				case R.id.rb_i_free:
					inviteStype = 5003;
					break;
				case R.id.rb_aa:
					inviteStype = 5002;
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void buildData() {
		getWindow().setSoftInputMode(
		         WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		calendar = Calendar.getInstance();
		
		// The text is filled only when it is empty, while initDateTime, the picker's starting
		// value, is recomputed every time.
		if (mTvDate.getText().equals("")) {
			mTvDate.setText(setDateTime());
		}
		initDateTime = setDateTime();
		mAdapter = new AppointmentTypeAdapter(this, typeName);
		// 6 * 3600000 is six hours in milliseconds, so the default start time is six hours after
		// buildData ran. This matches the hour shown by setDateTime but keeps the seconds and
		// milliseconds.
		dateLong = (calendar.getTimeInMillis() + (6 * 3600000));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_activity_date:
			showDialogDate();
			break;
		case R.id.ll_activity_shop:
			startActivityForResult(ShopListCheckActivity.class,
					new Intent(),RESULT_CHECK_SHOP);
			break;
		case R.id.ll_activity_type:
			showTypeDialog();
			break;
		case R.id.btn_commit:
			submit();
			break;
		}
	}
	
	private void submit(){
		titleStr = mEtTitle.getText().toString();
		contentStr = mEtContent.getText().toString();
		// Checks run in order and only the first failing one shows a toast; shopId stays 0 until a
		// shop is picked. Length limits are checked after the empty checks, so a 3-character title
		// gets the 4~25 message.
		if (titleStr.equals("")) {
			ToastUtils.show(this, "活动标题不能为空");
		}else if (contentStr.equals("")) {
			ToastUtils.show(this, "活动说明不能为空");
		}else if (shopId == 0) {
			ToastUtils.show(this, "请选择商家");
		}else if (dateLong == 0) {
			ToastUtils.show(this, "请选择活动时间");
		}else if (titleStr.length()<4 || titleStr.length()>25) {
			ToastUtils.show(this, "请输入4~25字以内的活动标题！");
		}else if (contentStr.length()<10 || contentStr.length()>500) {
			ToastUtils.show(this, "请输入10~500字的活动说明！");
		}else {
			Appointment mAppo = new Appointment();
			mAppo.setActivityTitle(titleStr);
			mAppo.setActivityType(activityType);
			mAppo.setActivityContent(contentStr);
			mAppo.setActivityStartDatetimeMillis(dateLong);
			mAppo.setActivityInviteStyle(inviteStype);
			mAppo.setActivityObjType(objType);
			mAppo.setShopId(shopId);
			Intent mIntent = new Intent(CreateAppointment.this,AppointmentCreditCost.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(EXTRA_APPOINFO, mAppo);
			mIntent.putExtras(mBundle);
			// The next screen ends this form by returning result code 999; onActivityResult does
			// not check the request code for this.
			startActivityForResult(mIntent,999);
		}
	}
	
	private void showTypeDialog(){
		// Each call inflates a new view and builds a new Dialog. mDialog always refers to the
		// latest one, which is the one the item listener dismisses.
		mDialogView = getLayoutInflater().inflate(R.layout.dialog_appo_type, null);
		mListType = (ListView) mDialogView.findViewById(R.id.list_view);
		mListType.setAdapter(mAdapter);
		
		mListType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				mDialog.dismiss();
				mTvType.setText(mAdapter.getTypeStr(pos));
				// The adapter's label and the code both come from the same row of typeName, so the
				// shown text and activityType stay in step.
				activityType = (Integer) typeName[pos][1];
			}
		});
		
		mDialog = new Dialog(this, R.style.CustomDialog);
		mDialog.setContentView(mDialogView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}
	
	private void showDialogDate(){
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				CreateAppointment.this, initDateTime);
		// 设置时间起点限制----当前时间
		dateTimePicKDialog.setMinDate(calendar.getTime().getTime());
		dateTimePicKDialog.dateTimePicKDialog(mTvDate, false);
		dateTimePicKDialog
				.setChangeByBeginTime(new DateTimePickDialogUtil.ChangeByBeginTime() {
					
					@Override
					public void result(String time) {
						if (time != null) {
							try {
								long nowDateTime = System.currentTimeMillis();
								String endTime = DateUtil.format(nowDateTime, "yyyy-MM-dd HH:mm:ss");
								// Only a result of 0 accepts the pick; any other result resets
								// both the text and dateLong.
								int datetype = DateUtil.compareToDateTime(time, endTime, 1L, "yyyy-MM-dd HH:mm");
								if (datetype == 0) {
									String temp = DateUtil.format(time,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm:ss");
									// The picked text has minute precision, so it is reformatted
									// with seconds before strToDate parses it into milliseconds.
									dateLong = DateUtil.strToDate(temp).getTime();
								}else {
									String resetTime = setDateTime();
									mTvDate.setText(resetTime);
									// This reset matches the shown text: six hours after now, to
									// the minute.
									dateLong = DateUtil.strToDate(DateUtil.format(resetTime,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm:ss")).getTime();
									StringUtils.toast(getApplicationContext(), "设置的时间无效");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data leaves shopId and the shop text unchanged.
		if (requestCode == RESULT_CHECK_SHOP && data!=null) {
			ShopInfo shop = (ShopInfo) data.getSerializableExtra(EXTRA_SHOP_INFO);
			shopId = shop.getId();
			mTvShop.setText(shop.getShopName());
		}
		// This is checked for every request, so a 999 from either the shop picker or the credit
		// screen closes this form.
		if (resultCode == 999) {
			finish();
		}
	}
	
	/**
	 * Returns now plus six hours, to the minute. Calendar is lenient by default, so at 20:15 the
	 * hour becomes 26 and rolls over to 02:15 on the next day.
	 */
	private String setDateTime(){
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.HOUR_OF_DAY);
		int setHour = today + 6;
		calendar.set(Calendar.HOUR_OF_DAY, setHour);
		return DateUtil.format(calendar.getTime(), "yyyy-MM-dd HH:mm");
	}
}
