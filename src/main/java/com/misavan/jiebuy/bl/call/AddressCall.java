/*
 * Wraps the delivery-address endpoints of the shop web API; results reach the caller only through
 * the supplied listener, never as return values. Each method puts its arguments into a HashMap and
 * posts it with WsCallerPost.call to a fixed URL. Each IWSCallback starts from NETWORK_ERROR_CODE
 * and a fixed default message, and takes the server's code and errMsg when a WSReturn arrives. The
 * two query methods also parse rootObject on code 0, switching to SERVER_ERROR_CODE if parsing
 * throws. The userId, time and sign values are forwarded unchanged; this class does not compute
 * the signature.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.AddressParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NETWORK_ERROR_CODE and SERVER_ERROR_CODE are used unqualified because BaseCall implements
 * IErrorCode.
 */
public class AddressCall extends BaseCall {
	/**
	 * 添加地址
	 */
	public void addAddress(long userId, long time, String sign,
			String cityabCode, String addrStreet, String addrPostcode,
			String addrConsignee, String addrAreaCode, String addrTelephone,
			String addrExtension, String addrMobile,
			final XListeners.BaseListener baseListener) {
		// Every field is put into the map even when its value is null, since a HashMap accepts
		// null values.
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("cityabCode", cityabCode);
		wsParam.put("addrStreet", addrStreet);
		wsParam.put("addrPostcode", addrPostcode);
		wsParam.put("addrConsignee", addrConsignee);
		wsParam.put("addrAreaCode", addrAreaCode);
		wsParam.put("addrTelephone", addrTelephone);
		wsParam.put("addrExtension", addrExtension);
		wsParam.put("addrMobile", addrMobile);

		WsCallerPost.call("http://api.shop.example:86/api/deliveryaddr/adddeliveryaddr.json", wsParam, new IWSCallback() {
			public void callback(WSReturn wsReturn) {
				// If wsReturn is null these defaults stand, so the listener is called in both
				// cases, either with the server result or with the fixed fallback.
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				if (wsReturn != null) {
					code = wsReturn.code;
					// A non-zero server code is passed through unchanged; this call parses no
					// data.
					msg = wsReturn.errMsg;
				}
				baseListener.callback(code, msg);
			}
		});
	}

	/**
	 * 添加默认地址
	 */
	public void addDefaultAddress(long userId, long time, String sign,
			long addrId, final XListeners.BaseListener baseListener) {
		// Only the credentials and the target addrId are sent.
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("addrId", addrId);

		WsCallerPost.call("http://api.shop.example:86/api/deliveryaddr/updatetodefault.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseListener.callback(code, msg);
					}
				});
	}

	/**
	 * 删除地址
	 */
	public void deleteAddress(long userId, long time, String sign,
			long addrId, final XListeners.BaseListener baseListener) {
		// Same request shape as addDefaultAddress; only the endpoint differs.
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("addrId", addrId);

		WsCallerPost.call("http://api.shop.example:86/api/deliveryaddr/removedeliveryaddr.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseListener.callback(code, msg);
					}
				});
	}

	/**
	 * 查询地址
	 */
	public void queryAddr(long userId, long time, String sign, int start,
			long addrId, final XListeners.GetAddrListener getAddr) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// -1 marks an absent user: userId is then left out of the request rather than sent as -1.
		if (userId != -1) {
			wsParam.put("userId", userId);
		}
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("addrId", addrId);

		WsCallerPost.call("http://api.shop.example:86/api/deliveryaddr/querydeliveryaddr.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						AddressInfo addrInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							// Parsing runs only on code 0; for any other code addrInfos stays null
							// and the server's code and errMsg reach the listener.
							if (code == 0) {// 成功,进一步处理数据
								try {
									addrInfos = AddressParse
											.parseAddress(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									// The exception is thrown before addrInfos is assigned, so the
									// listener gets SERVER_ERROR_CODE with null data rather than a
									// partial result.
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						getAddr.callback(code, msg, addrInfos);
					}
				});
	}

	/**
	 * 获取用户地址
	 */
	public void getAddrList(long userId, long time, String sign, int start,
			int limit, final XListeners.GetAddrListListener getAddrList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// Same -1 rule for userId as in queryAddr.
		if (userId != -1) {
			wsParam.put("userId", userId);
		}
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		// start and limit are forwarded as given, with no range check.
		wsParam.put("start", start);
		wsParam.put("limit", limit);

		WsCallerPost.call("http://api.shop.example:86/api/deliveryaddr/query_deliveryaddr_list.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<AddressInfo> addrInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if (code == 0) {// 成功,进一步处理数据
								try {
									addrInfos = AddressParse
											.parseAddressList(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						// addrInfos is non-null only when the code was 0 and parseAddressList
						// returned without throwing.
						getAddrList.callback(code, msg, addrInfos);
					}
				});
	}

	/**
	 * 更新地址
	 */

	public void updateAddr(long userId, long time, String sign, long addrId,
			String cityabCode, String addrStreet, String addrPostcode,
			String addrConsignee, String addrAreaCode, String addrTelephone,
			String addrExtension, String addrMobile,
			final XListeners.BaseListener baseListener) {
		// Same fields as addAddress, plus addrId identifying the address being updated.
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("addrId", addrId);
		wsParam.put("cityabCode", cityabCode);
		wsParam.put("addrStreet", addrStreet);
		wsParam.put("addrPostcode", addrPostcode);
		wsParam.put("addrConsignee", addrConsignee);
		wsParam.put("addrAreaCode", addrAreaCode);
		wsParam.put("addrTelephone", addrTelephone);
		wsParam.put("addrExtension", addrExtension);
		wsParam.put("addrMobile", addrMobile);

		WsCallerPost.call("http://api.shop.example:86/api/deliveryaddr/updatedeliveryaddr.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseListener.callback(code, msg);
					}
				});
	}
}
