/*
 * Converts the result.list array of a coupon response into CardInfo objects, one per element in
 * array order.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.CardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardInfoParse {

	public static List<CardInfo> parseCoupon(JSONObject jsonObject) throws JSONException {
		JSONObject jsonResult = jsonObject.getJSONObject("result");
		JSONArray cardListJson = jsonResult.getJSONArray("list");
		List<CardInfo> cardList = new ArrayList<CardInfo>();
		for (int i = 0; i < cardListJson.length(); i++) {
			JSONObject cardJson = cardListJson.getJSONObject(i);
			CardInfo carInfo = new CardInfo();
			// All four fields use org.json's strict getters with no defaults. One element missing
			// id, par, price or industryName throws JSONException, and no list is returned.
			carInfo.setCardId(cardJson.getLong("id"));
			carInfo.setCardPar(cardJson.getDouble("par"));
			carInfo.setCardPrice(cardJson.getString("price"));
			carInfo.setCardIndustry(cardJson.getString("industryName"));
			cardList.add(carInfo);
		}
		return cardList;
	}

}
