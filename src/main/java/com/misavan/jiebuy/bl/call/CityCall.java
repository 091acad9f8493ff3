/*
 * Queries city and area data: one city by name, the full city list, the areas of one city, and the
 * hot cities. Each method posts a HashMap through WsCallerPost.call. In the callback it starts
 * from NETWORK_ERROR_CODE and takes the server's code and errMsg when a WSReturn arrives. On code
 * 0 only, it parses rootObject with a CityParse method, falling back to SERVER_ERROR_CODE if
 * parsing throws. None of these requests carries credentials.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.CityParse;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityCall extends BaseCall {

	/**
	 * 通过城市名称查询城市信息
	 */
	public void queryCityByName(String cityName, String areaName,
			final XListeners.GetCityListener getCityListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// Names that StringUtils.isEmpty reports as empty are left out of the request instead of
		// being sent; if both are empty the map goes out with no entries.
		if (!StringUtils.isEmpty(cityName))
			wsParam.put("cityName", cityName);
		if (!StringUtils.isEmpty(areaName))
			wsParam.put("areaName", areaName);
		WsCallerPost.call("http://api.shop.example:86/api/area/query_city_byname.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						CityInfo cityInfo = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if (code == 0) {// 成功,进一步处理数据
								try {
									cityInfo = CityParse
											.parseCityDetails(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						// Unlike the other methods here, this one accepts a null listener, in
						// which case the result is dropped.
						if (getCityListener != null) {
							getCityListener.callback(code, msg, cityInfo);
						}
					}
				});
	}

	/**
	 * 查询城市列表
	 */
	public void getCityList(final XListeners.GetCityListListener listener) {
		// The endpoint is called with an empty parameter map.
		Map<String, Object> wsParam = new HashMap<String, Object>();

		WsCallerPost.call("http://api.shop.example:86/api/area/query_all_word.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<CityInfo> citiInfo = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if (code == 0) {// 成功,进一步处理数据
								try {
									citiInfo = CityParse
											.parseCityList(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}

							}
						}
						listener.callback(code, msg, citiInfo);
					}
				});
	}

	/**
	 * 查询城市下的区域列表
	 * 
	 * @param listener
	 * @param cityId
	 */
	public void getAreaList(final XListeners.GetCityListListener listener, long cityId) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// cityId selects which city's areas are returned; it is sent without any check for 0 or
		// negative values.
		wsParam.put("cityId", cityId);
		WsCallerPost.call("http://api.shop.example:86/api/area/query_all.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<CityInfo> citiInfo = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if (code == 0) {// 成功,进一步处理数据
								try {
									// Areas are parsed into the same CityInfo type used for
									// cities.
									citiInfo = CityParse.parseAreaList(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}

							}
						}
						listener.callback(code, msg, citiInfo);
					}
				});
	}

	/**
	 * Loads the hot-city list with the same error handling as the other methods, but the listener
	 * is required here.
	 */
	public void getHotCityList(final XListeners.GetHotCityListener hotCityListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();

		WsCallerPost.call("http://api.shop.example:86/api/area/query_hot.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						// Fully qualified because the imported bl.vo.CityInfo already takes the
						// simple name; this list uses the location UI package's CityInfo.
						List<com.misavan.jiebuy.ui.activitys.location.CityInfo> hotCitylist = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if (code == 0) {// 成功,进一步处理数据
								try {
									hotCitylist = CityParse
											.parseHotCity(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						hotCityListener.callback(code, msg, hotCitylist);
					}
				});
	}
}
