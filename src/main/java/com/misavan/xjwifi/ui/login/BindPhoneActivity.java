/*
 * Binds a phone number to the cached account. The user types a number and requests an SMS code;
 * once that succeeds, a 60-second countdown starts and a voice-code option appears. The user then
 * submits the code, and the server checks it before `UserBll.bindMobile` is called with the cached
 * login id. Network callbacks post `what` codes to one `Handler`, which updates views on the main
 * thread and starts the next step: 1 after the SMS, 2 after the code check, then `BIND_PHONE_YES`,
 * which logs in again with the phone and the cached password, then `LOGIN_YES`, which opens the
 * main screen. Shared fields `phone`, `flag`, `isTimeOut` and `progressDialog` carry state between
 * these steps.
 */
package com.misavan.xjwifi.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.util.Config;
import com.misavan.xjwifi.util.ControlUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.misavan.xjwifi.consts.UserConsts;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends Activity implements View.OnClickListener{
	
	private Button clearBtn, registerBtn, getValidateBtn,clearValidateBtn;

	private TextView registerCodeBtn, topTilTextView, rightTxt;

	private CacheManager cacheManager;

	private Map<String, Object> paramsMap = null;

	/**
	 * `phone` starts empty because `initData` appends to it character by character; after
	 * `getValidateCode` it holds digits only, with no dashes.
	 */
	private String phone = "", account, password;

	private EditText writeEdit, writeValidateEdit;

	private TimeThread timeThread;

	/**
	 * `isTimeOut` is true while the get-code button may send a new SMS request; `flag` is true
	 * while a voice code may be requested and starts false.
	 */
	private boolean isTimeOut = true, flag ;

	private SharedPreferences preferences;

	private UserBll userBll;
	
	private CustomProgressDialog progressDialog;
	
	private TextView errorText;

	private Timer timer;

	/**
	 * Formats the number field as 3-4-4 while typing and toggles the get-code button look and the
	 * clear button. `count > 0` limits dash insertion to added text. Example: typing "1384"
	 * reaches length 4, so "-" goes in at index 3, giving "138-4". Typing on to "138-12345"
	 * (length 9) gives "138-1234-5". Each insert re-enters this method with a length of 5 or 10,
	 * so no second dash is added.
	 */
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				getValidateBtn.setBackgroundResource(R.drawable.regist_bg);
				getValidateBtn.setTextColor(getResources().getColor(
						R.color.white));
				if (clearBtn.getVisibility() == View.GONE) {
					clearBtn.setVisibility(View.VISIBLE);
				}
				if (count > 0) {
					if (s.length() == 4) {
						writeEdit.getText().insert(s.length() - 1, "-");
					}
					if (s.length() == 9) {
						writeEdit.getText().insert(s.length() - 1, "-");
					}
				}
			} else {
				getValidateBtn.setBackgroundResource(R.drawable.dd_buy_disable);
				getValidateBtn.setTextColor(getResources().getColor(
						R.color.gray_typeface));
				if (clearBtn.getVisibility() == View.VISIBLE) {
					clearBtn.setVisibility(View.GONE);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Changes only the look of the submit button and the clear button; `sendValidateCode` does its
	 * own empty check on click.
	 */
	TextWatcher watcher2 = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				registerBtn.setBackgroundResource(R.drawable.regist_bg);
				registerBtn.setTextColor(getResources().getColor(R.color.white));
				if (clearValidateBtn.getVisibility() == View.GONE) {
					clearValidateBtn.setVisibility(View.VISIBLE);
				}
			} else {
				registerBtn
						.setBackgroundResource(R.drawable.dd_buy_disable);
				registerBtn.setTextColor(getResources().getColor(
						R.color.gray_typeface));
				if (clearValidateBtn.getVisibility() == View.VISIBLE) {
					clearValidateBtn.setVisibility(View.GONE);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};
	
	/**
	 * Runs on the main thread, so callbacks from `PoWSCaller` and `UserBll` reach the views only
	 * through the codes posted here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取短信验证码
			case 1:
				stopProgressDialog();
				// Stores the dash-free digits so the next `initData` can prefill the field.
				final SharedPreferences.Editor editor = preferences.edit();
				editor.putString("phone", phone);
				editor.commit();
				String registOne = "已经向手机号"+phone+"发送短信,请注意查收";
				hideRegisterOne(registOne);
				// Starts the countdown and shows the voice-code option.
				notTimeOut();
				break;
			// 检验短信验证码
			case 2:
				setPwdActivity();
				break;
			case 6:
				stopProgressDialog();
				// `flag` lets one voice request through; a single-shot `Timer` posts 7 after 60
				// seconds to allow another.
				if (flag) {
					flag = false;
					String register = "已成功向" + phone + "发送语音验证码";
					hideRegisterOne(register);
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Cancelling inside the task ends the `Timer` thread once its only
							// task has run.
							timer.cancel();
							handler.sendEmptyMessage(7);
						}
					}, 60 * 1000);
				}
				break;
			case 7:
				flag = true;
				break;
			case -1:
				stopProgressDialog();
				errorText.setVisibility(View.VISIBLE);
				errorText.setText((String) msg.obj);
				break;
			case UserConsts.LOGIN_YES:// 用户登录成功
				userBll.saveOfflineSign(0, getApplicationContext());
				// Clears `SystemParams` and broadcasts the exit action before opening the main
				// screen.
				exit();
				startActivity(new Intent().setClass(BindPhoneActivity.this,
						MainFragmentActivity.class));
				stopProgressDialog();
				finish();
				break;
			case UserConsts.LOGIN_NO:
				stopProgressDialog();
				Toast.makeText(BindPhoneActivity.this,
						getResources().getString(R.string.login_error),
						Toast.LENGTH_SHORT).show();
				break;
			case UserConsts.BIND_PHONE_NO:
				stopProgressDialog();
				Toast.makeText(BindPhoneActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case UserConsts.BIND_PHONE_YES:
				// Logs in with the bound digits and the cached password read in `initData`.
				userBll.login(handler, getApplicationContext(), phone.replaceAll("-", ""), password);
				break;
			case 10003:
				stopProgressDialog();
				// `SystemParams.setWifi` is skipped once the activity is finishing.
				if (!isFinishing()) {
					SystemParams.getInstance().setWifi(BindPhoneActivity.this);
				}
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bind_phone);
        
        cacheManager = new CacheManager(getApplicationContext());
		userBll = new UserBll(getApplicationContext());
        
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops the voice timer and the countdown so neither runs against views after destruction.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacks(timeThread);
        super.onDestroy();
    }

    private void initUI(){
    	topTilTextView = (TextView) findViewById(R.id.topTile);
    	topTilTextView.setText(getResources().getString(R.string.bing_phone));
    	// The id of this text is handled in `onClick` as `ControlUtil.R_ID_RIGHT_TXT`, which
    	// returns the user to the login screen.
    	rightTxt = ControlUtil.createRightTxt(this);
    	rightTxt.setText("重新登录");
    	rightTxt.setOnClickListener(this);
    	rightTxt.setVisibility(View.VISIBLE);
    	
    	getValidateBtn = (Button) findViewById(R.id.get_validate_btn);
		getValidateBtn.setOnClickListener(this);
		clearBtn = (Button) findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(this);
    	
    	registerCodeBtn = (TextView) findViewById(R.id.register_code_btn);
    	registerCodeBtn.setOnClickListener(this);
    	writeEdit = (EditText) findViewById(R.id.write_edit);
    	writeEdit.addTextChangedListener(watcher);
    	
    	writeValidateEdit = (EditText) findViewById(R.id.write_validate);
    	writeValidateEdit.addTextChangedListener(watcher2);
    	registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		clearValidateBtn = (Button) findViewById(R.id.clear_validate_btn);
		clearValidateBtn.setOnClickListener(this);
		
		errorText = (TextView) findViewById(R.id.error_text);
    }
    
    private void initData(){
    	preferences = getSharedPreferences("register", Context.MODE_PRIVATE);
    	// Rebuilds the dashed form from the saved digits: a dash follows indexes 2 and 6, so
    	// "13812345678" becomes "138-1234-5678".
    	String strphone = preferences.getString("phone", "");
		if (strphone != null && !strphone.equals("")) {
			for (int i = 0; i < strphone.length(); i++) {
				phone += strphone.charAt(i);
				if (i == 2 || i == 6) {
					phone += "-";
				}
			}
			writeEdit.setText(phone);
		}
		
		// `account` is later passed to `bindMobile`, and `password` to the login after binding.
		account = cacheManager.getUserInfo(getApplicationContext()).getLoginId();
		password = cacheManager.getUserInfo(getApplicationContext()).getPassword();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ControlUtil.R_ID_RIGHT_TXT:
			Intent intent = new Intent();
			intent.setClass(BindPhoneActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.clear_btn:
			writeEdit.getText().clear();
			break;
		case R.id.get_validate_btn:
			// Ignored while the countdown runs, because `notTimeOut` sets `isTimeOut` to false and
			// only `TimeThread` sets it back.
			if (isTimeOut) {
				getValidateCode();
			}
			break;
		case R.id.register_code_btn:
			if (flag) {
				// This local `phone` shadows the field, so a voice request leaves the field
				// unchanged.
				String phone = writeEdit.getText().toString().replaceAll("-", "");
				if (StringUtils.isMobile(phone)) {
					sendCallCode(phone);
				}
			} else {
				// While `flag` is false, meaning a voice code was already sent within 60 seconds,
				// only a wait hint is shown.
				String register = "已发送语音验证码,请耐心等待...";
				hideRegisterOne(register);
			}
			break;
		case R.id.clear_validate_btn:
			writeValidateEdit.getText().clear();
			break;
		case R.id.register_btn:
			sendValidateCode();
			break;
		}
	}
	
	private void getValidateCode() {
		// Overwrites the shared field, which handler cases 1 and `BIND_PHONE_YES` read later.
		phone = writeEdit.getText().toString().replaceAll("-", "");
		if (isMobile(phone)) {
			closeKey(BindPhoneActivity.this);
			// Kept in the field so `stopProgressDialog` can close it when any handler result
			// arrives.
			progressDialog = new CustomProgressDialog(BindPhoneActivity.this);
			sendRegisterSms();
		}
	}
	
	/*
	 * 判断手机号码是否合法
	 * 
	 * @param phone
	 * 
	 * @return
	 */
	private boolean isMobile(String phone) {
		// Toasts the reason and returns false for an empty number or one `StringUtils.isMobile`
		// rejects.
		if (phone == null || phone.equals("")) {
			StringUtils.toast(BindPhoneActivity.this, "手机号不能为空");
			return false;
		}
		if (StringUtils.isMobile(phone)) {
			return true;
		}
		StringUtils.toast(BindPhoneActivity.this, "手机号不正确");
		return false;
	}
	
	// 关闭软键盘
	public void closeKey(Context cxt) {
		InputMethodManager imm = (InputMethodManager) cxt
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				BindPhoneActivity.this.getCurrentFocus()
						.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 发送短信验证码获取验证码
	 */
	private void sendRegisterSms() {
		// Server function "SendRegisterSms"; on success the handler receives 1.
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("fn", "SendRegisterSms");
		paramsMap.put("phone", phone);
		sendPhone(paramsMap, 1);
	}
	
	/**
	 * 发送语音验证码获取验证码
	 * @param phone2
	 */
	private void sendCallCode(String phone2) {
		// Server function "SendCallCode"; on success the handler receives 6.
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("fn", "SendCallCode");
		paramsMap.put("phone", phone2);
		sendPhone(paramsMap, 6);
	}
	
	private void sendPhone(final Map<String, Object> paramsMap, final int codeType){
		// `codeType` is the `what` posted when `result.code` is 0. A non-zero code sends the
		// server's `msg` to `sendIntent`, and a JSON parse error sends a generic text. A null
		// return posts nothing.
		PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if (wsReturn != null) {
					String errorMessage;
					try {
						JSONObject jsonObject = wsReturn.getJsonObject().getJSONObject("result");
						int code = jsonObject.getInt("code");
						if (code == 0) {
							handler.sendEmptyMessage(codeType);
						} else {
							errorMessage = jsonObject.getString("msg");
							sendIntent(errorMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMessage = "未知错误";
						sendIntent(errorMessage);
					}
				}
			}
		});
	}
    
    private void sendIntent(String errorMessage){
    	// Every failure goes to handler case -1, which shows the text in `errorText`.
    	Message message = new Message();
		message.obj = errorMessage;
		message.what = -1;
		handler.sendMessage(message);
    }
    
	/**
	 * 注销广播
	 */
	public void exit() {
		// Sends the action "com.misavan.xjwifi.exit" to any receiver registered for it.
		SystemParams.getInstance().clear();
		Intent intent = new Intent();
		intent.setAction("com.misavan.xjwifi.exit");
		sendBroadcast(intent);
	}
	
	/**
	 * 开启类更新线程
	 */
	private void notTimeOut() {
		// Removes any countdown still queued so only one `TimeThread` re-posts itself at a time.
		handler.removeCallbacks(timeThread);
		isTimeOut = false;
		getValidateBtn.setBackgroundResource(R.drawable.dd_buy_disable);
		// A new instance restarts `time` at 60.
		timeThread = new TimeThread();
		registerCodeBtn.setVisibility(View.VISIBLE);
		flag = true;
		getValidateBtn.setTextColor(getResources().getColor(
				R.color.gray_typeface));
		handler.post(timeThread);
	}

	/**
	 * 显示提示信息
	 * @param registOne
	 */
	private void hideRegisterOne(String registOne) {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(registOne);
	}
	
	/**
	 * 发送短信验证码和手机号码
	 */
	private void sendValidateCode() {
		// Sends nothing when the code field is empty; the phone is read from the field again at
		// click time.
		final String code = writeValidateEdit.getText().toString();
		if (code != null && !code.equals("")) {
			closeKey(BindPhoneActivity.this);
			progressDialog = new CustomProgressDialog(BindPhoneActivity.this);
			final String phone = writeEdit.getText().toString().replaceAll("-", "");
			textValidateCode(code, phone);
		}
	}

	/**
	 * 传送短信验证码和手机号码
	 * @param code
	 * @param phone
	 */
	private void textValidateCode(String code, String phone) {
		paramsMap = new HashMap<String, Object>();
		// Server function "CheckCode" with the phone and code; success posts 2, which leads to
		// `setPwdActivity`.
		paramsMap.put("fn", "CheckCode");
		paramsMap.put("phone", phone);
		paramsMap.put("code", code);
		PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if (wsReturn != null) {
					String errorMessage;
					try {
						JSONObject jsonObject = wsReturn.getJsonObject().getJSONObject("result");
						int code = jsonObject.getInt("code");
						if (code == 0) {
							handler.sendEmptyMessage(2);
						} else {
							errorMessage = jsonObject.getString("msg");
							sendIntent(errorMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMessage = "未知错误";
						sendIntent(errorMessage);
					}
				}
			}
		});
	}
	
	/**
	 * 绑定手机号
	 */
    private void setPwdActivity() {
		// Binding uses the number currently in the field. The progress dialog from
		// `sendValidateCode` stays open until a bind or login result stops it.
		String phone = writeEdit.getText().toString().replaceAll("-","");
		if (!TextUtils.isEmpty(phone)) {
			closeKey(BindPhoneActivity.this);
			userBll.bindMobile(handler, getApplicationContext(), account,
					phone);
		} else {
			StringUtils.toast(BindPhoneActivity.this, "电话号码不能为空");
			stopProgressDialog();
		}
	}

	/**
	 * 停止进度条
	 */
	private void stopProgressDialog() {
		// Set to null afterwards, so repeated calls from several handler cases do nothing.
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}
	
	/*
	 * 倒计时线程，结束后 isTimeOut = true，可重新获取验证码
	 */
	class TimeThread extends Thread {
		/**
		 * Seconds left. It counts down once per run, and the button is re-enabled on the run after
		 * `time` reaches 1.
		 */
		private int time = 60;

		@Override
		public void run() {
			// Runs on the handler's thread through `post` and re-posts itself each second. When
			// the first run is posted at 0 s, the label shows 59 down to 1, and the reset run
			// comes at about 59 s.
			handler.postDelayed(this, 1000);
			if (time == 1) {
				handler.removeCallbacks(this);
				isTimeOut = true;
				getValidateBtn
						.setTextColor(getResources().getColor(R.color.white));
				getValidateBtn.setText(getResources().getString(
						R.string.again_get_validate));
				getValidateBtn.setBackgroundResource(R.drawable.regist_bg);
			} else {
				time--;
				getValidateBtn.setText(time
						+ getResources().getString(R.string.second));
			}
		}
	}
}
