package com.misavan.jiebuy.ui.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 支付宝支付入口。结果码：0 支付成功，1 用户取消，其他为失败。
 * This build carries no Alipay SDK and no Alipay client can be called, so every payment ends
 * unpaid: the listener gets PAY_FAILED, on the main thread as an SDK result would arrive.
 */
public class AlipayMain {

	public static final int PAY_SUCCEED = 0;
	public static final int PAY_CANCEL = 1;
	public static final int PAY_FAILED = 2;

	private PayResultListener payResultListener;

	public AlipayMain(PayResultListener payResultListener) {
		this.payResultListener = payResultListener;
	}

	/**
	 * @param activity
	 *            发起支付的界面
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品详情
	 * @param price
	 *            金额(元)
	 * @param orderId
	 *            商户订单号
	 */
	public void pay(Activity activity, String subject, String body, String price, String orderId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (payResultListener != null) {
					payResultListener.payResultCallback(PAY_FAILED);
				}
			}
		});
	}

	public interface PayResultListener {
		void payResultCallback(int resultCode);
	}
}
