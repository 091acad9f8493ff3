/*
 * Edits an existing activity's title and description, lets the user add credit to it, and offers
 * to close it. buildData fills the form from the AppointmentInfo extra, resolves the city id and
 * asks for the user's credit balance. Typing a credit amount asks for the expected ranking in that
 * city. Submitting and closing go through AppointmentBill, every reply arrives at the one handler,
 * and a success there returns RESULT_OK to the caller and finishes.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.bill.CityBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

/**
 * 活动修改页面
 * 
 */
public class AppointmentModify extends BaseActivity {
	public static final String EXTRA_APPOINFO = "appoInfo";// 提供给跳转intent提取传递参数的key值
	private AppointmentInfo mAppoInfo;
	private EditText mEtTitle, mEtContent, mEtCredit;
	private TextView mTvBalance, mTvRanking;
	private Button mBtnCommit;
	private TextView mTvRightMenu, mTvNum;
	private Button mBtnGetCredit;
	/**
	 * Form values captured in submit. The handler reads titleStr, contentStr and costStr again
	 * when it builds the result, so they must stay unchanged between a submit and its reply.
	 */
	private String titleStr, contentStr, costStr;
	private AppointmentBill mAppoBill = new AppointmentBill();
	private CommonBill commonBill = new CommonBill();
	private CityBill mCityBill = new CityBill();
	private UserBill userBill = new UserBill();
	private long activityId;
	/**
	 * Stays 0 until it is resolved; queryCityCredit sends whatever value it holds when the user
	 * types.
	 */
	private long cityId;
	private CustomAlertDialog customAlertDialog;
	/**
	 * Credit the activity already holds, which is added to the typed amount for the ranking query.
	 */
	private int creditCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "修改活动";
		super.onCreate(savedInstanceState, R.layout.appointment_modify);
	}

	@Override
	protected void init() {
		super.init();
		mTvRightMenu = (TextView) findViewById(R.id.menu_right_text);
		mTvRightMenu.setText("关闭活动");
		mTvRightMenu.setVisibility(View.VISIBLE);
	}

	@Override
	protected void buildConvertView() {
		mEtTitle = (EditText) findViewById(R.id.et_title);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mEtCredit = (EditText) findViewById(R.id.et_credit);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		mTvBalance = (TextView) findViewById(R.id.tv_credit_balance);
		mTvRanking = (TextView) findViewById(R.id.tv_credit_ranking);
		mBtnGetCredit = (Button) findViewById(R.id.btn_get_credit);
		mTvNum = (TextView) findViewById(R.id.tv_credit_num);

	}

	@Override
	protected void buildListeners() {
		mTvRightMenu.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
		mBtnGetCredit.setOnClickListener(this);
		mEtCredit.addTextChangedListener(watcher);
	}

	@Override
	protected void buildData() {
		// Keeps the keyboard closed when the form opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mAppoInfo = (AppointmentInfo) getIntent().getSerializableExtra(
				EXTRA_APPOINFO);
		// The extra must be present, since its fields are read without a null check.
		activityId = mAppoInfo.getActivityId();
		mEtTitle.setText(mAppoInfo.getTitle());
		mEtContent.setText(mAppoInfo.getContent());
		creditCount = mAppoInfo.getCreditCount();
		mTvNum.setText("当前信用值: " + creditCount);
		LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
		// cityId comes from the local cache by city name. If it is unknown (<= 0), it is fetched
		// and arrives as what RESULT_SUCCEED_OTHER. With an empty city name, cityId stays 0.
		if (!loc.getCity().equals("")) {
			cityId = commonBill.getCityId(getApplicationContext(),
					loc.getCity());
			if (cityId <= 0) {
				mCityBill.getCityDetails(handler, getApplicationContext(),
						loc.getCity());
			}
		}
		// The balance arrives as what RESULT_SUCCEED_CREDIT with an int "credit" in the message
		// data.
		userBill.getCreditNum(handler, getApplicationContext());

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_get_credit:
			ToastUtils.show(this, "功能未开放，敬请期待！");
			break;
		case R.id.btn_commit:
			submit();
			break;
		// submit_butt and cancel_butt belong to the close dialog built in the menu_right_text
		// case. Confirming asks for the activity to be removed, and cancelling only dismisses the
		// dialog.
		case R.id.submit_butt:
			if (activityId != 0) {
				mAppoBill.removeAppointment(handler, this, activityId);
			} else {
				ToastUtils.show(this, "活动不存在");
			}
			break;
		case R.id.cancel_butt:
			customAlertDialog.dismiss();
			break;
		case R.id.menu_right_text:
			// The dialog is only built while the activity is not finishing, so it is not attached
			// to a window that is going away.
			if (!isFinishing()) {
				customAlertDialog = new CustomAlertDialog(getWindow()
						.getContext());
				customAlertDialog.setMessage("是否关闭活动");
				customAlertDialog.setNegativeButton(R.id.cancel_butt, "取消",
						this, 0);
				customAlertDialog.setNegativeButton(R.id.submit_butt, "确定",
						this, 0);
			}
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: empty title, empty description, title
	 * length 4–25, description length 30–2000, then a credit below 5. An empty credit becomes "0".
	 * For example, title "abcd", a 30-character description and no credit call modifyAppo with 0.
	 */
	private void submit() {
		titleStr = mEtTitle.getText().toString();
		contentStr = mEtContent.getText().toString();
		costStr = mEtCredit.getText().toString();
		if (titleStr.equals("")) {
			ToastUtils.show(this, "活动标题不能为空");
		} else if (contentStr.equals("")) {
			ToastUtils.show(this, "活动说明不能为空");
		} else if (titleStr.length() < 4 || titleStr.length() > 25) {
			ToastUtils.show(this, "请输入4~25字以内的活动标题！");
		} else if (contentStr.length() < 30 || contentStr.length() > 2000) {
			ToastUtils.show(this, "请输入30~2000字的活动说明！");
		} else if (!costStr.equals("") && Integer.parseInt(costStr) < 5) {

			ToastUtils.show(this, "请输入大于等于5的信用值！");
		} else {
			if (costStr.equals("")) {
				costStr = "0";
			}
			if (activityId != 0) {
				mAppoBill.modifyAppo(handler, this, activityId, titleStr,
						contentStr, Integer.parseInt(costStr));
			} else {
				ToastUtils.show(this, "活动不存在");
			}
		}
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Only amounts of 5 or more start a ranking query, and the existing credit is added to
			// them: creditCount 10 with input 5 queries 15. Clearing the field shows 999+ without
			// a query, and 1 to 4 leaves the last ranking shown.
			if (!mEtCredit.getText().toString().equals("")) {
				if (Integer.parseInt(mEtCredit.getText().toString()) >= 5
						&& Integer.parseInt(mEtCredit.getText().toString()) < Integer.MAX_VALUE) {
					mAppoBill
							.queryCityCredit(
									handler,
									AppointmentModify.this,
									cityId,
									creditCount
											+ Integer.parseInt(mEtCredit
													.getText().toString()));
				}

			} else {
				mTvRanking.setText("预计今日排名:999+");
			}
		}

	};

	/**
	 * what codes: 0 modified, RESULT_SUCCEED_LOGIN closed, RESULT_SUCCEED_OTHER city details,
	 * RESULT_SUCCEED_ANOTHER ranking, RESULT_SUCCEED_CREDIT credit balance, -1 error with the text
	 * in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle;
			switch (msg.what) {
			// Returns the edited title and text to the caller under result_appoInfo with
			// RESULT_OK.
			case 0:
				ToastUtils.show(AppointmentModify.this, "修改成功");
				Intent intent = new Intent();
				AppointmentInfo mAppoInfo = new AppointmentInfo();
				mAppoInfo.setTitle(titleStr);
				mAppoInfo.setContent(contentStr);
				mAppoInfo.setCreditCount(mAppoInfo.getCreditCount()
						+ Integer.parseInt(costStr));
				intent.putExtra("result_appoInfo", mAppoInfo);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			// Closing returns RESULT_OK without the result_appoInfo extra that a successful edit
			// adds.
			case RESULT_SUCCEED_LOGIN:
				ToastUtils.show(AppointmentModify.this, "活动已关闭");
				setResult(Activity.RESULT_OK);
				finish();
				break;

			case RESULT_SUCCEED_OTHER:
				// 获取城市结果
				CityInfo cityInfo = (CityInfo) msg.obj;// 获取的城市信息
				// Stores the city id for later ranking queries.
				cityId = cityInfo.getCityId();
				break;
			case RESULT_SUCCEED_ANOTHER:
				AppointmentInfo appoInfo = (AppointmentInfo) msg.obj;
				mTvRanking.setText("预计今日排名:" + String.valueOf(appoInfo.getIndex()));
				break;

			case -1:
				StringUtils.toast(AppointmentModify.this,
						String.valueOf(msg.obj));
				break;
			case RESULT_SUCCEED_CREDIT:
				bundle = msg.getData();
				int credit = bundle.getInt("credit", 0);
				mTvBalance.setText(String.valueOf(credit));
				break;
			}
		}
	};
}
