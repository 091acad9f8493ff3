/*
 * Holds one process-wide CookieStore in a static field, null until setCookieStore is called. The
 * public field and the two accessors read and write the same value.
 */
package com.misavan.xjwifi.net.http;

import org.apache.http.client.CookieStore;

/**
 * 请求头信息保存
 */
public class DefaultHttpCookieStore {
    public static CookieStore cookieStore;

    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    public static void setCookieStore(CookieStore cookieStore) {
        DefaultHttpCookieStore.cookieStore = cookieStore;
    }
}
