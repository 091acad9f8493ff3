/*
 * Receives the WSReturn of WsCallerGet, WsCallerPost and XJUploadFile, null when a request fails.
 */
package com.misavan.jiebuy.data.net.http;

import com.misavan.jiebuy.bl.vo.WSReturn;

public interface IWSCallback {

	/**
	 * webservice返回的结果
	 * @param wsReturn
	 */
	void callback(WSReturn wsReturn);
}
