/*
 * Receives the CimWSReturn of CimUploadFile and WSCaller, null on failure.
 */
package com.misavan.jiebuy.data.net.http;

import com.misavan.jiebuy.bl.vo.CimWSReturn;

public interface IWSCimCallback {

	/**
	 * webservice返回的结果
	 * @param wsReturn
	 */
	void callback(CimWSReturn wsReturn);
}
