package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.content.Context;

/**
 * Loading dialog with a turning image and a message: ProgressDialog under the name the order-take
 * and change-phone screens use. It is shown as soon as it is built; the caller closes it with
 * dismiss().
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, String msg) {
		super(context, msg);
	}
}
