/*
 * Fetches a page of the user's coupons and hands the parsed CardInfo list to a listener. It
 * follows the same pattern as the other call classes: a default network code, pass-through of the
 * server's code and message, and parsing only on code 0.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.CardInfoParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardCall extends BaseCall {

	/**
	 * 获取用户代金券/优惠券
	 */
	public void getCouponList(int start, int limit,
			final XListeners.GetCardList getShopcardList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// Unlike the address calls, no userId, time or sign is sent; only the paging values.
		wsParam.put("start", start);
		wsParam.put("limit", limit);

		WsCallerPost.call("http://api.shop.example:86/api/coupon/query_list.json", wsParam, new IWSCallback() {
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<CardInfo> cardInfos = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {// 成功,进一步处理数据
						try {
							cardInfos = CardInfoParse
									.parseCoupon(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							// A parse exception turns the result into SERVER_ERROR_CODE with a
							// null list.
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				getShopcardList.callback(code, msg, cardInfos);
			}
		});

	}
}
