/*
 * Declares the single method that page script can call on the bridge object.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.webkit.JavascriptInterface;

/**
 * 给Js提供的方法
 */
public interface JsNteraction {
    @JavascriptInterface
    public void exec(String content);
}
