/*
 * Places orders two ways: createOrder posts a signed form itself and parses the new order id from
 * the reply, while submitOrder hands signed arguments to OrderCall. Each call reads the clock once
 * and uses that one value for both the time field and getSign.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.BaseBill;
import com.misavan.jiebuy.bl.call.OrderCall;
import com.misavan.jiebuy.bl.request.OrderRequest;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;

import java.util.HashMap;
import java.util.Map;

/**
 * 取单下单：按请求创建订单，或提交商品列表生成订单。
 * Both answer through XListeners.CreateOrderListener with the new order id (0 on failure).
 */
public class OrderService extends BaseBill {

	private OrderCall orderCall = new OrderCall();

	/**
	 * 创建订单，成功后订单id写回request
	 */
	public void createOrder(Context context, final OrderRequest request,
			final XListeners.CreateOrderListener listener) {
		long time = System.currentTimeMillis();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userId", request.getUserId());
		data.put("time", time);
		data.put("sign", getSign(context, time));
		data.put("type", request.getType());
		data.put("source", request.getSource());
		data.put("cashCoupon", request.getCashCoupon());
		// A null extra is left out of the form.
		data.put("products", request.getExtra());
		WsCallerPost.call("http://shop-api.example:86/api/order/create.json", data, new IWSCallback() {

			@Override
			public void callback(WSReturn ret) {
				// The network-error values are the defaults, and they are what the listener gets
				// when ret is null.
				int code = NETWORK_ERROR_CODE;
				String msg = NETWORK_ERROR_MSG;
				long orderId = 0;
				if (ret != null) {
					code = ret.code;
					msg = ret.errMsg;
					// A nonzero code passes through with the server's errMsg and an orderId of 0.
					if (code == 0) {
						try {
							orderId = ret.rootObject.getJSONObject("result").getLong("orderId");
							request.setOrderId(orderId);
						} catch (Exception e) {
							e.printStackTrace();
							// A reply that reports success but lacks result.orderId becomes a
							// server error, and orderId stays 0.
							code = SERVER_ERROR_CODE;
							msg = SERVER_ERROR_MSG;
						}
					}
				}
				// The listener is called exactly once for each reply, after whichever branch above
				// ran.
				listener.callback(code, msg, orderId);
			}
		});
	}

	/**
	 * 提交商品（json数组）生成订单
	 */
	public void submitOrder(Context context, long userId, long shopId, String products, int type,
			XListeners.CreateOrderListener listener) {
		// The sign and the request share one timestamp.
		long time = System.currentTimeMillis();
		orderCall.createOrder(userId, shopId, getSign(context, time), products, time, type, listener);
	}
}
