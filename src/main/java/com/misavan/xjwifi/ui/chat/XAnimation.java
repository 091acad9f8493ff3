/*
 * Builds two 300 ms vertical slides measured in the view's own height: hiddenAction moves a view
 * from its place down by one full height, and showAction moves it from one height below back into
 * place.
 */
package com.misavan.xjwifi.ui.chat;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class XAnimation {


	// 消失
	public static TranslateAnimation hiddenAction() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(300);
		return mHiddenAction;
	}

	// 显示
	public static TranslateAnimation showAction() {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300);
		return mShowAction;
	}
}
