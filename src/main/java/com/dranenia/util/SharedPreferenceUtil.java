/*
 * Writes a map of settings into one named private preferences file and saves them all with a
 * single synchronous commit.
 */
package com.dranenia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferenceUtil {

	/**
	 * 将配置保存到名为 name 的 SharedPreferences 中。Integer、Boolean 按原类型保存，其余按字符串保存（null 保存为 null）。
	 */
	public static void saveConfig(Map<String, Object> params, String name, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else {
				// Any other type, such as a Long or Float, is stored as its toString text, so 5L
				// can only be read back through getString, as "5".
				editor.putString(entry.getKey(), value == null ? null : value.toString());
			}
		}
		editor.commit();
	}
}
