/*
 * Debug-logs a message under the given tag, writing "null" when the message is null.
 */
package com.misavan.jiebuy.uitl;

import android.util.Log;

/**
 * socket收发日志
 */
public class SocketLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}
}
