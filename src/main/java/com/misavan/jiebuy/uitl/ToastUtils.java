/*
 * Shows a short toast from either a text string or a string resource id. The int overload resolves
 * the resource.
 */
package com.misavan.jiebuy.uitl;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
