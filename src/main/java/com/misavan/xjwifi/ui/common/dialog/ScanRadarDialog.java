/*
 * Shows an AlertDialog that outside taps cannot close, holding radar_scan_dialog. The scanradar
 * animation starts on loadingImageView2 as soon as the object is built, and stopProgressDialog
 * dismisses it.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.misavan.xjwifi.R;

/**  
 * @ClassName: ScanRadarDialog
 * @Description: 自定义Dialog
 */
public class ScanRadarDialog {
	AnimationDrawable animationDrawable;
	AlertDialog ad;
	Window window;
	Animation animation;

	public ScanRadarDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		// show() comes before window.setContentView so the dialog's own layout setup does not
		// replace this custom content.
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.radar_scan_dialog);
		ImageView imageView = (ImageView) window.findViewById(R.id.loadingImageView2);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.scanradar);
		imageView.startAnimation(animation);
	}

	/***
	 * 关闭提示框
	 */
	public void stopProgressDialog() {
		ad.dismiss();
	}

}
