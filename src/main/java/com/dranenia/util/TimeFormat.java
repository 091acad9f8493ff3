/*
 * Formats a millisecond timestamp as date-time or date-only text in the device's default time zone
 * and locale.
 */
package com.dranenia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {

	/** 毫秒转为 yyyy-MM-dd HH:mm:ss */
	public static String millisecondToDate(long millisecond) {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millisecond));
	}

	/** 毫秒转为 yyyy-MM-dd */
	public static String millisecondToYMDDate(long millisecond) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millisecond));
	}
}
