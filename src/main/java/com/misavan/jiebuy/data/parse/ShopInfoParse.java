/*
 * Turns server JSON responses for shops, goods, menus, appraisals and favourites into the app's
 * value objects and plain lists. Each static method takes the whole response, requires a "result"
 * object in it, and reads either a "list" array, a "statistics" object or the result's own fields.
 * Most scalar fields go through JSONUtils helpers, each given a fallback value. Nested objects and
 * arrays, and every appraisal field, are read with plain org.json getters, which throw
 * JSONException when a key is missing or has the wrong type. The methods share no state, so they
 * can be called in any order and on any thread.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IErrorCode is what lets the string fallback INIT_NODATA_NULL be used unqualified
 * throughout the class.
 */
public class ShopInfoParse implements IErrorCode {

	public static boolean parseHasNext(JSONObject jsonObject)
			throws JSONException {
		// Only "result.hasnext" is read here, so the same response object can also be handed to
		// one of the list parsers below.
		JSONObject resultJson = jsonObject.getJSONObject("result");
		return JSONUtils.getBoolean(resultJson, "hasnext", false);
	}

	// 店铺列表
	public static List<ShopInfo> parseShopInfoList(JSONObject jsonObject)
			throws JSONException {
		// Every parser starts this way; a response without a "result" object makes getJSONObject
		// throw before any list is built.
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONArray shopListJson = resultJson.getJSONArray("list");
		List<ShopInfo> shopList = new ArrayList<ShopInfo>();
		for (int i = 0; i < shopListJson.length(); i++) {
			JSONObject shopJson = shopListJson.getJSONObject(i);
			ShopInfo shopInfo = new ShopInfo();
			shopInfo.setId(JSONUtils.getLong(shopJson, "id", 0));
			shopInfo.setShopName(JSONUtils.getString(shopJson, "name",
					INIT_NODATA_NULL));
			shopInfo.setIcons(JSONUtils.getInt(shopJson, "icons", 0));
			shopInfo.setScore(JSONUtils.getDouble(shopJson, "score", 0));
			shopInfo.setJudge(JSONUtils.getInt(shopJson, "judge", 0));
			shopInfo.setAddress(JSONUtils.getString(shopJson, "address",
					INIT_NODATA_NULL));
			shopInfo.setAreaName(JSONUtils.getString(shopJson, "areaName",
					INIT_NODATA_NULL));
			shopInfo.setIndustryName(JSONUtils.getString(shopJson,
					"industryName", INIT_NODATA_NULL));
			shopInfo.setDis(JSONUtils.getInt(shopJson, "dis", 0));
			shopInfo.setLogo(JSONUtils.getLong(shopJson, "logo", 0));
			shopInfo.setCoReRate(JSONUtils.getInt(shopJson, "coReRate", 0));
			shopInfo.setMaxCashCoupon(JSONUtils.getInt(shopJson,
					"maxCashCoupon", 0));
			// The shop is added before its products are attached, which is fine because the list
			// holds the same ShopInfo reference that setProducts fills in later.
			shopList.add(shopInfo);
			// "products" is required on every shop: getJSONArray throws if one shop lacks it, and
			// the whole list is lost rather than that one shop.
			JSONArray productListJson = shopJson.getJSONArray("products");
			List<GoodsInfo> productList = new ArrayList<GoodsInfo>();
			for (int j = 0; j < productListJson.length(); j++) {
				JSONObject productJson = productListJson.getJSONObject(j);
				GoodsInfo product = new GoodsInfo();
				product.setName(JSONUtils.getString(productJson, "name",
						INIT_NODATA_NULL));
				product.setLogo(JSONUtils.getLong(productJson, "logo", 0));
				product.setPrice(JSONUtils.getDouble(productJson, "price", 0));
				product.setOldPrice(JSONUtils.getDouble(productJson, "oldPrice",
						0));
				product.setSell(JSONUtils.getInt(productJson, "sell", 0));
				product.setBrowse(JSONUtils.getInt(productJson, "browse", 0));
				// 优惠券价格
				product.setDisPrice(JSONUtils.getDouble(productJson, "disPrice",
						0));

				productList.add(product);
			}
			shopInfo.setProducts(productList);
		}
		return shopList;
	}

	// 主菜单（分类信息）
	public static List<MenuInfo> parseGoodsInfo(JSONObject jsonObject)
			throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONArray menuListJson = resultJson.getJSONArray("list");
		List<MenuInfo> menuList = new ArrayList<MenuInfo>();
		// A synthetic "all categories" menu with id -1 is put first, ahead of the server's menus,
		// so index 0 of the result is always this entry.
		MenuInfo rootMenuInfo = new MenuInfo();
		rootMenuInfo.setId(-1L);
		rootMenuInfo.setName("全部分类");
		menuList.add(rootMenuInfo);
		List<GoodsInfo> rootProductList = new ArrayList<GoodsInfo>();
		for (int i = 0; i < menuListJson.length(); i++) {
			JSONObject menuJson = menuListJson.getJSONObject(i);
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.setId(JSONUtils.getLong(menuJson, "id", 0));
			menuInfo.setName(JSONUtils.getString(menuJson, "name",
					INIT_NODATA_NULL));
			menuList.add(menuInfo);
			// 菜单的产品信息
			JSONArray productListJson = menuJson.getJSONArray("products");
			List<GoodsInfo> productList = new ArrayList<GoodsInfo>();
			for (int j = 0; j < productListJson.length(); j++) {
				JSONObject productJson = productListJson.getJSONObject(j);
				GoodsInfo product = new GoodsInfo();

				product.setId(JSONUtils.getLong(productJson, "id", 0));
				product.setName(JSONUtils.getString(productJson, "name",
						INIT_NODATA_NULL));
				product.setStock(JSONUtils.getInt(productJson, "stock", 0));
				product.setPrice(JSONUtils.getDouble(productJson, "price", 0));
				product.setSell(JSONUtils.getInt(productJson, "sell", 0));
				product.setIcons(JSONUtils.getInt(productJson, "icons", 0));
				product.setLogo(JSONUtils.getLong(productJson, "logo", 0));
				product.setDisPrice(JSONUtils.getDouble(productJson, "disPrice",
						0));

				productList.add(product);
				// Each product object is added both to its own menu and to the root list, so the
				// two hold the same GoodsInfo instance. For example, menus A with 2 products and B
				// with 3 give a returned list of 3 menus, and the root menu gets 5 products;
				// editing a product through either list changes it in both.
				rootProductList.add(product);
			}

			menuInfo.setProducts(productList);

		}
		// The root's products are set only after the loop, once every menu's products have been
		// collected.
		rootMenuInfo.setProducts(rootProductList);

		return menuList;

	}

	// 解析评价
	public static List<AppraiseInfo> parseAppraiseInfo(JSONObject jsonObject)
			throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONArray appraiseListJson = resultJson.getJSONArray("list");
		List<AppraiseInfo> appraiseList = new ArrayList<AppraiseInfo>();
		for (int i = 0; i < appraiseListJson.length(); i++) {
			JSONObject appraiseJson = appraiseListJson.getJSONObject(i);
			AppraiseInfo appraiseInfo = new AppraiseInfo();
			// Unlike the shop parsers, appraisals use plain org.json getters with no fallbacks, so
			// every key here, including the "reply" object and the "photos" array, must be present
			// with the right type, or the whole call throws.
			appraiseInfo.setId(appraiseJson.getLong("id"));
			appraiseInfo.setOrderId(appraiseJson.getLong("orderId"));
			appraiseInfo.setUserLogoId(appraiseJson.getLong("userLogoId"));
			appraiseInfo.setUserName(appraiseJson.getString("userName"));
			appraiseInfo.setDateTime(appraiseJson.getLong("dateTime"));
			appraiseInfo.setScore(appraiseJson.getDouble("score"));
			appraiseInfo.setName(appraiseJson.getString("name"));
			appraiseInfo.setAnonymous(appraiseJson.getBoolean("anonymous"));
			appraiseInfo.setShowOrder(appraiseJson.getBoolean("showOrder"));
			appraiseInfo.setContent(appraiseJson.getString("content"));
			// The reply's user name and content are copied flat onto the AppraiseInfo rather than
			// kept as a nested object.
			JSONObject replyJson = appraiseJson.getJSONObject("reply");
			appraiseInfo.setReplyUserName(replyJson.getString("userName"));
			appraiseInfo.setReplyContent(replyJson.getString("content"));
			JSONArray photosListJson = appraiseJson.getJSONArray("photos");
			List<Long> photos = new ArrayList<Long>();
			for (int j = 0; j < photosListJson.length(); j++) {
				// Each element is read as a long; a non-numeric element throws JSONException.
				long photoId = photosListJson.getLong(j);
				photos.add(photoId);
			}
			appraiseInfo.setPhotos(photos);
			appraiseList.add(appraiseInfo);
		}
		return appraiseList;
	}

	/**
	 * Reads the appraisal summary counts from "result.statistics". All five keys are required
	 * because they are read with plain org.json getters.
	 */
	public static AppraiseInfo.Statistics parseAppraiseInfoStatistics(
			JSONObject jsonObject) throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONObject statisticsJson = resultJson.getJSONObject("statistics");
		AppraiseInfo.Statistics statistics = new AppraiseInfo.Statistics();
		statistics.setTotal(statisticsJson.getInt("total"));
		statistics.setScore(statisticsJson.getDouble("score"));
		statistics.setPositive(statisticsJson.getInt("positive"));
		statistics.setNeutral(statisticsJson.getInt("neutral"));
		statistics.setNegative(statisticsJson.getInt("negative"));
		return statistics;
	}

	// 店铺收藏
	public static List<ShopInfo> parseShopCollectInfo(JSONObject jsonObject)
			throws JSONException {
		// A shorter shop record than the shop list gives. The "logo" value goes into setShopLog
		// here, while parseShopInfoList stores the same key through setLogo.
		JSONObject rootResult = jsonObject.getJSONObject("result");
		JSONArray jsonArray = rootResult.getJSONArray("list");
		List<ShopInfo> shopList = new ArrayList<ShopInfo>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject results = jsonArray.getJSONObject(i);
			ShopInfo shopInfo = new ShopInfo();

			shopInfo.setId(JSONUtils.getLong(results, "id", 0));
			shopInfo.setShopName(JSONUtils.getString(results, "name",
					INIT_NODATA_NULL));
			shopInfo.setShopLog(JSONUtils.getLong(results, "logo", 0));
			shopInfo.setScore(JSONUtils.getDouble(results, "score", 0));
			shopInfo.setJudge(JSONUtils.getInt(results, "judge", 0));
			shopInfo.setAddress(JSONUtils.getString(results, "address",
					INIT_NODATA_NULL));
			shopInfo.setAreaName(JSONUtils.getString(results, "areaName",
					INIT_NODATA_NULL));
			shopInfo.setIndustryName(JSONUtils.getString(results,
					"industryName", INIT_NODATA_NULL));

			shopList.add(shopInfo);
		}
		return shopList;
	}

	// 商品收藏
	public static List<GoodsInfo> parseGoodCollectInfo(JSONObject jsonObject)
			throws JSONException {
		// Favourite goods carry "state" and "shopId", which the menu and shop-list products do not
		// read.
		JSONObject rootResult = jsonObject.getJSONObject("result");
		JSONArray jsonArray = rootResult.getJSONArray("list");
		List<GoodsInfo> productList = new ArrayList<GoodsInfo>();

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject productJson = jsonArray.getJSONObject(i);
			GoodsInfo product = new GoodsInfo();
			product.setId(JSONUtils.getLong(productJson, "id", 0));
			product.setName(JSONUtils.getString(productJson, "name",
					INIT_NODATA_NULL));
			product.setStock(JSONUtils.getInt(productJson, "stock", 0));
			product.setPrice(JSONUtils.getDouble(productJson, "price", 0));
			product.setSell(JSONUtils.getInt(productJson, "sell", 0));
			product.setLogo(JSONUtils.getLong(productJson, "logo", 0));
			product.setState(JSONUtils.getInt(productJson, "state", 0));
			product.setShopId(JSONUtils.getLong(productJson, "shopId", 0));
			productList.add(product);
		}
		return productList;
	}

	// 商品收藏统计
	public static GoodsInfo.Statistics parseGoodCollectInfoStatistics(
			JSONObject jsonObject) throws JSONException {
		// The three favourite-goods counters use fallbacks of 0, but the "statistics" object
		// itself is still required.
		JSONObject rootResult = jsonObject.getJSONObject("result");
		JSONObject statisticsJson = rootResult.getJSONObject("statistics");
		GoodsInfo.Statistics statistics = new GoodsInfo.Statistics();
		statistics.setSell(JSONUtils.getInt(statisticsJson, "sell", 0));
		statistics.setUndercarriage(JSONUtils.getInt(statisticsJson,
				"undercarriage", 0));
		statistics.setCloseDown(JSONUtils
				.getInt(statisticsJson, "closeDown", 0));
		return statistics;
	}

	// 店铺首页
	public static ShopInfo parseShopInfo(JSONObject jsonObject)
			throws JSONException {
		// Parses a single shop from "result" itself rather than from a list. Scalars have
		// fallbacks, but a missing "userPurse" object throws.
		JSONObject resultJson = jsonObject.getJSONObject("result");
		ShopInfo shopInfo = new ShopInfo();
		shopInfo.setId(JSONUtils.getLong(resultJson, "id", 0));
		shopInfo.setShopName(JSONUtils.getString(resultJson, "name",
				INIT_NODATA_NULL));
		shopInfo.setIcons(JSONUtils.getInt(resultJson, "icons", 0));
		shopInfo.setScore(JSONUtils.getDouble(resultJson, "score", 0));
		shopInfo.setJudge(JSONUtils.getInt(resultJson, "judge", 0));
		shopInfo.setAddress(JSONUtils.getString(resultJson, "address",
				INIT_NODATA_NULL));
		shopInfo.setAreaName(JSONUtils.getString(resultJson, "areaName",
				INIT_NODATA_NULL));
		shopInfo.setIndustryName(JSONUtils.getString(resultJson,
				"industryName", INIT_NODATA_NULL));
		shopInfo.setDis(JSONUtils.getInt(resultJson, "dis", 0));
		shopInfo.setShopLog(JSONUtils.getLong(resultJson, "logo", 0));
		shopInfo.setBanner(JSONUtils.getLong(resultJson, "banner", 0));
		shopInfo.setCoReRate(JSONUtils.getInt(resultJson, "coReRate", 0));
		shopInfo.setMaxCashCoupon(JSONUtils.getInt(resultJson, "maxCashCoupon",
				0));
		shopInfo.setShopUserId(JSONUtils.getLong(resultJson, "userId", 0));

		JSONObject jsonUserPurse = resultJson.getJSONObject("userPurse");
		UserPurse userPurse = new UserPurse();
		userPurse.setBalance(JSONUtils.getDouble(jsonUserPurse, "balance", 0));
		userPurse.setId(JSONUtils.getInt(jsonUserPurse, "id", 0));
		userPurse.setLevel(JSONUtils.getInt(jsonUserPurse, "level", 0));
		shopInfo.setUserPurse(userPurse);
		// The server's "y" coordinate is stored as latitude and "x" as longitude; swapping them
		// would misplace the shop on a map.
		shopInfo.setLat(JSONUtils.getDouble(resultJson, "y", 0));
		shopInfo.setLng(JSONUtils.getDouble(resultJson, "x", 0));
		shopInfo.setTel(JSONUtils.getString(resultJson, "tel", INIT_NODATA_NULL));
		shopInfo.setBusinessTime(JSONUtils.getString(resultJson, "businessTime",
				INIT_NODATA_NULL));
		// microSite falls back to "" rather than INIT_NODATA_NULL, unlike the other string fields
		// here.
		shopInfo.setMicroSite(JSONUtils.getString(resultJson, "microSite", ""));
		shopInfo.setIsOldMicroSite(JSONUtils.getInt(resultJson,
				"isOldMicroSite", 0));
		return shopInfo;
	}

	public static List<Long> parseShopPics(JSONObject jsonObject)
			throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONArray picListJson = resultJson.getJSONArray("list");
		List<Long> photos = new ArrayList<Long>();
		// 最多取10张
		int size = picListJson.length();
		if (size > 10) {
			size = 10;
		}

		for (int j = 0; j < size; j++) {
			// Same rule as the appraisal photos: a non-numeric element throws
			// JSONException.
			long photoId = picListJson.getLong(j);
			photos.add(photoId);
		}
		return photos;
	}

	// 热门关键词
	public static List<String> parseHotList(JSONObject jsonObject)
			throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONArray wordsListJson = resultJson.getJSONArray("list");
		List<String> words = new ArrayList<String>();
		for (int j = 0; j < wordsListJson.length(); j++) {
			// The cast throws ClassCastException, not JSONException, if an element is not a
			// string. A list like ["pizza", "a\nb"] returns just ["pizza"].
			String word = (String) wordsListJson.get(j);
			if (!word.contains("\n")) { // 跳过含换行的词
				words.add(word);
			}

		}
		return words;
	}

	// 获取收藏店铺id
	public static List<Long> parseShopCollectIds(JSONObject jsonObject)
			throws JSONException {

		// Only the ids of favourite shops are extracted. An entry without "id" contributes the
		// fallback 0 instead of being skipped.
		JSONObject rootResult = jsonObject.getJSONObject("result");
		JSONArray jsonArray = rootResult.getJSONArray("list");
		List<Long> shopIds = new ArrayList<Long>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject results = jsonArray.getJSONObject(i);
			shopIds.add(JSONUtils.getLong(results, "id", 0));
		}
		return shopIds;
	}
	
	public static List<Long> parsePhotos(JSONObject jsonObject)
			throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONArray photoListJson = resultJson.getJSONArray("list");
		List<Long> photos = new ArrayList<Long>();
		// Unlike parseShopPics, this reads every element with no cap on the count.
		for (int j = 0; j < photoListJson.length(); j++) {
			// Elements must be numeric; anything else throws JSONException.
			Long photo =  photoListJson.getLong(j);
			photos.add(photo);
		}
		return photos;
	}
	
	/**
	 * Returns just "statistics.total". Only that key is required here, whereas
	 * parseAppraiseInfoStatistics also needs score, positive, neutral and negative. The temporary
	 * Statistics object only holds the value before it is returned.
	 */
	public static int parseEvaluateNum(JSONObject jsonObject) throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONObject statisticsJson = resultJson.getJSONObject("statistics");
		AppraiseInfo.Statistics statistics = new AppraiseInfo.Statistics();
		statistics.setTotal(statisticsJson.getInt("total"));
		return statistics.getTotal();
	}
}
