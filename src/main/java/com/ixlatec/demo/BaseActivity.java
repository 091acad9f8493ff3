/*
 * Base activity that leaves view and event setup to subclasses and gives them a one-line short
 * toast.
 */
package com.ixlatec.demo;

import android.app.Activity;
import android.widget.Toast;

/**
 * 页面基类。onCreate 不调用 initViews/initEvents，由子类在 setContentView 之后自行调用。
 */
public abstract class BaseActivity extends Activity {

	/** 初始化控件 */
	protected abstract void initViews();

	/** 初始化事件 */
	protected abstract void initEvents();

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
