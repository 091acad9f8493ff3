package com.misavan.jiebuy.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
