// Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.BaseResp.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;
}
