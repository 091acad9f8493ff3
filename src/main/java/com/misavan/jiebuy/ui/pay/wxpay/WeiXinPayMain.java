/*
 * Places an app payment order with WeChat Pay and hands it to the WeChat client. initPrepay checks
 * that the client is installed, then on a pool thread posts a signed XML order and pulls prepay_id
 * from the reply. From that it builds a second signed PayReq and sends it through the IWXAPI given
 * to the constructor. Both signatures come from sign, which needs a SortedMap so keys join in
 * ascending order. Failures are only logged, and the caller receives no result from this class.
 */
package com.misavan.jiebuy.ui.pay.wxpay;

import com.misavan.jiebuy.config.IConfig;
import com.misavan.jiebuy.uitl.CimLog;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信支付：统一下单取得prepay_id，再调起微信客户端支付。
 * 支付结果由微信回调 WXPayEntryActivity，以广播 com.misavan.xjwifi.payweixin 送回界面。
 * Without WeChat installed nothing is sent and the order stays unpaid.
 */
public class WeiXinPayMain {

	private static final String TAG = "WeiXinPayMain";
	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	private IWXAPI msgApi;

	public WeiXinPayMain(IWXAPI msgApi) {
		this.msgApi = msgApi;
		// registerApp runs once here, before any sendReq made by initPrepay.
		msgApi.registerApp(Constants.APP_ID);
	}

	/**
	 * @param body
	 *            商品描述
	 * @param totalFee
	 *            金额(分)
	 * @param outTradeNo
	 *            商户订单号
	 */
	public void initPrepay(final String body, final String totalFee, final String outTradeNo) {
		// Checked on the calling thread, so without the client no network request is made.
		if (!msgApi.isWXAppInstalled()) {
			CimLog.d(TAG, "微信未安装，不发起支付");
			return;
		}
		// The HTTP order and sendReq both run on a pool thread, so initPrepay returns at once.
		ThreadPoolUtils.submit(new Runnable() {
			@Override
			public void run() {
				String prepayId = getPrepayId(body, totalFee, outTradeNo);
				// A null id means the request failed or the reply had no prepay_id.
				if (prepayId == null) {
					CimLog.d(TAG, "统一下单失败 " + outTradeNo);
					return;
				}
				PayReq req = new PayReq();
				req.appId = Constants.APP_ID;
				req.partnerId = Constants.MCH_ID;
				req.prepayId = prepayId;
				req.packageValue = "Sign=WXPay";
				req.nonceStr = nonceStr();
				// Seconds since the epoch, from the millisecond clock.
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				// The client request is signed over these six lowercase keys, which differ from
				// the field names of the order request.
				SortedMap<String, String> signParams = new TreeMap<String, String>();
				signParams.put("appid", req.appId);
				signParams.put("noncestr", req.nonceStr);
				signParams.put("package", req.packageValue);
				signParams.put("partnerid", req.partnerId);
				signParams.put("prepayid", req.prepayId);
				signParams.put("timestamp", req.timeStamp);
				// Signed only after every other field is set, since the signature covers their
				// values.
				req.sign = sign(signParams);
				msgApi.sendReq(req);
			}
		});
	}

	/**
	 * 统一下单，返回prepay_id，失败返回null
	 */
	private String getPrepayId(String body, String totalFee, String outTradeNo) {
		// TreeMap keeps keys sorted, which sign relies on and which also fixes the XML element
		// order.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("appid", Constants.APP_ID);
		params.put("mch_id", Constants.MCH_ID);
		params.put("nonce_str", nonceStr());
		params.put("body", body);
		params.put("out_trade_no", outTradeNo);
		params.put("total_fee", totalFee);
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("notify_url", IConfig.weixing_pay_notify_url);
		params.put("trade_type", "APP");
		// Computed before the sign key is added, so the signature covers every other field but not
		// itself.
		params.put("sign", sign(params));
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each value is wrapped in CDATA so characters such as < or & in body travel as text.
			xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue()).append("]]></")
					.append(entry.getKey()).append('>');
		}
		xml.append("</xml>");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(UNIFIED_ORDER_URL).openConnection();
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			OutputStream out = connection.getOutputStream();
			out.write(xml.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			// Accepts the value with or without CDATA and captures up to the next < or ]; for
			// example, <prepay_id><![CDATA[wx123]]> yields wx123.
			Matcher matcher = Pattern.compile("<prepay_id>(?:<!\\[CDATA\\[)?([^<\\]]+)").matcher(bytes.toString("UTF-8"));
			return matcher.find() ? matcher.group(1) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 签名：参数按名排序拼成 k=v&...&key=API密钥 后取MD5(大写)
	 */
	private String sign(SortedMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Example: {a=1, b=2} becomes a=1&b=2& followed by key= and the API key.
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sb.append("key=").append(Constants.API_KEY);
		return MD5.toMD5(sb.toString());
	}

	private String nonceStr() {
		// 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
