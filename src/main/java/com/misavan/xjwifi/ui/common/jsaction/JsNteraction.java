package com.misavan.xjwifi.ui.common.jsaction;

/**
 * Single entry point taking a JSON string; its format is left to each implementation.
 */
public interface JsNteraction {
    public void exec(String json);
}
