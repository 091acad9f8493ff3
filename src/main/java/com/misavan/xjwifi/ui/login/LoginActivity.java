/*
 * Shows a login form whose account and password fields are prefilled from CacheManager, and hands
 * the typed values to UserBll.login along with the activity's handler. The handler turns the reply
 * codes into screens: on success it clears SystemParams, broadcasts the exit action and opens
 * MainActivity; on failure it shows a toast; when no phone is bound it opens BindPhoneActivity.
 * The userType extra is read from the launching intent before the back button is set up. That
 * value also decides what the back key does: return to a tab, broadcast exit, or end the process.
 */
package com.misavan.xjwifi.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.lister.CommonLister;
import com.misavan.xjwifi.ui.MainActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomAlertDialog;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.util.ControlUtil;
import com.misavan.xjwifi.vo.SystemParams;

public class LoginActivity extends Activity implements OnClickListener {
	private Button loginBtn;
	private TextView retrievePsdBtn;
	private UserBll userBll;
	private EditText account;
	private EditText password;
	private TextView topTilTextView;
	private TextView rightTxt;

	private ImageButton backBtn;// 返回按钮
	private CacheManager cacheManager;

	private CustomProgressDialog progressDialog;
	/**
	 * Taken from the "userType" extra and 0 when absent; 1 shows the back button, and 1, 2 and any
	 * other value each lead to a different branch in onKeyDown.
	 */
	private int userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.login);
		cacheManager = new CacheManager(getApplicationContext());
		userBll = new UserBll(getApplicationContext());

		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		topTilTextView = (TextView) findViewById(R.id.topTile);
		rightTxt = ControlUtil.createRightTxt(this);

		rightTxt.setText("点击注册");
		rightTxt.setOnClickListener(this);
		rightTxt.setVisibility(View.VISIBLE);
		topTilTextView.setText(this.getResources().getString(R.string.login));
		loginBtn = (Button) findViewById(R.id.login);
		loginBtn.setOnClickListener(this);
		retrievePsdBtn = (TextView) findViewById(R.id.fand_password);
		retrievePsdBtn.setOnClickListener(this);
		backBtn = (ImageButton) findViewById(R.id.back_button);
		// getBundle must run before the userType check below, because it is what fills userType
		// from the intent.
		getBundle();
		getUserInfo();
		// type = 1 时返回按钮可见
		if (userType == 1) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(this);
		}
	}

	/**
	 * 从其他页面传值过来的对象
	 */
	public void getBundle() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			userType = getIntent().getIntExtra("userType", 0);
			// The alert is built only when this extra is true; a missing key reads as false.
			boolean isForcedlogoff = bundle.getBoolean("isForcedlogoff");// 被迫下线标示
			if (isForcedlogoff) {
				showForcedlogoffDialog(LoginActivity.this);
			}

		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param context
	 */
	public void showForcedlogoffDialog(Context context) {
		final CustomAlertDialog ad = new CustomAlertDialog(context);
		ad.setTitle(context.getString(R.string.warning));
		ad.setMessage(context.getString(R.string.offline_inform));
		ad.setNegativeButton(R.id.cancel_butt,
				context.getString(R.string.query), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				}, View.VISIBLE);
		// The submit button is hidden and given no listener, so the only action left is the cancel
		// button, which just dismisses the dialog.
		ad.setNegativeButton(R.id.submit_butt, "", null, View.GONE);
	}

	/**
	 * 获取用户的登录信息
	 */
	private void getUserInfo() {
		// Fields are prefilled only when a cached user exists and its bound phone is neither null
		// nor the string "0"; otherwise both fields stay as the layout left them.
		if (cacheManager.getUserInfo(getApplicationContext()) != null) {
			if (cacheManager.getUserInfo(getApplicationContext())
					.getBindMobileTel() != null
					&& !cacheManager.getUserInfo(getApplicationContext())
							.getBindMobileTel().equals("0")) {
				account.setText(cacheManager.getUserInfo(getApplicationContext())
						.getLoginId());
				password.setText(cacheManager.getUserInfo(
						getApplicationContext()).getPassword());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A click on a view whose id is 10001 opens registration; the layout ids below are handled
		// by their R constants.
		case 10001:
			this.startActivity(new Intent().setClass(this,
					RegisterActivity.class));
			break;

		case R.id.login:
			// The dialog is kept in a field so that the handler can close it when any of the codes
			// it handles arrives.
			progressDialog = new CustomProgressDialog(this);
			userBll.login(handler, getApplicationContext(), account.getText()
					.toString(), password.getText().toString());
			break;
		case R.id.fand_password:
			Intent intent = new Intent();
			// userType is passed on so the password screen gets the same mode.
			intent.putExtra("userType", userType);
			intent.setClass(this, FindPwdActivity.class);
			this.startActivity(intent);
			break;

		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is consumed (returns true); repeats and other
		// keys return false.
		boolean flag = false;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			flag = true;
			if (userType == 1) {
				// With userType 1 the tab listener, if one is registered, is sent 0 before this
				// screen closes.
				if (CommonLister.initialSelectedTab != null) {
					CommonLister.initialSelectedTab.result(0);
				}
				finish();
			} else if (userType == 2) {
				exit();
				finish();
			} else {
				finish();
				// For any userType other than 1 or 2, the activity finishes and then its own
				// process is killed.
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}
		return flag;
	}

	/**
	 * 直接退出应用，收到广播，销毁掉栈中的页面
	 */
	public void exit() {
		// Clears the shared SystemParams singleton, then broadcasts the "com.misavan.xjwifi.exit"
		// action to any receiver registered for it.
		SystemParams.getInstance().clear();
		Intent intent = new Intent();
		intent.setAction("com.misavan.xjwifi.exit");
		sendBroadcast(intent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Handles 20001 as success, 20002 and 20008 as errors whose text is in msg.obj, and
			// 20009 as an unbound phone; any other code is ignored and the progress dialog stays.
			if (msg.what == 20001) {
				// 成功
				userBll.saveOfflineSign(0, getApplicationContext());
				// The exit broadcast goes out before MainActivity is started, and this activity
				// finishes last.
				exit();
				LoginActivity.this.startActivity(new Intent().setClass(
						LoginActivity.this, MainActivity.class));
				stopProgressDialog();
				LoginActivity.this.finish();

			} else if ((msg.what == 20002)
					|| (msg.what == 20008)) {
				stopProgressDialog();
				Toast.makeText(LoginActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 20009) {// 未绑定手机
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, BindPhoneActivity.class);
				LoginActivity.this.startActivity(intent);
				stopProgressDialog();
				LoginActivity.this.finish();
			}
		}
	};

	/**
	 * progressDialog is null until the login button is first pressed, so this guard allows calls
	 * before any dialog exists.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
		}
	}

}
