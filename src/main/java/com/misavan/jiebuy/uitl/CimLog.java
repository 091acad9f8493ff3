/*
 * Writes debug lines to logcat, printing a null message as "null".
 */
package com.misavan.jiebuy.uitl;

import android.util.Log;

/**
 * 即时通讯日志
 */
public class CimLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}
}
