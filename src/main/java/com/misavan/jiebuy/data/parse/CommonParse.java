/*
 * Reads three single-object replies from the object under result: a WiFi lookup, a proxy ad
 * picture id and app version details. Fields come through JSONUtils getters with 0, false or
 * INIT_NODATA_NULL passed as defaults. Each method catches any Exception only to rethrow it, so
 * failures reach the caller unchanged.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.VersionInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import org.json.JSONObject;

/**
 * 数据应答：通用类
 * 
 */
public class CommonParse implements IErrorCode{

	
	/**
	 * 查询wifi密码
	 * 
	 * @param result_jsonObject
	 * @return
	 * @throws Exception 
	 */
	public static QueryWifi parseQueryWifi(JSONObject result_jsonObject) throws Exception{

		QueryWifi queryWifi = new QueryWifi();
		
		try {
			JSONObject resultJSONObject = JSONUtils.getJSONObject(result_jsonObject, "result", null);
			queryWifi.setCodeType(JSONUtils.getInt(resultJSONObject, "codeType", 0));
			queryWifi.setName(JSONUtils.getString(resultJSONObject, "name", IErrorCode.INIT_NODATA_NULL));	
			// codeType decides which field is filled. With 1, only shopId is read and code stays
			// unset. With any other value, including the 0 default when codeType is absent, only
			// code is read and shopId stays unset. For example, codeType 2 fills code, while
			// codeType 1 fills shopId.
			if(queryWifi.getCodeType() != 1)
				queryWifi.setCode(JSONUtils.getString(resultJSONObject, "code", IErrorCode.INIT_NODATA_NULL));
			else
				queryWifi.setShopId(JSONUtils.getLong(resultJSONObject, "shopId", 0l));
		} catch (Exception e) {
			throw e;
		}
		return queryWifi;
	}

	/**
	 * 解析代理广告图片id
	 * 
	 * @param result_jsonObject
	 * @return
	 */
	public static long parseGetProxyAd(JSONObject result_jsonObject) throws Exception{

		try {
			// The picture id is phoId under result, with 0 passed as the default, so an absent id
			// comes back as 0.
			long phoId = JSONUtils.getLong(
					JSONUtils.getJSONObject(result_jsonObject, "result", null),
					"phoId", 
					0l
					);
			return phoId;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 解析版本信息
	 * 
	 * @param result_jsonObject
	 * @return
	 */
	public static VersionInfo getVersion(JSONObject result_jsonObject) throws Exception{

		VersionInfo versionInfo = new VersionInfo();
		
		try {
			JSONObject resultJSONObject = JSONUtils.getJSONObject(result_jsonObject, "result", null);
			// id and updateTime are longs with 0 as the default. The text fields default to
			// INIT_NODATA_NULL.
			versionInfo.setId(JSONUtils.getLong(resultJSONObject, "id", 0));
			versionInfo.setName(JSONUtils.getString(resultJSONObject, "name", IErrorCode.INIT_NODATA_NULL));
			versionInfo.setVersion(JSONUtils.getString(resultJSONObject, "version", IErrorCode.INIT_NODATA_NULL));
			versionInfo.setDownUrl(JSONUtils.getString(resultJSONObject, "downUrl", IErrorCode.INIT_NODATA_NULL));
			versionInfo.setUpdateTime(JSONUtils.getLong(resultJSONObject, "updateTime", 0));
			versionInfo.setContent(JSONUtils.getString(resultJSONObject, "content", IErrorCode.INIT_NODATA_NULL));
			// needUpdate defaults to false and updateType to 0, so a reply lacking them is read as
			// needUpdate false.
			versionInfo.setNeedUpdate(JSONUtils.getBoolean(resultJSONObject, "needUpdate", false));
			versionInfo.setUpdateType(JSONUtils.getInt(resultJSONObject, "updateType", 0));
		} catch (Exception e) {
			throw e;
		}
		return versionInfo;
	}
}
