/*
 * Makes vertical slide animations that last 300 ms, measured against the animated view's own
 * height. hiddenAction moves the view from its place down by one full height, and showAction moves
 * it back from one height below to its place.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class XAnimation {

    /**
     * 隐藏动画
     */
    public static TranslateAnimation hiddenAction() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * 显示动画
     */
    public static TranslateAnimation showAction() {
        TranslateAnimation mShowAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(300);
        return mShowAction;

    }

}
