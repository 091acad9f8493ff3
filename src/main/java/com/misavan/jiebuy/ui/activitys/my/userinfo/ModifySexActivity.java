/*
 * Shows the cached user's sex as a checked radio button and saves a new choice as soon as the user
 * makes it. onCheckedChanged sends the sex code and the current signature through UserBill.update,
 * with handler as the reply target. handleMessage then dismisses the progress dialog, toasts the
 * reply and, on success, leaves the screen. The preset check in buildConvertView relies on
 * buildListeners attaching the listener only afterwards.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 修改性别：选中即保存，成功后返回RESULT_OK
 */
public class ModifySexActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup rg_sex;
	private CacheManager cacheManager;
	private UserBill userBill = new UserBill();
	private ProgressDialog progressDialog;

	/**
	 * UserBill.update answers 0 when saved (the cached user already holds the new sex) or -1
	 * with its message.
	 */
	private Handler handler = new Handler() {
		// Every reply, success or failure, closes the progress dialog and is toasted. Only what 0
		// leaves the screen, so after a failure the user stays and can pick again.
		@Override
		public void handleMessage(Message msg) {
			stopMyProgressDialog();
			StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
			if (msg.what == 0) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.modify_mine_sex);
	}

	@Override
	protected void init() {
		super.init();
		title = getResources().getString(R.string.sex);
		// Created in init because both buildConvertView and onCheckedChanged read the cached user
		// through it.
		cacheManager = new CacheManager(getApplicationContext());
	}

	@Override
	protected void buildConvertView() {
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		// 选中当前性别（在设置监听之前，不会触发保存）
		UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
		// A sex code that matches neither constant leaves both buttons unchecked.
		if (SEX_MALE.equals(userInfo.getSexCode())) {
			((RadioButton) findViewById(R.id.rb_sex_male)).setChecked(true);
		} else if (SEX_FEMALE.equals(userInfo.getSexCode())) {
			((RadioButton) findViewById(R.id.rb_sex_female)).setChecked(true);
		}
	}

	@Override
	protected void buildListeners() {
		rg_sex.setOnCheckedChangeListener(this);
	}

	@Override
	protected void buildData() {
	}

	/**
	 * Any checked id other than the female button is saved as the male code.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 10001男 10002女
		String sexCode = checkedId == R.id.rb_sex_female ? SEX_FEMALE : SEX_MALE;
		// The signature must not be null, so the current one is sent again.
		String signature = cacheManager.getUserInfo(getApplicationContext()).getSignature();
		// The dialog is created before the request so that handler has one to dismiss.
		progressDialog = new ProgressDialog(this);
		userBill.update(handler, getApplicationContext(), INIT_NODATA_NULL, sexCode,
				signature == null ? "" : signature, 0L, 0L);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The method is null-safe and clears the field, so a second call does nothing.
	 */
	private void stopMyProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
