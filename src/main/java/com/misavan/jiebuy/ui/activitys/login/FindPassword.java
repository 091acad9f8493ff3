/*
 * Runs a three-step password recovery wizard on the registration layout: enter a phone number,
 * enter the SMS code, then set a new password. The counter top records the current step, and
 * submit() chooses what to check and send from it. UserBill calls receive the activity's handler,
 * and its success codes call step1() and step2(), which swap the visible views and advance top. A
 * 60-second countdown, posted on the same handler, gates re-requesting the code.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

public class FindPassword extends BaseActivity {
	/**
	 * Intent extra key that LoginActivity fills with the typed user name; buildData copies it into
	 * the phone field.
	 */
	public static String EXTRA_USER_NAME = "user_name";

	private Button bt_submit;// 提交按钮
	private EditText et_input;// 名字输入框
	private TextView tv_ke_number;// 客服电话
	private TextView tab_rb_a;
	private TextView tab_rb_b;
	private TextView tab_rb_c;
	private EditText et_input_code;// 验证码
	private EditText et_input_password;// 密码
	private EditText et_input_repass;// 重复密码
	private TextView tv_not_code;// 收不到验证码。。。
	private CheckBox cb_re_agreed;// 同意协议
	private LinearLayout lay_et_input;
	private LinearLayout lay_1;
	private LinearLayout lay_code_1;
	private RelativeLayout lay_code_2;
	private Button bt_ag_code;// 重新获取验证码

	/**
	 * Starts false, so the resend button does nothing until a countdown has run to its end and
	 * sendCodePeriodStopTime sets this to true.
	 */
	private boolean isTimeOut;// 重新获取验证码读秒是否超时
	private TimeThread timeThread;// 读秒线程
	/**
	 * Despite the name, this holds whatever btnSubmitVisit last set, so true means the submit
	 * button is enabled.
	 */
	private boolean isDisabled;// 按钮是否可用

	/**
	 * Wizard step: 0 is phone entry, 1 is code entry, 2 is new password. Only step1() and step2()
	 * raise it, each by one.
	 */
	private int top = 0;
	private UserBill userBill = new UserBill();// 系统业务
	private String phone;// 用户名
	private String password;// 密码
	private String validate;// 验证码
	private String rePassword;// 重复密码

	/**
	 * 动作监听
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on the outcome code of a UserBill call: the two success codes advance the
			// wizard, a login success opens the main screen, and -1 shows the text carried in
			// msg.obj.
			switch (msg.what) {
			case RESULT_SUCCEED_OTHER:// 执行第一步
				step1();
				break;
			case RESULT_SUCCEED_ANOTHER:
				step2();
				break;
			case 0:// 直接登陆
				// Logs in with the phone and the new password that submit() stored at step 2.
				userBill.login(handler, getApplicationContext(), phone, password);
				break;
			case RESULT_SUCCEED_LOGIN:// 登陆成功后执行的方法
				StartActivityUtils.startActivity(FindPassword.this, MainFragmentActivity.class);
				break;
			case -1:// 无效请求
				StringUtils.toast(FindPassword.this, String.valueOf(msg.obj));
				break;
			}
		}
	};

	/**
	 * 文本框监听
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only an 11-character entry enables submit, for example "13800000000". Any other
			// length disables it.
			if (s.length() == 11) {
				btnSubmitVisit(true);
			} else {
				btnSubmitVisit(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.register_lay);
	}

	@Override
	protected void init() {
		userBill = new UserBill();
		title = getResources().getString(R.string.find_password_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ag_code:
			// A resend is ignored while the countdown is still running.
			if (isTimeOut) {
				sendCodePeriodStartTime();// 重新获取验证码读秒60
				// Passing false sends the SMS without a handler, so a resend cannot trigger
				// step1() again and push top past the code step.
				findpassValidate(false);
			}
			break;
		case R.id.bt_submit:// 下一步
			submit();
			break;
		case R.id.tv_ke_number:
			call("400-000-0000");
			break;
		}

	}

	/**
	 * 拨打指定电话
	 * 
	 * @param phone
	 */
	public void call(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	@Override
	protected void buildConvertView() {
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_ag_code = (Button) findViewById(R.id.bt_ag_code);
		et_input = (EditText) findViewById(R.id.et_input);
		tab_rb_a = (TextView) findViewById(R.id.tab_rb_a);
		tab_rb_b = (TextView) findViewById(R.id.tab_rb_b);
		tab_rb_c = (TextView) findViewById(R.id.tab_rb_c);
		et_input_code = (EditText) findViewById(R.id.et_input_code);
		et_input_repass = (EditText) findViewById(R.id.et_input_repass);
		tv_ke_number = (TextView) findViewById(R.id.tv_ke_number);
		tv_not_code = (TextView) findViewById(R.id.tv_not_code);
		cb_re_agreed = (CheckBox) findViewById(R.id.cb_re_agreed);
		et_input_password = (EditText) findViewById(R.id.et_input_pass);
		lay_et_input = (LinearLayout) findViewById(R.id.lay_et_input);
		lay_1 = (LinearLayout) findViewById(R.id.lay_1);
		lay_code_1 = (LinearLayout) findViewById(R.id.lay_code_1);
		lay_code_2 = (RelativeLayout) findViewById(R.id.lay_code_2);
	}

	@Override
	protected void buildListeners() {
		et_input.addTextChangedListener(watcher);// 手机号输入框监听
		bt_submit.setOnClickListener(this);
		tv_ke_number.setOnClickListener(this);
		tv_not_code.setOnClickListener(this);
		bt_ag_code.setOnClickListener(this);
		// 协议同意框监听
		cb_re_agreed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box re-enables submit only if the phone field holds 11 characters.
				// Unchecking always disables it.
				if (isChecked) {
					String validate = et_input.getText().toString();
					if (validate.length() == 11) {
						btnSubmitVisit(true);
					}
				} else {
					btnSubmitVisit(false);
				}

			}
		});
	}

	@Override
	protected void buildData() {
		// Prefills the phone field with the name passed from the login screen.
		et_input.setText(getIntent().getStringExtra(EXTRA_USER_NAME));
	}

	/**
	 * 重新设定验证码获取时间60秒
	 */
	private void sendCodePeriodStopTime() {
		isTimeOut = true;// 是否超时
		// Cancels the repost that TimeThread.run queued just before calling this method, which
		// ends the countdown.
		handler.removeCallbacks(timeThread);// 关闭数秒定时器任务
		bt_ag_code.setBackgroundResource(R.drawable.login_submit_btn_selector);// 恢复重新获取按钮图片
		bt_ag_code.setText(getResources().getString(R.string.re_again_get_code));// 重置获取验证码文本
	}

	/**
	 * 重新获取验证码60秒主程序
	 */
	private void sendCodePeriodStartTime() {
		// 清除定时器状态
		handler.removeCallbacks(timeThread);
		isTimeOut = false;
		// A fresh instance restarts the count at 60, even if a previous countdown was cut short.
		timeThread = new TimeThread();
		handler.post(timeThread);
	}

	/**
	 * 第一步
	 */
	private void step1() {
		sendCodePeriodStartTime();// 获取验证码读秒60
		// The phone field is hidden from here on. Detaching the watcher keeps it from changing the
		// submit state that the later steps set.
		et_input.removeTextChangedListener(watcher);// 清除监听器
		tab_rb_a.setTextColor(getResources().getColor(R.color.black_666));
		tab_rb_b.setTextColor(getResources().getColor(R.color.green_3fc0));
		tab_rb_c.setTextColor(getResources().getColor(R.color.black_666));
		btnSubmitVisit(true);
		bt_submit.setText(getResources().getString(R.string.re_next));
		lay_1.setVisibility(View.GONE);
		et_input.setVisibility(View.GONE);
		lay_code_1.setVisibility(View.VISIBLE);
		lay_code_2.setVisibility(View.VISIBLE);
		lay_et_input.setVisibility(View.GONE);
		// Moves to step 1, so the next submit checks the SMS code.
		top++;
	}

	/**
	 * 第二步
	 */
	private void step2() {
		tab_rb_a.setTextColor(getResources().getColor(R.color.black_666));
		tab_rb_b.setTextColor(getResources().getColor(R.color.black_666));
		tab_rb_c.setTextColor(getResources().getColor(R.color.green_3fc0));
		lay_et_input.setVisibility(View.VISIBLE);
		btnSubmitVisit(true);
		bt_submit.setText(getResources().getString(R.string.re_next));
		lay_code_1.setVisibility(View.GONE);
		lay_code_2.setVisibility(View.GONE);
		top++;
	}

	/**
	 * 提交
	 */
	private void submit() {

		// Step 0 proceeds only when submit is enabled and the agreement box is checked. The phone
		// number saved here is reused by the later steps.
		if (top == 0 && isDisabled) {
			if (!cb_re_agreed.isChecked()) {
				ToastUtils.show(this, "请勾选用户协议");// 提示
			} else {
				phone = et_input.getText().toString();
				findpassValidate(true);
			}
		} else if (top == 1) {
			validate = et_input_code.getText().toString();// 验证码
			if (TextUtils.isEmpty(validate)) {
				StringUtils.toast(getApplicationContext(), "验证码不能为空");
			} else {
				// The code is checked on the server, and the success message calls step2().
				userBill.findpassValidate(handler, phone, validate);
			}
		} else if (top == 2) {
			password = et_input_password.getText().toString();// 密码
			rePassword = et_input_repass.getText().toString();// 重复密码
			if (TextUtils.isEmpty(phone)) {
				StringUtils.toast(getApplicationContext(), "电话号码不能为空");
			} else if (TextUtils.isEmpty(validate)) {
				StringUtils.toast(getApplicationContext(), "验证码不能为空");
			} else if (TextUtils.isEmpty(password)) {
				StringUtils.toast(getApplicationContext(), "密码不能为空");
			} else if (!password.equals(rePassword)) {
				StringUtils.toast(getApplicationContext(), "请输入相同的重复密码");
			} else {
				// By this point password and rePassword are equal, so passing either one sends the
				// same value.
				postRegist(rePassword);
			}
		}
	}

	/**
	 * 按钮是否可接
	 * 
	 * @param isVisible
	 */
	private void btnSubmitVisit(boolean isVisible) {
		// Keeps isDisabled and the button state in step. The background alpha goes to 255 when
		// enabled and 125 when disabled.
		isDisabled = isVisible;
		bt_submit.setEnabled(isVisible);
		if (isVisible) {
			bt_submit.setBackgroundResource(R.drawable.r_submit_btn_selector);
			bt_submit.getBackground().setAlpha(255);
		} else {
			bt_submit.setBackgroundResource(R.drawable.r_submit_color_df);
			bt_submit.getBackground().setAlpha(125);
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param tag
	 *            是否把结果交给handler处理
	 */
	private void findpassValidate(boolean tag) {
		// True routes the SMS result to the handler, so the first request advances to step 1.
		if (tag) {
			userBill.findpassSms(handler, phone);
		} else {
			userBill.findpassSms(null, phone);
		}
	}

	/**
	 * 重设密码
	 * 
	 * @param password
	 */
	private void postRegist(String password) {
		userBill.findpass(handler, getApplicationContext(), phone, password);
	}

	@Override
	protected void onDestroy() {
		// Stops the pending countdown tick so it does not run after the activity is gone.
		handler.removeCallbacks(timeThread);// 关闭数秒定时器任务
		super.onDestroy();
	}

	/**
	 * 60秒读秒
	 * 
	 */
	class TimeThread extends Thread {
		private int time = 60;

		@Override
		public void run() {
			// The next tick is queued before the check, so the stop branch's removeCallbacks
			// cancels it. Starting from 60, ticks show 59 down to 1, and the tick after "1 秒"
			// stops the countdown.
			handler.postDelayed(this, 1000);// 每1000毫秒执行一次
			if (time == 1) {
				sendCodePeriodStopTime();// 重新设定验证码获取时间60秒
			} else {
				time--;
				bt_ag_code.setText(time + " 秒");// 修改获取验证码文本
			}
		}
	}

}
