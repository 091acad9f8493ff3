/*
 * Converts strings to numbers without throwing. Each parser trims first, so " 42 " gives 42. A
 * null string fails inside trim and lands in the same catch as malformed text, so it also gets the
 * default.
 */
package com.misavan.jiebuy.uitl;

/**
 * 数字转换: 解析失败时返回默认值(未给出时为0), 不抛异常
 */
public class NumberUtil {

	/**
	 * Null becomes the empty string; any other value is returned as it is.
	 */
	public static String parseString(String str) {
		return str == null ? "" : str;
	}

	public static int parseInt(String str) {
		return parseInt(str, 0);
	}

	public static int parseInt(String str, int defaultValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseLong(String str) {
		return parseLong(str, 0L);
	}

	public static long parseLong(String str, long defaultValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double parseDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 金额显示: 整数不带小数(100), 否则保留两位(12.50)
	 */
	public static String parseDecimalFormat(double num) {
		return DecimalUtil.decimalTwo(num);
	}
}
