/*
 * Turns server JSON responses into AddressInfo objects: parseAddress reads one address from
 * result.map, and parseAddressList reads every entry of result.list. Both copy the same fourteen
 * fields, passing 0 as the default for numeric fields and INIT_NODATA_NULL, inherited from
 * IErrorCode, for text fields. The two field mappings are written out separately, so a field added
 * to one must also be added to the other.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressParse  implements IErrorCode{
	/**
	 * Func:解析地址详情
	 * 
	 * @throws Exception
	 */
	public static AddressInfo parseAddress(JSONObject json) throws Exception {
		AddressInfo addrInfo = new AddressInfo();
		// If JSONUtils returns the null default when result is missing, the chained call throws
		// NullPointerException; a missing map makes org.json's getJSONObject throw JSONException.
		JSONObject jlist = JSONUtils.getJSONObject(json, "result", null).getJSONObject("map");

		addrInfo.setAddrId(JSONUtils.getLong(jlist, "addrId", 0L));
		addrInfo.setUserId(JSONUtils.getLong(jlist, "userId", 0L));
		addrInfo.setCityabCode(JSONUtils.getLong(jlist, "cityabCode", 0L));
		addrInfo.setAddrStreet(JSONUtils.getString(jlist, "addrStreet", INIT_NODATA_NULL));
		addrInfo.setAddrPostcode(JSONUtils.getString(jlist, "addrPostcode", INIT_NODATA_NULL));
		addrInfo.setAddrConsignee(JSONUtils.getString(jlist, "addrConsignee", INIT_NODATA_NULL));
		addrInfo.setAddrAreaCode(JSONUtils.getString(jlist, "addrAreaCode", INIT_NODATA_NULL));
		addrInfo.setAddrTelephone(JSONUtils.getString(jlist, "addrTelephone", INIT_NODATA_NULL));
		addrInfo.setAddrExtension(JSONUtils.getString(jlist, "addrExtension", INIT_NODATA_NULL));
		addrInfo.setAddrMobile(JSONUtils.getString(jlist, "addrMobile", INIT_NODATA_NULL));
		// The flags stay ints rather than booleans, and 0 is passed as the default for both.
		addrInfo.setAddrIsDefault(JSONUtils.getInt(jlist, "addrIsDefault", 0));
		addrInfo.setAddrIsUsed(JSONUtils.getInt(jlist, "addrIsUsed", 0));
		// The creation time is stored as the raw long, with no unit conversion here.
		addrInfo.setAddrCreatetime(JSONUtils.getLong(jlist, "addrCreatetime", 0L));
		addrInfo.setCityabCodeName(JSONUtils.getString(jlist, "cityabCodeName", INIT_NODATA_NULL));
		return addrInfo;

	}
	/**
	 * Func:解析收货地址列表
	 * 
	 * @throws JSONException
	 */
	public static List<AddressInfo> parseAddressList(JSONObject json) throws JSONException {
		
		// Unlike parseAddress, this uses org.json's strict getters directly, so a missing result
		// or list throws JSONException instead of producing an empty list.
		JSONArray jLWUList = json.getJSONObject("result").getJSONArray("list");
		List<AddressInfo> addList = new ArrayList<AddressInfo>();

		// An empty list array gives an empty, non-null list, and entries keep their JSON order.
		for (int i = 0; i < jLWUList.length(); i++) {
			JSONObject jlist = jLWUList.getJSONObject(i);
			AddressInfo addrInfo = new AddressInfo();

			addrInfo.setAddrId(JSONUtils.getLong(jlist, "addrId", 0L));
			addrInfo.setUserId(JSONUtils.getLong(jlist, "userId", 0L));
			addrInfo.setCityabCode(JSONUtils.getLong(jlist, "cityabCode", 0L));
			addrInfo.setAddrStreet(JSONUtils.getString(jlist, "addrStreet", INIT_NODATA_NULL));
			addrInfo.setAddrPostcode(JSONUtils.getString(jlist, "addrPostcode", INIT_NODATA_NULL));
			addrInfo.setAddrConsignee(JSONUtils.getString(jlist, "addrConsignee", INIT_NODATA_NULL));
			addrInfo.setAddrAreaCode(JSONUtils.getString(jlist, "addrAreaCode", INIT_NODATA_NULL));
			addrInfo.setAddrTelephone(JSONUtils.getString(jlist, "addrTelephone", INIT_NODATA_NULL));
			addrInfo.setAddrExtension(JSONUtils.getString(jlist, "addrExtension", INIT_NODATA_NULL));
			addrInfo.setAddrMobile(JSONUtils.getString(jlist, "addrMobile", INIT_NODATA_NULL));
			addrInfo.setAddrIsDefault(JSONUtils.getInt(jlist, "addrIsDefault", 0));
			addrInfo.setAddrIsUsed(JSONUtils.getInt(jlist, "addrIsUsed", 0));
			addrInfo.setAddrCreatetime(JSONUtils.getLong(jlist, "addrCreatetime", 0L));
			addrInfo.setCityabCodeName(JSONUtils.getString(jlist, "cityabCodeName", INIT_NODATA_NULL));

			addList.add(addrInfo);
		}

		return addList;
	}
}
