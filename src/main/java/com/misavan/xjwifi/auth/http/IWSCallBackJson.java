/*
 * Receives the result of an asynchronous PoWSCaller request, or null when it fails.
 */
package com.misavan.xjwifi.auth.http;

import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

/**
 * <p>Title: IWSCallBackJson.java</p> 
 */
public interface IWSCallBackJson {
	public void callback(CimWSReturnJson json);
}
