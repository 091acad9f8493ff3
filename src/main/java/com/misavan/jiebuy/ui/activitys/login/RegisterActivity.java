/*
 * Drives a three-step phone sign-up screen: phone number and agreement, then SMS code, then
 * password. The field top holds the current step, and each submit click acts on it by calling
 * UserBill with handler. Replies arriving on handler run step1 or step2, which swap the visible
 * layouts and increment top, or open the follow-up screen. A TimeThread posted on the same handler
 * counts down the resend button once a second and sets isTimeOut when it ends. The listeners gate
 * the submit button on an 11-character phone number and a ticked agreement box.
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
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.Calendar;

public class RegisterActivity extends BaseActivity {
	private Button bt_submit,bt_ag_code;
	private EditText et_input,et_input_password ,et_input_code,et_input_repass;
	private CheckBox cb_re_agreed;
	private TextView tab_rb_a,tab_rb_b,tab_rb_c,tv_ke_number,tv_not_code,tv_userprotocol;
	private LinearLayout  lay_et_input,lay_1,lay_code_1;
	private RelativeLayout lay_code_2;
	/**
	 * isDisabled mirrors the submit button's enabled state as set by btnSubmitVisit, so true means
	 * enabled. isTimeOut starts false, so the resend button does nothing until a countdown has
	 * finished.
	 */
	private boolean isDisabled,isTimeOut;
	private String phone,validate,password,rePassword;
	private UserBill userBill = new UserBill();
	private TimeThread timeThread;
	/**
	 * Minimum gap in milliseconds between accepted submit clicks.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 3000;
	private int top = 0;//0第一步,1第二步,2后续,最后直接跳转
	private long lastTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.register_lay );
	}

	@Override
	protected void init() {
		userBill = new UserBill();
		title = getResources().getString(R.string.re_title);
	}

	@Override
	public void onClick(View v) {
		// Only these four views are matched; tv_not_code also gets this listener but falls through
		// to default.
		switch (v.getId()) {
		case R.id.bt_submit:
			submit();
			break;
		case R.id.tv_ke_number:
			call("400-000-0000");
			break;
		case R.id.bt_ag_code:
			// Resending restarts the countdown first, so isTimeOut becomes false and further taps
			// are ignored until the countdown ends.
			if (isTimeOut) {
				sendCodePeriodStartTime();
				postRegistValidate(false);
			}
			break;
		case R.id.tv_userprotocol:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://auth.app.example:86/app/about/userprotocol.html");
			bundle.putString("title", "用户注册协议");
			intent.putExtras(bundle);
			StartActivityUtils.startActivity(this, WebViewActivity.class, intent);
			break;

		default:
			break;
		}
	}
	
	public void call(String phone) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	@Override
	protected void buildConvertView() {
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_ag_code = (Button) findViewById(R.id.bt_ag_code);
		et_input = (EditText) findViewById(R.id.et_input);
		et_input_password = (EditText) findViewById(R.id.et_input_pass);
		tab_rb_a = (TextView) findViewById(R.id.tab_rb_a);
		tab_rb_b = (TextView) findViewById(R.id.tab_rb_b);
		tab_rb_c = (TextView) findViewById(R.id.tab_rb_c);
		et_input_code = (EditText) findViewById(R.id.et_input_code);
		et_input_repass = (EditText) findViewById(R.id.et_input_repass);
		tv_ke_number = (TextView) findViewById(R.id.tv_ke_number);
		tv_not_code = (TextView) findViewById(R.id.tv_not_code);
		tv_userprotocol = (TextView) findViewById(R.id.tv_userprotocol);
		cb_re_agreed = (CheckBox) findViewById(R.id.cb_re_agreed);
		lay_et_input = (LinearLayout) findViewById(R.id.lay_et_input);
		lay_1 = (LinearLayout) findViewById(R.id.lay_1);
		lay_code_1 = (LinearLayout) findViewById(R.id.lay_code_1);
		lay_code_2 = (RelativeLayout) findViewById(R.id.lay_code_2);

	}

	@Override
	protected void buildListeners() {
		et_input.addTextChangedListener(watcher);
		bt_submit.setOnClickListener(this);
		bt_submit.getBackground().setAlpha(125);// 0~255透明度值
		tv_ke_number.setOnClickListener(this);
		tv_not_code.setOnClickListener(this);
		bt_ag_code.setOnClickListener(this);
		tv_userprotocol.setOnClickListener(this);
		// Ticking the box enables submit only when the phone field already holds exactly 11
		// characters, and unticking always disables it. The text watcher ignores the box, so
		// submit checks the box again at step 0.
		cb_re_agreed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					String validate = et_input.getText().toString();
					if(validate.length()==11){
						btnSubmitVisit(true);
					}
				}else{
					btnSubmitVisit(false);
				}
			}
		});
	}

	@Override
	protected void buildData() {

	}
	/**
	 * Ends the countdown: marks it timed out, drops any pending tick and restores the resend
	 * button.
	 */
	private void sendCodePeriodStopTime() {
		isTimeOut = true;
		handler.removeCallbacks(timeThread);
		bt_ag_code.setBackgroundResource(R.drawable.login_submit_btn_selector);
		bt_ag_code.setText(getResources().getString(R.string.re_again_get_code));
	}

	private void sendCodePeriodStartTime() {
		// Removing a pending tick first keeps two countdowns from running at once when this is
		// called again.
		handler.removeCallbacks(timeThread);
		isTimeOut = false;
		timeThread = new TimeThread();
		handler.post(timeThread);
	}
	
	/**
	 * This is never started as a thread; it is posted to handler as a Runnable, so run executes on
	 * the main looper and may update views.
	 */
	class TimeThread extends Thread {

		private int time = 60;

		@Override
		public void run() {
			// Rescheduling before the check lets removeCallbacks in sendCodePeriodStopTime cancel
			// this very repost on the last tick. For example, the first run on post shows "59 秒",
			// run 59 at about 58 s shows "1 秒", and run 60 at about 59 s stops the countdown.
			handler.postDelayed(this, 1000);
			if (time == 1) {
				sendCodePeriodStopTime();
			} else {
				time--;
				bt_ag_code.setText(time + " 秒");
			}
		}
	}
	
	/**
	 * Moves from phone entry to code entry (top 0 to 1). It starts the resend countdown and
	 * detaches the watcher, so the now hidden phone field no longer toggles submit.
	 */
	private void step1(){
		sendCodePeriodStartTime();
		et_input.removeTextChangedListener(watcher);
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
		top++;
	}
	
	/**
	 * Moves from code entry to password entry (top 1 to 2) and re-enables submit.
	 */
	private void step2(){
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
	
	private void submit(){
		// Debounce: clicks within 3000 ms of the last accepted one are dropped. lastTime starts at
		// 0, so the first click always passes.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastTime > MIN_CLICK_DELAY_TIME) {
			lastTime = currentTime;
			// At step 0 the button must be enabled, as tracked by isDisabled; the later steps do
			// not check it.
			if(top==0&&isDisabled){//下一步
				if(!cb_re_agreed.isChecked()){
					ToastUtils.show(this, "请勾选用户协议");
				}else{
					phone = et_input.getText().toString();
					postRegistValidate(true);
				}
			}else if(top==1){//下一步 
				validate = et_input_code.getText().toString();
				if(TextUtils.isEmpty(validate)){
					StringUtils.toast(getApplicationContext(), "验证码不能为空");
				}else{
					// top does not change here; it advances only when handler receives
					// RESULT_SUCCEED_ANOTHER and runs step2.
					userBill.registValidate(handler,phone,validate);
				}
			}else if(top==2){//提交
				password = et_input_password.getText().toString();
				rePassword = et_input_repass.getText().toString();
				// phone and validate were stored at earlier steps and are checked again before
				// registering.
				if(TextUtils.isEmpty(phone)){
					StringUtils.toast(getApplicationContext(), "电话号码不能为空");
				}else if(TextUtils.isEmpty(validate)){
					StringUtils.toast(getApplicationContext(), "验证码不能为空");
				}else if(TextUtils.isEmpty(password)){
					StringUtils.toast(getApplicationContext(), "密码不能为空");
				}else if(TextUtils.isEmpty(rePassword)){
					StringUtils.toast(getApplicationContext(), "重复密码不能为空");
				}else if(!password.equals(rePassword)){
					StringUtils.toast(getApplicationContext(), "请输入相同的重复密码");
				}else{
					regist(rePassword);
				}
			}
		}
	}
	
	/**
	 * This is the only place isDisabled is set, which keeps it in step with the button. An alpha
	 * of 255 is fully opaque and 125 is about half.
	 */
	private void btnSubmitVisit(boolean isVisible){
		isDisabled = isVisible;
		bt_submit.setEnabled(isVisible);
		if(isVisible){
			bt_submit.setBackgroundResource(R.drawable.r_submit_btn_selector);
			bt_submit.getBackground().setAlpha(255);
		}else{
			bt_submit.setBackgroundResource(R.drawable.r_submit_color_df);
			bt_submit.getBackground().setAlpha(125);
		}
	}
	
	private void postRegistValidate(boolean tag){
		if(tag){
			userBill.registSms(handler,phone);
		}else{
			// Only the first send passes handler, whose RESULT_SUCCEED_OTHER reply runs step1 and
			// increments top; the resend from bt_ag_code passes null.
			userBill.registSms(null,phone);
		}
	}
	
	private void regist(String password){
		userBill.regist(handler,getApplicationContext(),phone,password);
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_SUCCEED_OTHER:
				step1();
				break;
			case RESULT_SUCCEED_ANOTHER:
				step2();
				break;
			case RESULT_SUCCEED_LOGIN:
				StartActivityUtils.startActivity(RegisterActivity.this, RegisterSupplementActivity.class);
				// Stops the countdown so that no more ticks are posted after finish.
				handler.removeCallbacks(timeThread);
				finish();
				break;
			case -1:
				// A -1 reply carries text in obj, which is shown as a toast.
				StringUtils.toast(RegisterActivity.this, String.valueOf(msg.obj));
				break;
			case 0:
				// Logs in with the stored phone and the password field that was set when step 2
				// was submitted.
				userBill.login(handler, getApplicationContext(), phone, password);
				break;
			default:
				break;
			}
		}
	};
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enables submit only at exactly 11 characters, so input of 10 or 12 characters
			// disables it.
			if (s.length() == 11 ) {
				btnSubmitVisit(true);
			} else {
				btnSubmitVisit(false);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
}
