package com.misavan.jiebuy.ui.activitys.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * "Fly to cart" animation: a small image starts at a window position and flies to the cart icon
 * on a transparent layer over the root view. When it lands the layer is removed and the listener
 * is called (typically to refresh the cart badge).
 */
public class CartAnim {
	private AnimationEndListener animationEndListener;

	public CartAnim(AnimationEndListener animationEndListener) {
		this.animationEndListener = animationEndListener;
	}

	/**
	 * @param rootView       the view group the animation layer is added to (e.g. the decor view)
	 * @param cartView       the cart icon the image flies to
	 * @param buyImg         the flying image
	 * @param startLocation  window position (x, y) the image starts from
	 */
	public void setAnim(Activity activity, final ViewGroup rootView, ImageView cartView, final ImageView buyImg,
			int[] startLocation) {
		final FrameLayout animLayout = new FrameLayout(activity);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		int[] rootLocation = new int[2];
		rootView.getLocationInWindow(rootLocation);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = startLocation[0] - rootLocation[0];
		lp.topMargin = startLocation[1] - rootLocation[1];
		animLayout.addView(buyImg, lp);

		int[] endLocation = new int[2];
		cartView.getLocationInWindow(endLocation);
		int endX = endLocation[0] - startLocation[0];
		int endY = endLocation[1] - startLocation[1];

		// Horizontal move at constant speed, vertical move accelerating: the image drops in an arc.
		TranslateAnimation moveX = new TranslateAnimation(0, endX, 0, 0);
		moveX.setInterpolator(new LinearInterpolator());
		moveX.setFillAfter(true);
		TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, endY);
		moveY.setInterpolator(new AccelerateInterpolator());
		moveY.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(moveY);
		set.addAnimation(moveX);
		set.setDuration(800);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				buyImg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				buyImg.setVisibility(View.GONE);
				// Removed after the current drawing pass, not from inside it.
				rootView.post(new Runnable() {
					@Override
					public void run() {
						rootView.removeView(animLayout);
					}
				});
				if (animationEndListener != null) {
					animationEndListener.callback();
				}
			}
		});
		buyImg.startAnimation(set);
	}

	public interface AnimationEndListener {
		public void callback();
	}
}
