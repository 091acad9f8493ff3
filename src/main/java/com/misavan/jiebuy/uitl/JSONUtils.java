/*
 * Reads typed values from an org.json JSONObject without throwing. Each getter first asks hasValue
 * whether the object, the key and a non-null stored value are all present, then calls the matching
 * JSONObject getter inside a try block. A missing key, a JSON null or a value that cannot be
 * converted all give back the caller's default. Callers therefore need no null checks or exception
 * handling of their own.
 */
package com.misavan.jiebuy.uitl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON取值工具: 对象为null、key不存在、值为null或类型不符时返回传入的默认值
 */
public class JSONUtils {

	/**
	 * isNull is true both when the key is absent and when it maps to JSON null, so this one check
	 * covers both cases before any getter runs.
	 */
	private static boolean hasValue(JSONObject jsonObject, String key) {
		return jsonObject != null && key != null && !jsonObject.isNull(key);
	}

	public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
		if (!hasValue(jsonObject, key)) {
			return defaultValue;
		}
		// A present value that getInt cannot convert, such as a word of text, makes it throw, and
		// the catch turns that into the default.
		try {
			return jsonObject.getInt(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
		if (!hasValue(jsonObject, key)) {
			return defaultValue;
		}
		try {
			return jsonObject.getLong(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double getDouble(JSONObject jsonObject, String key, double defaultValue) {
		if (!hasValue(jsonObject, key)) {
			return defaultValue;
		}
		try {
			return jsonObject.getDouble(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
		if (!hasValue(jsonObject, key)) {
			return defaultValue;
		}
		try {
			return jsonObject.getBoolean(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getString(JSONObject jsonObject, String key, String defaultValue) {
		if (!hasValue(jsonObject, key)) {
			return defaultValue;
		}
		try {
			return jsonObject.getString(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
		if (!hasValue(jsonObject, key)) {
			return defaultValue;
		}
		try {
			return jsonObject.getJSONObject(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The result is all or nothing. If the key does not hold an array, or any element cannot be
	 * read as a string, the whole default comes back, never a partly filled array.
	 */
	public static String[] getStringArray(JSONObject jsonObject, String key, String[] defaultValue) {
		if (!hasValue(jsonObject, key)) {
			return defaultValue;
		}
		try {
			JSONArray array = jsonObject.getJSONArray(key);
			String[] values = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				values[i] = array.getString(i);
			}
			return values;
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
