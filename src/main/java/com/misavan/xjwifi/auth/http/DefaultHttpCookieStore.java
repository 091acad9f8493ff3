/*
 * Holds one process-wide CookieStore in a static field, so cookies saved after one request can be
 * reused by later requests.
 */
package com.misavan.xjwifi.auth.http;

import org.apache.http.client.CookieStore;

/**客户端 cookie管理
 * <p>Title: DefaultHttpCookieStore.java</p> 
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
