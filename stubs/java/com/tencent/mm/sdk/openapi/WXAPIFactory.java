// Stand-in for the old WeChat SDK (libammsdk) class com.tencent.mm.sdk.openapi.WXAPIFactory. No
// WeChat app is installed here: the API registers, but reports WeChat missing and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return createWXAPI(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only WeChat sends the intents this reads; without it there is nothing to hand on.
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// No WeChat to take the request.
				return false;
			}
		};
	}
}
