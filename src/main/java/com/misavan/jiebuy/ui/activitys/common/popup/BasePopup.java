package com.misavan.jiebuy.ui.activitys.common.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * Full-width popup built from the subclass's getView(), which runs inside this constructor:
 * context is set before it, the subclass's own fields are not. showPopupWindow drops it below
 * the anchor and plays loadAnim() on getStartAnimViewGroup().
 */
public abstract class BasePopup implements PopupPage {
	protected Activity context;
	protected PopupWindow popupWindow;
	private View popupView;

	public BasePopup(Activity context) {
		this.context = context;
		popupView = getView();
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		// A background lets the back key and outside touches close the window.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public abstract View getStartAnimViewGroup();

	public abstract Animation loadAnim();

	public Context getContext() {
		return context;
	}

	public void showPopupWindow(View anchor) {
		popupWindow.showAsDropDown(anchor);
		View animView = getStartAnimViewGroup();
		Animation animation = loadAnim();
		if (animView != null && animation != null) {
			animView.startAnimation(animation);
		}
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * A click on the given view closes the popup; a null view is ignored.
	 */
	public void setCancelPopupListener(View view) {
		if (view == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Slides the content in from fromYDelta pixels above (negative) or below its place.
	 */
	public Animation getTranslateAnimation(int durationMillis, int fromYDelta) {
		Animation animation = new TranslateAnimation(0, 0, fromYDelta, 0);
		animation.setDuration(durationMillis);
		return animation;
	}
}
