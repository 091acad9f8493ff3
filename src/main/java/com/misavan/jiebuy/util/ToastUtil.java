/*
 * Short-toast helpers. show and showToast do the same thing, and isEmpty only forwards to
 * StringUtils.isEmpty.
 */
package com.misavan.jiebuy.util;

import android.content.Context;
import android.widget.Toast;

import com.misavan.jiebuy.uitl.StringUtils;

public class ToastUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
