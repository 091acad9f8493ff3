/*
 * Runs phone-number registration in steps: the user types a number, which is shown as 3-4-4 digits
 * with hyphens, then asks for an SMS or voice code, then submits the code to be checked. Each step
 * posts a map with an "fn" name and the hyphen-free number through PoWSCaller.call. The JSON reply
 * is passed to handler as a message code: 1 for SMS sent, 6 for voice sent, 2 for code accepted,
 * -1 for an error text. An accepted code opens SetPwdActivity with the number. After an SMS is
 * sent, a 60-second countdown keeps the SMS button inactive, and the flag field limits voice codes
 * to one per 60 seconds. The last number that got an SMS is stored in the "register" preferences
 * and refilled on the next launch.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.xjwifi.net.http.IWSCallBackJson;
import com.misavan.xjwifi.net.http.PoWSCaller;
import com.misavan.xjwifi.ui.MainActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.util.Config;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.json.CimWSReturnJson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener {
	private UserBll userBll;
	private TextView topTilTextView;
	private ImageButton backBtn;
	private Button getValidateBtn;// 获取验证码按钮
	private Button clearBtn;// 清空按钮
	private TextView registerCodeBtn;// 语音验证码按钮
	private Button registerBtn;// 注册按钮
	private Button clearValidateBtn;// 清空校验码按钮
	private TextView errorText;// 错误提示文本

	private EditText writeEdit;// 添加手机号码输入框
	private EditText writeValidateEdit;// 添加验证码输入框

	/**
	 * Set true when an SMS code is sent, which allows a voice code; set false once a voice code is
	 * sent, and set true again by message 7 after 60 seconds.
	 */
	private boolean flag;

	/**
	 * Replaced with a new map for each request rather than reused.
	 */
	private Map<String, Object> paramsMap = null;
	private SharedPreferences preferences;
	/**
	 * Holds the number to show or send. initData appends to this empty start to build the
	 * hyphenated form, and getValidateCode later overwrites it with plain digits.
	 */
	private String phone = "";

	/**
	 * False while the countdown runs; clicks on the get-code button are ignored until TimeThread
	 * sets it back to true.
	 */
	private boolean isTimeOut = true;// 验证码是否可以重新获取
	private TimeThread timeThread;// 获取验证码倒计时线程
	private String password = "PASSWORD_PLACEHOLDER";

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.register);

		userBll = new UserBll(getApplicationContext());

		initUI();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {

		topTilTextView = (TextView) findViewById(R.id.topTile);
		topTilTextView.setText(this.getResources().getString(
				R.string.register_btn));
		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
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

	private void initData() {
		// The saved value is the hyphen-free number written by handler case 1; an empty default
		// means nothing was saved.
		preferences = getSharedPreferences("register", Context.MODE_PRIVATE);// 获取本地保存的手机号
		String strphone = preferences.getString("phone", "");
		if ((strphone != null) && !strphone.equals("")) {
			for (int i = 0; i < strphone.length(); i++) {
				phone += strphone.charAt(i);
				// A hyphen follows the 3rd and 7th characters, e.g. "12345678901" becomes
				// "123-4567-8901", the same layout the watcher builds while typing.
				if (i == 2 || i == 6) {
					phone += "-";
				}
			}
			writeEdit.setText(phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_btn:// 清空按钮
			writeEdit.getText().clear();
			break;
		case R.id.clear_validate_btn:// 清除校验码按钮
			writeValidateEdit.getText().clear();
			break;
		case R.id.get_validate_btn:
			if (isTimeOut) {
				getValidateCode();
			}
			break;
		case R.id.register_code_btn:
			// Before any SMS has been sent, and during the 60 s after a voice code, flag is false,
			// so only a wait notice is shown.
			if (flag) {
				String phone = writeEdit.getText().toString()
						.replaceAll("-", "");
				// This check is silent: an invalid number sends nothing and shows no toast, unlike
				// isMobile below.
				if (StringUtils.isMobile(phone)) {
					sendCallCode(phone);
				}
			} else {
				hideRegisterOne("已发送语音验证码,请耐心等待...");
			}

			break;
		case R.id.register_btn:// 注册按钮
			sendValidateCode();
			break;
		case R.id.back_button:
			finish();
			break;

		default:
			break;
		}
	}

	private void getValidateCode() {
		// Hyphens added by the watcher are removed so that only digits are validated and sent.
		phone = writeEdit.getText().toString().replaceAll("-", "");
		if (isMobile(phone)) {
			closeKey(this);
			progressDialog = new CustomProgressDialog(this);
			sendRegisterSms();
		}
	}

	/*
	 * 校验手机号
	 */
	private boolean isMobile(String phone) {
		// Returns true only for a non-empty number that StringUtils.isMobile accepts; each failure
		// shows its own toast.
		if ((phone != null) && !phone.equals("")) {
			if (StringUtils.isMobile(phone)) {
				return true;
			} else {
				StringUtils.toast(this, "手机号不正确");
			}
		} else {
			StringUtils.toast(this, "手机号不能为空");
		}
		return false;
	}

	public void closeKey(Context context) {
		InputMethodManager m = (InputMethodManager) context
				.getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard through the window token of the view that currently has focus.
		m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 发送注册短信
	 */
	private void sendRegisterSms() {
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("fn", "SendRegisterSms");
		paramsMap.put("phone", phone);
		sendPhone(paramsMap, 1);
	}

	/**
	 * 发送语音验证码
	 * 
	 * @param phone
	 */
	private void sendCallCode(String phone) {
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("fn", "SendCallCode");
		paramsMap.put("phone", phone);
		// 1 and 6 are not request fields; they are the handler codes sent back on success, which
		// tell SMS apart from voice.
		sendPhone(paramsMap, 6);
	}

	/**
	 * 验证码请求
	 * 
	 * @param map
	 * @param codeType
	 */
	private void sendPhone(Map<String, Object> map, final int codeType) {
		PoWSCaller.call(Config.CARE_FOR, map, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				// When wsReturn is null, no message is sent, so the progress dialog and the UI
				// stay as they are.
				if (wsReturn != null) {
					String errorMessage;
					try {
						// Expects {"result":{"code":...,"msg":...}}: code 0 posts codeType, any
						// other code posts msg as an error, and a missing key or wrong type posts
						// a fixed error text.
						JSONObject obj = wsReturn.getJsonObject().getJSONObject(
								"result");
						int code = obj.getInt("code");
						if (code == 0) {
							// Results go back through handler, which is built when the activity is
							// created, so the UI changes run in its looper and not in the
							// callback.
							handler.sendEmptyMessage(codeType);
						} else {
							errorMessage = obj.getString("msg");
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

	private void sendIntent(String errorMessage) {
		Message m = new Message();
		m.obj = errorMessage;
		// -1 is the handler code that shows obj in errorText.
		m.what = -1;
		handler.sendMessage(m);
	}

	/**
	 * 直接退出应用，收到广播，销毁掉栈中的页面
	 */
	public void exit() {
		// Clears SystemParams and broadcasts the app's exit action before MainActivity is opened
		// in case 20001.
		SystemParams.getInstance().clear();
		Intent intent = new Intent();
		intent.setAction("com.misavan.xjwifi.exit");
		sendBroadcast(intent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// The number is saved only after the server accepts the SMS request, so initData
				// refills only numbers that were sent.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("phone", phone);
				editor.commit();
				String text = "已经向手机号" + phone + "发送短信,请注意查收";
				hideRegisterOne(text);
				notTimeOut();
				break;

			// 语音验证码
			case 6:
				stopProgressDialog();
				// The flag check drops a second 6 that arrives before message 7 has reset it.
				if (flag) {
					flag = false;
					hideRegisterOne("已成功向" + phone + "发送语音验证码");
					// A new Timer is made for each voice code, and its one task posts 7 after
					// 60000 ms to allow another voice request.
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(7);
						}
					};
					timer.schedule(task, 60000);
				}
				break;

			case 7:
				flag = true;
				break;

			// Sent when CheckCode returns code 0.
			case 2:
				setPwdActivity();
				break;
			case -1:
				stopProgressDialog();
				errorText.setVisibility(View.VISIBLE);
				errorText.setText((String) msg.obj);
				break;
			// Codes 10003, 20001 and 20002 are handled here, but the code in this class sends only
			// 1, 2, 6, 7 and -1.
			case 10003:
				stopProgressDialog();
				if (!isFinishing()) {
					SystemParams.getInstance().setWifi(RegisterActivity.this);
				}
				break;

			case 20001:
				exit();
				RegisterActivity.this.startActivity(new Intent().setClass(
						RegisterActivity.this, MainActivity.class));
				stopProgressDialog();
				// Removes any pending countdown tick before the screen closes.
				handler.removeCallbacks(timeThread);
				RegisterActivity.this.finish();
				break;

			case 20002:
				stopProgressDialog();
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.login_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 开始获取验证码倒计时
	 */
	private void notTimeOut() {
		// Any countdown still pending is removed before a new one is made, so two countdowns never
		// tick at once.
		handler.removeCallbacks(timeThread);
		isTimeOut = false;
		getValidateBtn.setBackgroundResource(R.drawable.dd_buy_disable);// 设置背景
		timeThread = new TimeThread();// 定时器
		registerCodeBtn.setVisibility(View.VISIBLE);
		flag = true;
		getValidateBtn.setTextColor(getResources().getColor(
				R.color.gray_typeface)); // 字体颜色
		// TimeThread is posted as a Runnable to the handler's looper and is never started as a
		// separate thread.
		handler.post(timeThread);
	}

	private void hideRegisterOne(String text) {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(text);
	}

	/**
	 * 验证码注册
	 */
	private void sendValidateCode() {
		String code = writeValidateEdit.getText().toString();
		if ((code != null) && !code.equals("")) {
			closeKey(this);
			progressDialog = new CustomProgressDialog(this);
			// The code is checked against the hyphen-free number that is in the field now, which
			// may differ from the one the SMS went to.
			String phone = writeEdit.getText().toString().replaceAll("-", "");
			textValidateCode(code, phone);
		}
	}

	/**
	 * 验证验证码接口（注册）
	 * 
	 * @param code
	 * @param phone
	 */
	private void textValidateCode(String code, String phone) {
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("fn", "CheckCode");
		paramsMap.put("phone", phone);
		paramsMap.put("code", code);
		PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if (wsReturn != null) {
					String errorMessage;
					try {
						JSONObject obj = wsReturn.getJsonObject().getJSONObject(
								"result");
						int code = obj.getInt("code");
						if (code == 0) {
							handler.sendEmptyMessage(2);
						} else {
							errorMessage = obj.getString("msg");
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

	private void setPwdActivity() {
		final String phone = writeEdit.getText().toString().replaceAll("-", "");
		// An empty field shows a toast instead of opening the password screen; both paths then
		// close the progress dialog.
		if (!TextUtils.isEmpty(phone)) {
			closeKey(this);
			Intent i = new Intent(this, SetPwdActivity.class);
			i.putExtra("phoneNumber", phone);
			startActivity(i);
		} else {
			StringUtils.toast(this, "电话号码不能为空");
		}
		stopProgressDialog();
	}

	/* 输入手机号码按钮的监听 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				getValidateBtn.setBackgroundResource(R.drawable.regist_bg);
				getValidateBtn.setTextColor(getResources().getColor(
						R.color.white));
				if (clearBtn.getVisibility() == View.GONE) {
					clearBtn.setVisibility(View.VISIBLE);
				}
				// count > 0 means characters were added, so deleting never inserts hyphens. Typing
				// "1234" gives "123-4" and typing "123-45678" gives "123-4567-8". Each insert
				// triggers this method again, but at lengths 5 and 10, so no second hyphen is
				// added.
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

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/* 输入验证码的监听 */
	TextWatcher watcher2 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Enables and dims the register button and the clear button from whether the code
			// field is empty; it adds no formatting.
			if (s.length() > 0) {
				registerBtn.setBackgroundResource(R.drawable.regist_bg);
				registerBtn.setTextColor(getResources().getColor(R.color.white));
				if (clearValidateBtn.getVisibility() == View.GONE) {
					clearValidateBtn.setVisibility(View.VISIBLE);
				}
			} else {
				registerBtn.setBackgroundResource(R.drawable.dd_buy_disable);
				registerBtn.setTextColor(getResources().getColor(
						R.color.gray_typeface));
				if (clearValidateBtn.getVisibility() == View.VISIBLE) {
					clearValidateBtn.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 倒计时
	 * 
	 */
	class TimeThread extends Thread {
		/**
		 * Counts down from 60: the display goes 59, 58, … 1, and on the next tick, with time at 1,
		 * the button is restored.
		 */
		private int time = 60;

		@Override
		public void run() {
			// The next tick is always scheduled first; at time 1 it is removed again at once,
			// which ends the loop.
			handler.postDelayed(this, 1000);
			if (time == 1) {
				handler.removeCallbacks(this);
				isTimeOut = true;
				getValidateBtn.setTextColor(getResources().getColor(
						R.color.white));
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

	/**
	 * The field is set to null after stopping, so repeated calls, such as on several handler
	 * codes, do nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}

}
