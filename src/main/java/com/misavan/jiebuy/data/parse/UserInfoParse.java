/*
 * Turns server JSON replies into the app's value objects: login user info, a registered user id,
 * counts, shop cards and coupons, purse and credit data, wallet and cash-coupon records, and a
 * paging flag. Each method starts from the reply's "result" object. Many fields go through
 * JSONUtils with a fallback value, while parseLogin's purse and photo fields and the card, coupon
 * and image parsers use org.json getters, which throw JSONException when a key is missing or has
 * the wrong type. The methods are static and share no state, so they can be called in any order.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * INIT_NODATA_NULL, the fallback used for string fields, is reached through the IErrorCode
 * interface.
 */
public class UserInfoParse implements IErrorCode {
	/**
	 * Builds a UserInfo from a login reply: session id, user id and serverTime come from result,
	 * and the profile fields from result.user. The server time is what gets stored as the last
	 * login time.
	 */
	public static UserInfo parseLogin(JSONObject jsonObject) throws Exception{
		UserInfo userInfo=new UserInfo();
		try {
			JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "result", null);
			userInfo.setSessionId(JSONUtils.getString(resultObject, "sessionId", INIT_NODATA_NULL));
			userInfo.setId(JSONUtils.getLong(resultObject, "userId", 0));	
			long serverTimeInterval = JSONUtils.getLong(resultObject, "serverTime", 0);
			userInfo.setLastLoginTime(serverTimeInterval);
			JSONObject userObject = JSONUtils.getJSONObject(resultObject, "user", null);
			userInfo.setSexCode(JSONUtils.getString(userObject, "sexCode", INIT_NODATA_NULL));
			userInfo.setLogo(JSONUtils.getLong(userObject, "logo", 0));
			userInfo.setLoginId(JSONUtils.getString(userObject, "loginId", INIT_NODATA_NULL));
			userInfo.setBirthday(JSONUtils.getLong(userObject, "birthday", 0));
			userInfo.setSex(JSONUtils.getString(userObject, "sex",INIT_NODATA_NULL));
			userInfo.setName(JSONUtils.getString(userObject, "name",INIT_NODATA_NULL));
			userInfo.setSignature(JSONUtils.getString(userObject, "signature",INIT_NODATA_NULL));
			userInfo.setHasPayPassword(JSONUtils.getBoolean(userObject, "hasPayPassword", false));
			userInfo.setHasPurse(JSONUtils.getBoolean(userObject, "hasPurse", false));
			userInfo.setCredit(JSONUtils.getLong(userObject, "credit", 0));
			
			// purse and photoIds are read with plain org.json getters, so a login reply without
			// them throws JSONException and fails the whole parse instead of falling back to
			// defaults.
			JSONObject jsonUserPurse = userObject.getJSONObject("purse");
			UserPurse userPurse = new UserPurse();
			userPurse.setBalance(JSONUtils.getDouble(jsonUserPurse, "balance",0.0D));
			userPurse.setId(JSONUtils.getInt(jsonUserPurse, "id",0));
			userPurse.setLevel(JSONUtils.getInt(jsonUserPurse, "level",0));
			userInfo.setUserPurse(userPurse);
			
			// Photo ids keep the server's order, so [5, 9] gives the list [5, 9]; an empty array
			// gives an empty list, not null.
			JSONArray photosListJson = userObject.getJSONArray("photoIds");
			List<Long> photos = new ArrayList<Long>();
			for(int i = 0; i <photosListJson.length();i++){
				long photoId = photosListJson.getLong(i);
				photos.add(photoId);
			}	
			userInfo.setPhotos(photos);
			
		} catch (Exception e) {
			// The caught exception is rethrown unchanged, so callers see the original type and
			// message.
			throw e;
		}
		return userInfo;
	}
	
	
/**
 * Returns result.userId from a registration reply.
 */
public static long parseRegist(JSONObject jsonObject) throws Exception{
		
		try {
			JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "result", null);
			return JSONUtils.getLong(resultObject, "userId", 0);	
		} catch (Exception e) {
			throw e;
		}
	
	}

/**
 * Returns result.count.
 */
public static int parseNum(JSONObject jsonObject) throws Exception{
	try {
		JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "result", null);
		return JSONUtils.getInt(resultObject, "count", 0);	
	} catch (Exception e) {
		throw e;
	}
}
	
/**
 * Each entry of result.list becomes one CardInfo, in the same order. Every key is read with a
 * throwing org.json getter, so one incomplete entry makes the call throw and no list is returned.
 */
public static List<CardInfo> parseShopcard(JSONObject jsonObject) throws JSONException {
	JSONObject resultJson = jsonObject.getJSONObject("result");
	JSONArray cardListJson = resultJson.getJSONArray("list");
	List<CardInfo> cardList = new ArrayList<CardInfo>();
	for (int i = 0; i < cardListJson.length();i++) {
		JSONObject cardJson = cardListJson.getJSONObject(i);
		CardInfo carInfo= new CardInfo();
		
		carInfo.setCardId(cardJson.getLong("id"));
		carInfo.setShopName(cardJson.getString("shopName"));
		carInfo.setBalance(cardJson.getDouble("balance"));
		carInfo.setDiscount(cardJson.getString("discount"));
		carInfo.setLevel(cardJson.getInt("level"));
		carInfo.setShopId(cardJson.getLong("shopId"));
		carInfo.setLogo(cardJson.getLong("logo"));
		carInfo.setTel(cardJson.getString("tel"));
		cardList.add(carInfo);
	}
	return cardList;
}
/**
 * Coupons reuse CardInfo. Validity is stored twice, as numbers (effectDateTime, lostDateTime) and
 * as strings (effectDate, lostDate), and price is kept as a string while par and priceUsed are
 * doubles.
 */
public static List<CardInfo> parseCoupon(JSONObject jsonObject) throws JSONException {
	JSONObject resultJson = jsonObject.getJSONObject("result");
	JSONArray cardListJson = resultJson.getJSONArray("list");
	List<CardInfo> cardList = new ArrayList<CardInfo>();
	for (int i = 0; i < cardListJson.length();i++) {
		JSONObject cardJson = cardListJson.getJSONObject(i);
		CardInfo carInfo= new CardInfo();
			carInfo.setCardId(cardJson.getLong("id"));
			carInfo.setCardPar(cardJson.getDouble("par"));
			carInfo.setCardPrice(cardJson.getString("price"));
			carInfo.setEffectTime(cardJson.getLong("effectDateTime"));
			carInfo.setLostTime(cardJson.getLong("lostDateTime"));
			carInfo.setEffectDate(cardJson.getString("effectDate"));
			carInfo.setLostDate(cardJson.getString("lostDate"));
			carInfo.setShopName(cardJson.getString("shopName"));
			carInfo.setCardIndustry(cardJson.getString("industryName"));
			carInfo.setShopCardCode(cardJson.getString("code"));
			carInfo.setShopLogoId(cardJson.getString("shopLogo"));
			carInfo.setPriceUsed(cardJson.getDouble("priceUsed"));
			cardList.add(carInfo);
		}
		return cardList;
	}
	
	/**
	 * Only the first image's fileId is returned and later entries are ignored. For imgList
	 * [{fileId:12},{fileId:13}] the result is 12, and for an empty list it is 0.
	 */
	public static long parseUploadImgs(JSONObject jsonObject) throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONArray imgListJson = resultJson.getJSONArray("imgList");
		long fileId=0;
		if(imgListJson!=null&&imgListJson.length()>0){
			JSONObject imgJson = imgListJson.getJSONObject(0);
			fileId = imgJson.getLong("fileId");
		}
		return fileId;
	}
	
	/**
	 * Reads balance, id and level directly from result; in a login reply the same fields sit under
	 * user.purse instead.
	 */
	public static UserPurse parsePurse(JSONObject jsonObject) throws Exception
	{
		JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "result", null);
		UserPurse userPurse = new UserPurse();
		userPurse.setBalance(JSONUtils.getDouble(resultJson, "balance",0.0D));
		userPurse.setId(JSONUtils.getInt(resultJson, "id",0));
		userPurse.setLevel(JSONUtils.getInt(resultJson, "level",0));
		return userPurse;
	}
	
/**
 * Returns the same UserPurse type as parsePurse but fills credit, id and name rather than balance
 * and level.
 */
public static UserPurse parseCreditNum(JSONObject jsonObject) throws Exception
{
	JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "result", null);
	UserPurse userPurse = new UserPurse();
	userPurse.setCredit(JSONUtils.getInt(resultJson, "credit",0));
	userPurse.setId(JSONUtils.getInt(resultJson, "id",0));
	userPurse.setName(JSONUtils.getString(resultJson, "name", INIT_NODATA_NULL));
	return userPurse;
}

/**
 * One WalletInfo per result.list entry, in server order; the JSON key inOut is stored through
 * setInout.
 */
public static List<WalletInfo> parseWallet(JSONObject jsonObject) throws JSONException {
	JSONObject resultJson = jsonObject.getJSONObject("result");
	JSONArray walletListJson = resultJson.getJSONArray("list");
	List<WalletInfo> walletList = new ArrayList<WalletInfo>();
	for (int i = 0; i < walletListJson.length(); i++) {
		JSONObject walletJson = walletListJson.getJSONObject(i);
		WalletInfo walletInfo = new WalletInfo();
		walletInfo.setId(JSONUtils.getLong(walletJson, "id",0L));
		walletInfo.setCate(JSONUtils.getInt(walletJson, "cate",0));
		walletInfo.setMoney(JSONUtils.getDouble(walletJson, "money",0.0D));
		walletInfo.setInout(JSONUtils.getInt(walletJson, "inOut", 0));
		walletInfo.setContent(JSONUtils.getString(walletJson, "content", INIT_NODATA_NULL));
		walletInfo.setType(JSONUtils.getInt(walletJson, "type",0));
		walletInfo.setCreatetime(JSONUtils.getLong(walletJson, "createtime",0L));
		walletInfo.setBalance(JSONUtils.getDouble(walletJson, "balance",0.0D));
		walletInfo.setName(JSONUtils.getString(walletJson, "name", INIT_NODATA_NULL));
		walletInfo.setOrderId(JSONUtils.getLong(walletJson, "orderId",0L));
		walletList.add(walletInfo);
	}
	return walletList;
}
/**
 * The key is the lowercase "hasnext", and false is the fallback.
 */
public static boolean parseHasNext(JSONObject jsonObject) throws JSONException {	
	JSONObject resultJson = jsonObject.getJSONObject("result");
	return JSONUtils.getBoolean(resultJson, "hasnext", false);
}

/**
 * One Cashcoupon per result.list entry, carrying id, type, count, surplus, createtime and source.
 */
public static List<Cashcoupon> parseCashcouponlogList(JSONObject jsonObject) throws JSONException {
	JSONObject resultJson = jsonObject.getJSONObject("result");
	JSONArray cashcouponListJson = resultJson.getJSONArray("list");
	List<Cashcoupon> cashcouponList = new ArrayList<Cashcoupon>();
	for (int i = 0; i < cashcouponListJson.length(); i++) {
		JSONObject cashcouponJson = cashcouponListJson.getJSONObject(i);
		Cashcoupon cashcoupon = new Cashcoupon();
		cashcoupon.setId(JSONUtils.getLong(cashcouponJson, "id",0L));
		cashcoupon.setType(JSONUtils.getInt(cashcouponJson, "type",0));
		cashcoupon.setCount(JSONUtils.getInt(cashcouponJson, "count",0));
		cashcoupon.setSurplus(JSONUtils.getInt(cashcouponJson, "surplus", 0));
		cashcoupon.setCreatetime(JSONUtils.getLong(cashcouponJson, "createtime",0L));
		cashcoupon.setSource(JSONUtils.getInt(cashcouponJson, "source", 0));
		cashcouponList.add(cashcoupon);
	}
	return cashcouponList;
	
}

/**
 * Returns result.cashCoupon as an int.
 */
public static int parseQueryCashcoupon(JSONObject jsonObject) throws Exception{
	try {
		JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "result", null);
		return JSONUtils.getInt(resultObject, "cashCoupon", 0);	
	} catch (Exception e) {
		throw e;
	}

}

}
