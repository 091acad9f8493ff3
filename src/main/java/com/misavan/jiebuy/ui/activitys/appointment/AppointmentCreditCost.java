/*
 * Screen where the user sets how much credit to spend on an appointment passed in the "appoInfo"
 * extra, then creates it. buildData reads the stored location, resolves the city id locally or
 * asks the server for it, and requests the credit balance. The shared handler receives those
 * replies and fills in the balance, the estimated rank and cityId. Typing a value of 10 or more
 * requests a rank estimate. Commit checks the value and cityId before calling addAppointment, and
 * a created reply opens the completion screen, sets result 999 and finishes.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.bill.CityBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.Appointment;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.Calendar;

/**
 * 信用花费
 */
public class AppointmentCreditCost extends BaseActivity {
	public static final int RESULT_FINISH = 99;
	private EditText mEtCost;
	private Button mBtnGetCredit;
	private Button mBtnCommit;
	private TextView mTvNum;
	private TextView mTvCreditBalance;

	private AppointmentBill mBill;
	private CommonBill commonBill = new CommonBill();
	private CityBill mCityBill;
	private UserBill userBill = new UserBill();

	private Appointment mAppo;

	/**
	 * y holds longitude and x latitude, both set from the stored location in buildData and sent
	 * with the new appointment.
	 */
	private double y = 0L;
	private double x = 0L;
	private long cityId = 0L;

	/**
	 * Time of the last accepted commit tap. Together with MIN_CLICK_DELAY_TIME, in milliseconds,
	 * it allows at most one commit every five seconds.
	 */
	private long lastTime = 0L;
	public static final int MIN_CLICK_DELAY_TIME = 5000;
	private String cityName;
	private String creditStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "信用花费";
		super.onCreate(savedInstanceState, R.layout.activity_credit_cost);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_credit:
			ToastUtils
					.show(getApplicationContext(), "功能未开放，敬请期待！");
			break;
		case R.id.btn_commit:
			// lastTime is updated before validation, so even a tap rejected below blocks another
			// commit for five seconds. Example with lastTime 0: a tap at 10000 ms passes (10000 >
			// 5000), and a tap at 13000 ms is ignored (3000 is not > 5000).
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastTime > MIN_CLICK_DELAY_TIME) {
				lastTime = currentTime;
				creditStr = mEtCost.getText().toString();
				if (creditStr.equals("") || creditStr == null) {
					ToastUtils
							.show(AppointmentCreditCost.this, "请输入信用值");
					return;
				}
				// The minimum spend is 10, the same bound that gates the rank query in the text
				// watcher.
				if (Integer.parseInt(creditStr) < 10) {
					ToastUtils.show(AppointmentCreditCost.this,
							"请输入大于或等于10的信用值");
					return;
				}

				// cityId comes from the local lookup in buildData or later from the
				// RESULT_SUCCEED_OTHER reply. While it is still 0, no appointment is created.
				if (cityId == 0L) {
					ToastUtils.show(AppointmentCreditCost.this,
							"系统错误,请联系管理员");
					return;
				}

				// The appointment fields come from the extra read in buildData, the credit from
				// the field and the coordinates from the location; the replies arrive on handler.
				mBill.addAppointment(handler, getApplicationContext(),
						mAppo.getActivityTitle(), mAppo.getActivityContent(),
						mAppo.getActivityStartDatetimeMillis(),
						mAppo.getActivityType(),
						mAppo.getActivityInviteStyle(),
						mAppo.getActivityObjType(), mAppo.getShopId(),
						Integer.parseInt(creditStr), x, y, cityId);
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void buildConvertView() {
		mEtCost = (EditText) findViewById(R.id.et_credit_cost);
		mBtnGetCredit = (Button) findViewById(R.id.btn_get_credit);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		mTvNum = (TextView) findViewById(R.id.tv_credit_num);
		mTvCreditBalance=(TextView) findViewById(R.id.tv_credit_balance);
	}

	@Override
	protected void buildListeners() {
		mBtnCommit.setOnClickListener(this);
		mBtnGetCredit.setOnClickListener(this);
		mEtCost.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit queries the rank for values from 10 up to Integer.MAX_VALUE - 1.
				// Values below 10 leave the previous rank text, and an emptied field resets it to
				// 999+. The query sends whatever cityId holds at that moment, which is 0 while the
				// server city lookup is still pending.
				if (!mEtCost.getText().toString().equals("")) {
					if (Integer.parseInt(mEtCost.getText().toString()) >= 10
							&& Integer.parseInt(mEtCost.getText().toString()) < Integer.MAX_VALUE)
						mBill.queryCityCredit(handler,
								getApplicationContext(), cityId,
								Integer.parseInt(mEtCost.getText().toString()));
				} else
					mTvNum.setText("预计今日排名:999+");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
	@Override
	protected void buildData() {

		// 获取城市
		LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
		// These location values are only read here, so later location changes do not reach this
		// screen.
		y = loc.getLongitude();
		cityName = loc.getCity();
		x = loc.getLatitude();

		mBill = new AppointmentBill();
		mCityBill = new CityBill();

		// With no city name, cityId stays 0 and commit is refused. A non-positive local id
		// triggers a server lookup answered by message RESULT_SUCCEED_OTHER.
		if (!cityName.equals("")) {
			cityId = commonBill.getCityId(getApplicationContext()
					.getApplicationContext(), cityName);
			if (cityId <= 0) {
				mCityBill.getCityDetails(handler, getApplicationContext(),
						cityName);
			}
		}

		// mAppo has to be supplied by the caller, because both onClick and the created reply read
		// it.
		mAppo = (Appointment) getIntent().getSerializableExtra("appoInfo");

		// 查询出可用的信用花费
		userBill.getCreditNum(handler, getApplicationContext());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message codes: RESULT_SUCCEED_CREDIT credit balance, RESULT_SUCCEED_ANOTHER estimated
		// rank, 0 created activity id, -1 error text, RESULT_SUCCEED_OTHER city details.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_SUCCEED_CREDIT:
				Bundle b = msg.getData();
				int credit = b.getInt("credit", 0);
				mTvCreditBalance.setText(String.valueOf(credit));
				break;
			case RESULT_SUCCEED_ANOTHER:
				AppointmentInfo appoInfo = (AppointmentInfo) msg.obj;
				mTvNum.setText("预计今日排名:" + String.valueOf(appoInfo.getIndex()));
				break;
			case 0:
				// msg.obj holds the new activity id as a Long. It is passed with mAppo to
				// CreateAppointmentComplete, and result code 999 is set before this screen
				// finishes.
				long activityId = (Long) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("mAppo", mAppo);
				intent.putExtra("activityId", activityId);
				startActivity(CreateAppointmentComplete.class, intent);
				setResult(999);
				finish();
				break;
			case -1:
				StringUtils.toast(AppointmentCreditCost.this, String
						.valueOf(msg.obj));
				break;
			case RESULT_SUCCEED_OTHER:

				// 查询城市信息接口
				CityInfo cityInfo = (CityInfo) msg.obj;
				// Filling cityId here lets a later commit pass the cityId check and gives later
				// rank queries a real city.
				cityId = cityInfo.getCityId();
				break;
			default:
				break;
			}

		};
	};

}
