/*
 * Activity the WeChat SDK starts to deliver a payment result: a fresh launch and a relaunch both
 * pass their intent to the IWXAPI, which calls onResp on this class when it recognizes the intent,
 * and the screen closes after a result or an unrecognized intent.
 */
package com.misavan.xjwifi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misavan.jiebuy.ui.pay.wxpay.Constants;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把errCode(0成功 -2取消 其他失败)以广播 com.misavan.xjwifi.payweixin 发给支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object must exist before handleIntent runs, since that method dereferences it.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent when the activity is reused.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * An intent WeChat did not send carries no result: nothing is broadcast.
	 */
	private void handleIntent(Intent intent) {
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("com.misavan.xjwifi.payweixin");
		intent.putExtra("errCode", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
