/*
 * Logs a user in by name and password, prefilling both fields from CacheManager's stored user info
 * when it has some. The login button shows a progress dialog and calls UserBill.login with the
 * handler. The handler closes the dialog and either opens the main screen or shows an error.
 * Intent extras can hide the back button ("result" equal to "exit_login") or raise a forced-logoff
 * notice ("isForcedlogoff").
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

public class LoginActivity extends BaseActivity {

/**
 * Read from the intent in init(). When true, buildData shows the offline notice.
 */
private boolean isForcedlogoff = false;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState, R.layout.login_lay);
}

@Override
protected void init() {
	cacheManager = new CacheManager(getApplicationContext());
	userBill = new UserBill();
	title = getResources().getString(R.string.login_title);
	result = getIntent().getStringExtra("result");
	if (result != null) {
		// Checking for null first lets an intent without this extra keep the default back button.
		if (result.equals("exit_login")) {
			isShowBack = false;
		}
	}
	isForcedlogoff = getIntent().getBooleanExtra("isForcedlogoff", false);
}

@Override
public void onDestroy() {
	super.onDestroy();
	// Clears every pending message and callback, so a late login reply is not handled after the
	// activity is destroyed.
	handler.removeCallbacksAndMessages(null);
}

/**
 * 系统业务
 */
private UserBill userBill;
private String userName;
private String password;

@SuppressLint("HandlerLeak")
private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		// Every reply first closes the progress dialog that onClick created just before calling
		// login.
		progressDialog.dismiss();
		switch (msg.what) {
		case RESULT_SUCCEED_LOGIN:
			startActivity(MainFragmentActivity.class);
			break;
		case -1:// 无效请求
			StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
			break;
		}
	}
};

/**
 * 当用户名改变时避免密码保持不变造成的bug
 */
TextWatcher watcher = new TextWatcher() {

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Compares the changed text with the name field's content and blanks the password field
		// when they differ, so a cached password is not sent for a different account.
		String accountStr = et_login_name.getText().toString();
		if (!s.equals(accountStr)) {
			et_login_password.setText("");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}
};

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.bt_login_submit: // 登陆按钮提交处理
		userName = et_login_name.getText().toString();
		password = et_login_password.getText().toString();
		// An empty name is rejected before an empty password, so only one hint shows at a time.
		if (userName.equals("")) {
			ToastUtils.show(getApplicationContext(), "请输入用户名");
		} else if (password.equals("")) {
			ToastUtils.show(getApplicationContext(), "请输入用户密码");
		} else {
			progressDialog = new ProgressDialog(this, "正在登录请稍后...");
			userBill.login(handler, getApplicationContext(), userName, password);
		}
		break;
	case R.id.tv_register:
		StartActivityUtils.startActivity(this, RegisterActivity.class);
		break;
	case R.id.tv_find_password:
		userName = et_login_name.getText().toString();
		Intent intent = new Intent();
		// Hands over the typed name, which FindPassword puts into its phone field.
		intent.putExtra(FindPassword.EXTRA_USER_NAME, userName);
		StartActivityUtils.startActivity(this, FindPassword.class, intent);
		break;
	}

}

/**
 * 注册框
 */
private TextView tv_register;
/**
 * 找回密码
 */
private TextView tv_find_password;
/**
 * 提交按钮
 */
private Button bt_login_submit;
/**
 * 用户名输入框
 */
private EditText et_login_name;
/**
 * 密码输入框
 */
private EditText et_login_password;
private CacheManager cacheManager;
private ProgressDialog progressDialog;
private String result;

@Override
protected void buildConvertView() {
	tv_register = (TextView) findViewById(R.id.tv_register);
	tv_find_password = (TextView) findViewById(R.id.tv_find_password);
	bt_login_submit = (Button) findViewById(R.id.bt_login_submit);
	et_login_name = (EditText) findViewById(R.id.et_login_name);
	et_login_password = (EditText) findViewById(R.id.et_login_password);
}

@Override
protected void buildListeners() {
	tv_register.setOnClickListener(this);
	tv_find_password.setOnClickListener(this);
	bt_login_submit.setOnClickListener(this);
	et_login_name.addTextChangedListener(watcher);
}

@Override
protected void buildData() {
	// The name is set before the password. If the watcher is already attached, the name change
	// clears the password first, and the cached password is then filled in.
	if (cacheManager.getUserInfo(getApplicationContext()) != null) {
		et_login_name.setText(cacheManager.getUserInfo(getApplicationContext())
				.getLoginId());
		et_login_password.setText(cacheManager.getUserInfo(getApplicationContext())
				.getPassword());
	}
	if (isForcedlogoff) {
		showForcedlogoffDialog();
	}
}

public void showForcedlogoffDialog() {
	final CustomAlertDialog ad = new CustomAlertDialog(LoginActivity.this);
	ad.setMessage(getApplicationContext().getString(R.string.offline_inform));
	ad.setNegativeButton(R.id.cancel_butt,
			getApplicationContext().getString(R.string.query), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			}, 0);
	// The second call passes View.GONE for submit_butt, so the notice shows a single button that
	// dismisses it.
	ad.setNegativeButton(R.id.submit_butt, "", null, View.GONE);
}
}
