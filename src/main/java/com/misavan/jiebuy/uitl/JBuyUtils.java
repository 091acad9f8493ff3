/*
 * Reads the foreground activity's class name and triggers device vibration.
 */
package com.misavan.jiebuy.uitl;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Vibrator;

import java.util.List;

public class JBuyUtils {

	/**
	 * 前台任务栈顶Activity的类名, 取不到时为""
	 */
	@SuppressWarnings("deprecation")
	public static String getRunningTasksClassName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the top task only; from Android 5 the system returns just the caller's own
		// tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return "";
	}

	/**
	 * 震动一次
	 */
	public static void vibrator(Context context) {
		vibrator(context, false);
	}

	/**
	 * @param isShake true: 摇一摇, 连续震动两下; false: 震动一次
	 */
	public static void vibrator(Context context, boolean isShake) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			return;
		}
		if (isShake) {
			// Waits 100 ms, vibrates 300, waits 100, vibrates 300; repeat -1 plays the pattern
			// once.
			vibrator.vibrate(new long[] { 100, 300, 100, 300 }, -1);
		} else {
			// A single 300 ms pulse.
			vibrator.vibrate(300);
		}
	}
}
