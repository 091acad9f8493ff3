// Stand-in for the old WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI (the members the app
// calls). sendReq takes requests of both SDK generations (openapi.* and modelmsg.*).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
