/*
 * Wraps Android Log at debug, verbose, error and info levels behind one static switch; when it is
 * off, each call is dropped.
 */
package com.ixlatec.demo.util;

import android.util.Log;

public class LogUtil {

	/**
	 * On by default; setOpenDebug changes it for every caller in the process.
	 */
	private static boolean isOpenDebug = true;

	/**
	 * 打印调试信息
	 */
	public static void logD(String TAG, String message) {
		if (isOpenDebug) {
			Log.d(TAG, message);
		}
	}

	/**
	 * 打印详细信息
	 */
	public static void logV(String TAG, String message) {
		if (isOpenDebug) {
			Log.v(TAG, message);
		}
	}

	/**
	 * 打印错误信息
	 */
	public static void logE(String TAG, String message) {
		if (isOpenDebug) {
			Log.e(TAG, message);
		}
	}

	/**
	 * 打印消息
	 */
	public static void log(String TAG, String message) {
		if (isOpenDebug) {
			Log.i(TAG, message);
		}
	}

	/**
	 * 是否打开调试
	 */
	public static boolean isOpenDebug() {
		return isOpenDebug;
	}

	/**
	 * 设置调试打开
	 */
	public static void setOpenDebug(boolean isOpenDebug) {

		LogUtil.isOpenDebug = isOpenDebug;
	}
}
