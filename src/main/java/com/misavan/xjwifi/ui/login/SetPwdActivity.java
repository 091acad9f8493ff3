/*
 * Lets a user choose a password for the phone number that arrives in the launching Intent under
 * "phoneNumber", then signs them in with it. Tapping the finish button checks both fields and
 * sends a SetPassword request through PoWSCaller. The request's callback turns the reply into a
 * message on handler. On success the credentials are cached and handler calls userBll.login with
 * the same handler, so the login result comes back into the same switch. Two TextWatchers show
 * each field's clear button only while that field has text.
 */
package com.misavan.xjwifi.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.util.Config;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.misavan.xjwifi.consts.UserConsts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends Activity implements View.OnClickListener {
	private TextView topTilTextView;
	private ImageButton backBtn;
	private EditText writePwd;
	private EditText writePwdAgain;
	private Button clearBtn;
	private Button clearAgainBtn;
	private Button finishPwdBtn;
	private TextView errorText;
	/**
	 * Set in setPwd and released by stopProgressDialog, which nulls it so that later messages
	 * calling stop again do nothing.
	 */
	private CustomProgressDialog progressDialog;
	private CacheManager cacheManager;
	private UserBll userBll;

	/**
	 * Rebuilt on every submit with the fields fn, phone and password.
	 */
	private Map<String, Object> paramsMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the framework rejects window feature requests after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_pwd);
		cacheManager = new CacheManager(getApplicationContext());
		userBll = new UserBll(getApplicationContext());
		initUI();
	}

	private void initUI() {
		topTilTextView = (TextView) findViewById(R.id.topTile);
		topTilTextView.setText(getResources().getString(R.string.set_pwd));
		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		clearBtn = (Button) findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(this);

		clearAgainBtn = (Button) findViewById(R.id.clear_again_btn);
		clearAgainBtn.setOnClickListener(this);
		writePwd = (EditText) findViewById(R.id.write_pwd);
		// watcher and watcher2 are field initialisers, so they already exist when onCreate reaches
		// this call.
		writePwd.addTextChangedListener(watcher);
		writePwdAgain = (EditText) findViewById(R.id.write_pwd_again);
		writePwdAgain.addTextChangedListener(watcher2);
		finishPwdBtn = (Button) findViewById(R.id.menu_ok_butt);
		finishPwdBtn.setText(getResources().getString(R.string.finish));
		finishPwdBtn.setTextColor(getResources().getColor(R.color.white));
		finishPwdBtn.setOnClickListener(this);
		errorText = (TextView) findViewById(R.id.error_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_btn:
			writePwd.getText().clear();
			break;
		case R.id.clear_again_btn:
			writePwdAgain.getText().clear();
			break;
		case R.id.menu_ok_butt:
			setPwd();
			break;
		case R.id.back_button:
			finish();
			break;
		}
	}

	/**
	 * The empty check runs first because two empty fields would pass the equality test. For
	 * example, "" and "" are equal, but the first branch stops them.
	 */
	private void setPwd() {
		String pwd = writePwd.getText().toString();
		String againPwd = writePwdAgain.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			StringUtils.toast(this, "密码不能为空");
		} else if (!pwd.equals(againPwd)) {
			StringUtils.toast(this, R.string.pwd_not_equals);
		} else {
			// Created before the request so that any handler outcome has a dialog to release.
			progressDialog = new CustomProgressDialog(this);
			textPassword(pwd);
		}
	}

	/**
	 * Only switches clearBtn between GONE and VISIBLE. Typing the first character shows it, and
	 * deleting the last character hides it; any other visibility state is left alone.
	 */
	TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				if (clearBtn.getVisibility() == View.GONE) {
					clearBtn.setVisibility(View.VISIBLE);
				}
			} else {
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
	 * Same rule as watcher, applied to the confirmation field and clearAgainBtn.
	 */
	TextWatcher watcher2 = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				if (clearAgainBtn.getVisibility() == View.GONE) {
					clearAgainBtn.setVisibility(View.VISIBLE);
				}
			} else {
				if (clearAgainBtn.getVisibility() == View.VISIBLE) {
					clearAgainBtn.setVisibility(View.GONE);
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
	 * Dashes are stripped only for the request, so "12-34" is sent as "1234".
	 */
	private void textPassword(String psd) {
		final String phone = getIntent().getStringExtra("phoneNumber");
		final String phoneNumber = phone.replaceAll("-", "");
		// Final copy so the anonymous callback can capture the password.
		final String psd2 = psd;
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("fn", "SetPassword");
		paramsMap.put("phone", phoneNumber);
		paramsMap.put("password", psd);
		PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				// A null reply or a JSONException posts message -1 with the login error text.
				if (wsReturn != null) {
					try {
						JSONObject jsonObject = wsReturn.getJsonObject();
						jsonObject = jsonObject.getJSONObject("result");

						// Code 0 means success. Any other code shows the server's msg text through
						// sendIntent.
						if (jsonObject.getInt("code") == 0) {
							UserInfo userInfo = new UserInfo();
							// The cached login ID is the unstripped phone, dashes included, and
							// this is also what login receives.
							userInfo.setLoginId(phone);
							userInfo.setPassword(psd2);
							cacheManager
									.saveUserInfo(getApplicationContext(), userInfo);
							// Posted to handler rather than acted on here, so the follow-up runs
							// on the thread that owns handler.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = userInfo;
							handler.sendMessage(msg);
						} else {
							String errorMessage = jsonObject.getString("msg");
							sendIntent(errorMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendIntent(getString(R.string.login_error));
					}
				} else {
					sendIntent(getString(R.string.login_error));
				}
			}
		});
	}

	/**
	 * Codes 1 and -1 are posted by this class. 10003, LOGIN_YES and LOGIN_NO are not posted here;
	 * this handler is passed to userBll.login.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10003:
				stopProgressDialog();
				// Skips the call when the activity is already closing.
				if (!isFinishing()) {
					SystemParams.getInstance().setWifi(SetPwdActivity.this);
				}
				break;
			case -1:
				stopProgressDialog();
				errorText.setVisibility(View.VISIBLE);
				errorText.setText((String) msg.obj);
				break;
			// Starts the second stage: login with the credentials just cached, whose outcome
			// returns here as LOGIN_YES or LOGIN_NO.
			case 1:
				stopProgressDialog();
				UserInfo info = (UserInfo) msg.obj;
				userBll.login(handler, getApplicationContext(), info.getLoginId(),
						info.getPassword());
				break;
			// exit clears SystemParams and broadcasts before the main screen starts and this
			// activity finishes.
			case UserConsts.LOGIN_YES:
				exit();
				startActivity(new Intent().setClass(SetPwdActivity.this,
						MainFragmentActivity.class));
				stopProgressDialog();
				SetPwdActivity.this.finish();
				break;
			case UserConsts.LOGIN_NO:
				stopProgressDialog();
				Toast.makeText(
						SetPwdActivity.this,
						SetPwdActivity.this.getResources().getString(
								R.string.login_error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts message -1 with the given text, which handler then shows in errorText. No Intent is
	 * involved.
	 */
	private void sendIntent(String errorMessage) {
		Message message = new Message();
		message.obj = errorMessage;
		message.what = -1;
		handler.sendMessage(message);
	}

	/**
	 * Clears the SystemParams singleton and broadcasts the action com.misavan.xjwifi.exit to any
	 * registered receivers.
	 */
	public void exit() {
		SystemParams.getInstance().clear();// 清空系统设置对象
		Intent intent = new Intent();
		intent.setAction("com.misavan.xjwifi.exit");
		sendBroadcast(intent);

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}
}
