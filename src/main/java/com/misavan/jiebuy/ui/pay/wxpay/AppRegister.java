/*
 * Broadcast receiver that, for any intent it receives, creates a WeChat API handle and registers
 * the app under Constants.APP_ID.
 */
package com.misavan.jiebuy.ui.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);


		api.registerApp(Constants.APP_ID);
	}


}
