package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;

/**
 * Loading dialog with a turning image and a message. Like ProgressDialog it is shown as soon as
 * it is built; the caller closes it with dismiss(). Outside taps do not close it, the back key
 * does.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		this(context, null);
	}

	public LoadingDialog(Context context, String msg) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.progressdialog);
		setCanceledOnTouchOutside(false);
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		TextView id_tv_loadingmsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// For a null or empty msg, the layout's own text stays.
		if (msg != null && !msg.equals("")) {
			id_tv_loadingmsg.setText(msg);
		}
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading));
		show();
	}
}
