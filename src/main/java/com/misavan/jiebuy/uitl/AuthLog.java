/*
 * Logs authentication steps to logcat and keeps a static copy, one "tag: msg" line per call, until
 * clearLogtoCache empties it.
 */
package com.misavan.jiebuy.uitl;

import android.util.Log;

/**
 * 上网认证日志: 写入logcat, 同时缓存本次认证的日志供"当前设备"界面查看
 */
public class AuthLog {

	private static StringBuffer authCache = new StringBuffer();

	public static void d(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
		authCache.append(tag).append(": ").append(msg).append("\n");
	}

	/**
	 * 开始新的认证时清空缓存
	 */
	public static void clearLogtoCache() {
		authCache.setLength(0);
	}

	public static String getAuthCache() {
		return authCache.toString();
	}
}
