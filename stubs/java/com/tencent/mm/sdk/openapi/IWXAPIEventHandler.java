// Stand-in for the old WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
