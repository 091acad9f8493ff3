/*
 * Thin wrappers around Activity.startActivity.
 */
package com.misavan.jiebuy.uitl;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动界面; 参数由调用方放入intent, 原样带给目标界面
 */
public class StartActivityUtils {

	public static void startActivity(Activity activity, Class<?> cls) {
		startActivity(activity, cls, new Intent());
	}

	/**
	 * setClass replaces any component already set on the passed intent, so its extras go to cls.
	 */
	public static void startActivity(Activity activity, Class<?> cls, Intent intent) {
		intent.setClass(activity, cls);
		activity.startActivity(intent);
	}

	/**
	 * Starts the intent as given, without setting a target class.
	 */
	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
