/*
 * Builds request parameter maps for shop, product, review, collection, photo, keyword, visit and
 * complaint endpoints, and posts each one through WsCallerPost.call. Each IWSCallback then turns
 * the WSReturn it receives into listener arguments. The code and message start as
 * NETWORK_ERROR_CODE and a fixed message, which survive only when wsReturn is null; otherwise the
 * server's code and errMsg are copied. Only code 0 triggers ShopInfoParse on rootObject, and a
 * parse exception swaps in SERVER_ERROR_CODE with a second fixed message. The methods keep no
 * shared state, so calls are independent of one another.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.ShopInfoParse;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds no fields; every public method builds its own parameter map and callback, so one instance
 * can issue several requests at once.
 */
public class ShopCall extends BaseCall {
	/**
	 * 获取店铺列表
	 * @param busiCode 大于0时按商圈查询，否则按区域查询
	 */
	public void getShopList(String area, long industry, int icons, double x,
			double y, int order, int start, int limit, String searchVal,
			long busiCode, final XListeners.GetShopListListener getShopList) {
		// A fresh map per call means parameters from an earlier query never leak into this one.
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// busiCode wins over area: with busiCode 5 and area "a", only busiCode is sent, and area
		// is sent only when busiCode is 0 or negative and area is non-empty; if neither holds, no
		// location key is sent.
		if(busiCode > 0){
			wsParam.put("busiCode", busiCode);
		}else if (!StringUtils.isEmpty(area)) {
			wsParam.put("area", area);
		}
		// -1 is the "not set" sentinel for these filters; any other value, including 0, is sent.
		if (industry != -1)
			wsParam.put("industry", industry);
		if (icons != -1)
			wsParam.put("icons", icons);
		// x and y are doubles compared against -1, so a coordinate of exactly -1.0 is dropped,
		// while 0.0 is still sent.
		if (x != -1)
			wsParam.put("x", x);
		if (y != -1)
			wsParam.put("y", y);
		if (order != -1)
			wsParam.put("order", order);
		if (!StringUtils.isEmpty(searchVal))
			wsParam.put("searchVal", searchVal);
		// Paging values are always sent as given, with no range check here.
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		String url = "http://api.shopservice.example:86/api/shop/query_list.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				// These defaults are what the listener gets when no WSReturn arrives at all.
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				boolean hasNext = false;
				List<ShopInfo> shopInfos = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					// A non-zero server code is forwarded with the server's errMsg, and no parsing
					// is attempted, so hasNext stays false and the list stays null.
					if (code == 0) {
						try {
							// hasNext is parsed before the list, so if the list parse throws,
							// hasNext may already be true while shopInfos is null and code is
							// SERVER_ERROR_CODE.
							hasNext = ShopInfoParse.parseHasNext(wsReturn.rootObject);
							shopInfos = ShopInfoParse
									.parseShopInfoList(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				// Reached on every path through the callback, so the listener is told once per
				// callback invocation, whether it succeeded or failed.
				getShopList.callback(code, msg, hasNext, shopInfos);
			}
		});
	}

	/**
	 * 获取店铺商品列表
	 */
	public void getShopProduct(long userId, long time, String sign, long shopId, long classifyId,
			int start, int limit,
			final XListeners.GetProductListListener getProductList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// A userId of 0 sends the request without userId, time and sign; any other value sends all
		// three together.
		if(userId != 0){
			wsParam.put("userId", userId);
			wsParam.put("time", time);
			wsParam.put("sign", sign);
		}
		wsParam.put("shopId", shopId);
		// classifyId -1 means no classification filter, and the request covers the whole shop.
		if (classifyId != -1)
			wsParam.put("classifyId", classifyId);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		String url = "http://api.shopservice.example:86/api/shop/product/query_list.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<MenuInfo> menuInfos = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						try {
							// The goods payload parses into MenuInfo entries, which is the type
							// the product listener expects.
							menuInfos = ShopInfoParse
									.parseGoodsInfo(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				getProductList.callback(code, msg, menuInfos);
			}
		});
	}

	/**
	 * 获取评论列表
	 */
	public void getEvaluateList(long shopId, int statistics, int photoCount, int level, int start,
			int limit, final XListeners.GetAppraiseListListener GetAppraiseList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("shopId", shopId);
		// Each of the three filters uses -1 as "omit", the same convention as getShopList.
		if(statistics != -1) wsParam.put("statistics", statistics);
		if(photoCount != -1) wsParam.put("photoCount", photoCount);
		if(level != -1) wsParam.put("level", level);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		String url = "http://api.shopservice.example:86/api/evaluate/query_list.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<AppraiseInfo> appraiseList = null;
				AppraiseInfo.Statistics statistics = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						try {
							// The list is parsed before the statistics; if the statistics parse
							// throws, appraiseList stays filled but code turns into
							// SERVER_ERROR_CODE, so listeners should check code before using
							// either value.
							appraiseList = ShopInfoParse
									.parseAppraiseInfo(wsReturn.rootObject);
							statistics = ShopInfoParse
									.parseAppraiseInfoStatistics(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				GetAppraiseList.callback(code, msg, appraiseList,statistics);
			}
		});
	}

	/**
	 * 查询当前登陆用户收藏的店铺列表
	 */
	public void getShopCollectList(long userId, long time, String sign,
			int start,
			int limit,
			final XListeners.ShopCollectListListener shopCollectListListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// Unlike getShopProduct, the user credentials are sent unconditionally, even when userId
		// is 0.
		wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		String url = "http://api.shopservice.example:86/api/shop/query_collect.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<ShopInfo> shopInfos = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						try {
							shopInfos = ShopInfoParse
									.parseShopCollectInfo(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				shopCollectListListener.callback(code, msg, shopInfos);
			}
		});
	}

	/**
	 * 收藏店铺
	 */
	public void shopCollect(long userId, long time, String sign, long id, final XListeners.BaseListener baseListener) {
		// Collecting needs only the credentials and the target id; the response body is never
		// parsed.
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("id", id);
		String url = "http://api.shopservice.example:86/api/shop/collect.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				// Any server code, success or not, is passed through unchanged together with
				// errMsg.
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
				}
				baseListener.callback(code, msg);
			}
		});
	}

	/**
	 * 取消店铺收藏
	 */
	public void shopCollectRemove(long userId, long time, String sign, long id, final XListeners.BaseListener baseListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("id", id);
		String url = "http://api.shopservice.example:86/api/shop/remove_collect.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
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
	 * 当前登陆用户收藏的商品列表
	 */
	public void getGoodCollectList(Map<String,Object> wsParam,int statistics, int state,int start,
			int limit, final XListeners.GetCollectProductListListener getProductList) {
		// Keys are added straight into the caller's map. If the same map is reused with statistics
		// -1 after an earlier call with 1, the old statistics entry stays and is sent again; a
		// null map would fail on the first put.
		if(statistics != -1)
			wsParam.put("statistics", statistics);
		if(state != -1)
			wsParam.put("state", state);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		String url = "http://api.shopservice.example:86/api/shop/product/query_collect.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<GoodsInfo> goodsInfos = null;
				GoodsInfo.Statistics statistics = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						try {
							// The statistics are parsed before the list, so a failing list parse
							// can leave statistics set while goodsInfos is null.
							statistics = ShopInfoParse
									.parseGoodCollectInfoStatistics(wsReturn.rootObject);
							goodsInfos = ShopInfoParse
									.parseGoodCollectInfo(wsReturn.rootObject);
							
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				getProductList.callback(code, msg, statistics,goodsInfos);
			}
		});
	}

	/**
	 * 收藏商品
	 */
	public void productCollect(long userId, long time, String sign, long id, final XListeners.BaseListener baseListener) {
		// Same request shape as shopCollect; only the endpoint differs, so the id here names a
		// product rather than a shop.
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("id", id);
		String url = "http://api.shopservice.example:86/api/shop/product/collect.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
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
	 * 取消商品收藏
	 */
	public void productCollectRemove(long userId, long time, String sign, long id, final XListeners.BaseListener baseListener) {
		// Mirrors productCollect against the removal endpoint; only code and errMsg come back.
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("id", id);
		String url = "http://api.shopservice.example:86/api/shop/product/remove_collect.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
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
	 * 获取店铺信息
	 */
	public void getShopInfo(long userId, long time, String sign, long id,
			double x, double y,
			final XListeners.GetShopInfoListener getShopInfo) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// Credentials and coordinates are always sent, with no -1 or 0 checks, unlike the list
		// queries above.
		wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("id", id);
		wsParam.put("x", x);
		wsParam.put("y", y);
		String url = "http://api.shopservice.example:86/api/shop/query.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				ShopInfo shopInfo = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						try {
							// A single ShopInfo is parsed; it stays null on any non-zero code or
							// parse failure.
							shopInfo = ShopInfoParse
									.parseShopInfo(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				getShopInfo.callback(code, msg, shopInfo);
			}
		});
	}

	/**
	 * 获取店铺相册列表
	 */
	public void getShopPics(long id, int start, int limit,
			final XListeners.GetShopPicsListener getShopPicsListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// The id is paired with paging values; the album comes back as a list of Long values.
		wsParam.put("id", id);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		String url = "http://api.shopservice.example:86/api/shop/photo/query_list.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<Long> photos = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						try {
							photos = ShopInfoParse
									.parseShopPics(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				getShopPicsListener.callback(code, msg, photos);
			}
		});
	}

	/**
	 * 查询热门关键词列表
	 */
	public void queryHotList(int limit,
			final XListeners.QueryHotList queryHotList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// limit is the only parameter; no paging start is sent.
		wsParam.put("limit", limit);
		String url = "http://api.shopservice.example:86/api/shop/search/query_hotlist.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<String> words = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						try {
							// The parsed keywords stay null unless code is 0 and parsing succeeds.
							words = ShopInfoParse
									.parseHotList(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				queryHotList.callback(code, msg,words);
			}
		});
	}

	/**
	 * 获取图片列表
	 */
	public void queryPhotos(long id, int start, int limit,
			final XListeners.GetPicsListener getPicsListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		// Same parameters as getShopPics but a product endpoint and parsePhotos, so the two should
		// not be swapped.
		wsParam.put("id", id);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		String url = "http://api.shopservice.example:86/api/shop/product/query_photos.json";
		WsCallerPost.call(url, wsParam, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<Long> photos = null;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						try {
							photos = ShopInfoParse
									.parsePhotos(wsReturn.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				getPicsListener.callback(code, msg, photos);
			}
		});
	}

	/**
	 * 浏览记录添加
	 */
	public void visitAdd(Map<String, Object> wsParam,long id) {
		// Writes id and a fixed type of 2 into the caller's map, overwriting any entries it
		// already has under those keys.
		wsParam.put("id", id);
		wsParam.put("type", 2);
		String url = "http://api.shopservice.example:86/api/me/visit/add.json";
		// No callback is given, so this method never reports success or failure to its caller.
		WsCallerPost.call(url, wsParam, null);
	}

	/**
	 * 举报商家
	 */
	public void reportShop(Map<String, Object> map,
			final XListeners.ReportShopLister reportShopLister) {
		// The caller's map is posted exactly as given; this method adds no keys, so required
		// fields must already be present.
		String url = "http://api.shopservice.example:86/api/examine/complain_shop.json";
		WsCallerPost.call(url, map, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
				}
				reportShopLister.callback(code, msg);
			}
		});
	}
	/**
	 * 获取评论数量
	 */
	public void getEvaluateNum(final XListeners.GetEvaluateNumListener listener,Map<String, Object> map){
		// Posts to the same endpoint as getEvaluateList, but with a caller-built map, and reads
		// only a count from the reply.
		String url = "http://api.shopservice.example:86/api/evaluate/query_list.json";
		WsCallerPost.call(url, map, new IWSCallback() {
			
			@Override
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				int num = 0;
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
					if (code == 0) {
						// Only JSONException is caught here, where the other methods catch
						// Exception; any other runtime exception escapes the callback, and the
						// listener is then not called.
						try {
							num = ShopInfoParse.parseEvaluateNum(wsReturn.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
							code = SERVER_ERROR_CODE;
							msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				// On every failure path num stays 0, so a count of 0 can only be trusted when code
				// is 0.
				listener.callback(code, msg,num);
				
			}
		});
	}
}
