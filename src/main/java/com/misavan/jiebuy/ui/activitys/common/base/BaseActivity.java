/*
 * Base for plain screens that also serves as their click listener. The two-argument onCreate hides
 * the window title, sets the layout, runs init and builds the title bar. It then calls
 * buildConvertView, buildListeners and buildData in that order. The title arrow goes through
 * backActivity, which gives subclasses a hook before finish. A receiver registered in onStart
 * finishes the screen when the shared finish action is broadcast, and the startActivity helpers
 * fill in the target class.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * activity基类
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, IErrorCode {

	protected String title = "";
	protected TextView tv_title;
	protected boolean isShowBack = true;
	protected boolean isShowTitle = true;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.this.finish();
		};
	};

	/**
	 * @title 初始化
	 */
	protected void init() {
	}

	/**
	 * @title 界面组件初始化
	 */
	protected abstract void buildConvertView();

	/**
	 * @title 各种监听器
	 */
	protected abstract void buildListeners();

	/**
	 * @title 数据初始化
	 */
	protected abstract void buildData();

	/**
	 * @title 生命周期
	 */
	protected void onCreate(Bundle savedInstanceState, int resLayout) {
		super.onCreate(savedInstanceState);
		// 去掉程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// This must come after the window feature request, because Android rejects feature
		// requests once content is set. init runs next so subclasses can set title and both flags
		// before they are read.
		setContentView(resLayout);
		init();

		if (isShowTitle) {
			tv_title = (TextView) findViewById(R.id.tv_title);
			// An empty title leaves whatever text the layout already defines.
			if (!StringUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
		}
		if (isShowBack) {
			Drawable backDr = getResources().getDrawable(R.drawable.nav_arrow);
			backDr.setBounds(0, 0, backDr.getMinimumWidth(), backDr.getMinimumHeight());
			// With isShowBack set but isShowTitle cleared, the drawable is loaded but never
			// attached, since tv_title was never looked up.
			if (isShowTitle) {
				tv_title.setCompoundDrawables(backDr, null, null, null);
				tv_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backActivity();
					}
				});
			}
		}

		buildConvertView();
		buildListeners();
		buildData();
	}

	/**
	 * The backActivityBeAction hook runs first, so subclasses can act before the screen closes.
	 */
	protected void backActivity() {
		backActivityBeAction();
		finish();
	}

	protected void backActivityBeAction() {

	}

	protected void startActivity(Class<?> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	protected void startActivity(Class<?> clazz, Intent intent) {
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	protected void startActivityForResult(Class<?> clazz, Intent intent, int code) {
		intent.setClass(this, clazz);
		startActivityForResult(intent, code);
	}

	private boolean finishReceiverRegistered = false;

	@Override
	protected void onStart() {
		// This guards against registering twice, since onStart repeats each time the screen comes
		// back into view.
		if (!finishReceiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.misavan.xjwifi.finish");
			registerReceiver(broadcastReceiver, intentFilter);
			finishReceiverRegistered = true;
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen that finishes in onCreate is destroyed without onStart having registered it.
		if (finishReceiverRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
	}
}
