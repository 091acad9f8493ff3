/*
 * Wraps an AlertDialog as a loading indicator that outside taps cannot close. The constructor
 * shows it, puts customprogressdialog in its window and starts the retateleft_chat animation on
 * the image. Callers keep the instance and call stopProgressDialog when loading ends.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;

/**  
 * @ClassName: CustomProgressDialog
 * @Description: 自定义Dialog
 */
public class CustomProgressDialog {
	AnimationDrawable animationDrawable;
	AlertDialog ad;
	Window window;
	Animation animation;

	public CustomProgressDialog(Context context) {
		this(context, 0);
	}

	/**
	 * A nonzero image becomes the spinner's background and hides the loading message; 0 keeps the
	 * layout's default image and text.
	 */
	public CustomProgressDialog(Context context, int image) {
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.customprogressdialog);
		ImageView imageView = (ImageView) window.findViewById(R.id.loadingImageView);
		if(image!=0){
			imageView.setBackgroundResource(image);
			((TextView) window.findViewById(R.id.id_tv_loadingmsg)).setVisibility(View.GONE);
		}
		animation = AnimationUtils.loadAnimation(context,
				R.anim.retateleft_chat);
		imageView.startAnimation(animation);
	}

	/***
	 * 关闭提示框
	 */
	public void stopProgressDialog() {
		ad.dismiss();
	}

}
