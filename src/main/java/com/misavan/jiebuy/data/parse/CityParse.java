/*
 * Maps city and area responses into city value objects. Detail parsing reads result.map, while the
 * list parsers read result.list. parseCityList also flattens the nested "citys" array of each
 * group into a single list. parseHotCity returns the UI-layer CityInfo type instead of the bl.vo
 * one and strips a character from each name. The static methods share no state.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityParse implements IErrorCode {
	
	/**
	 * A missing "map" object under result throws JSONException from the strict chained getter.
	 * Inside map, each key passes 0 or INIT_NODATA_NULL as its default.
	 */
	public static CityInfo parseCityDetails(JSONObject jsonObject) throws Exception{
		CityInfo cityInfo = new CityInfo();
		JSONObject jsonCityPurse = JSONUtils.getJSONObject(jsonObject, "result", null)
				.getJSONObject("map");
		cityInfo.setCityId(JSONUtils.getLong(jsonCityPurse, "cityId", 0));
		cityInfo.setCityCode(JSONUtils.getString(jsonCityPurse, "cityCode", INIT_NODATA_NULL));
		cityInfo.setCityName(JSONUtils.getString(jsonCityPurse, "cityName", INIT_NODATA_NULL));
		cityInfo.setIsHot(JSONUtils.getInt(jsonCityPurse, "isHot", 0));
		return cityInfo;
	}
	
	/**
	 * Flattens groups into one list. For example, two groups holding 3 and 2 cities give 5
	 * entries, group by group in array order, and the grouping itself is lost. A group without a
	 * "citys" array throws JSONException.
	 */
	public static List<CityInfo>  parseCityList(JSONObject jsonObject) throws Exception{
		JSONObject jsonResult = jsonObject.getJSONObject("result");
		JSONArray cityListJson = jsonResult.getJSONArray("list");
		List<CityInfo> cityList = new ArrayList<CityInfo>();
		for (int i = 0; i < cityListJson.length(); i++) {
			JSONArray citysListJson = cityListJson.getJSONObject(i)
					.getJSONArray("citys");
			for (int j = 0; j < citysListJson.length(); j++) {
				JSONObject citysJson = citysListJson.getJSONObject(j);
				CityInfo cityInfo = new CityInfo();
				cityInfo.setCityId(JSONUtils.getLong(citysJson,"cityId",0));
				cityInfo.setCityCode(JSONUtils.getString(citysJson, "cityCode", INIT_NODATA_NULL));
				cityInfo.setCityName(JSONUtils.getString(citysJson, "cityName", INIT_NODATA_NULL));
				cityInfo.setIsHot(JSONUtils.getInt(citysJson,"isHot",0));
				cityList.add(cityInfo);
			}
		}
		return cityList;
	}

	public static List<CityInfo>  parseAreaList(JSONObject jsonObject) throws Exception{
		JSONObject jsonResult = jsonObject.getJSONObject("result");
		JSONArray cityListJson = jsonResult.getJSONArray("list");
		List<CityInfo> cityList = new ArrayList<CityInfo>();
		for (int i = 0; i < cityListJson.length(); i++) {
			JSONObject cityJson = cityListJson.getJSONObject(i);
			CityInfo cityInfo = new CityInfo();
			// Area entries use the id, code, name, type and parentId keys rather than the
			// cityId/cityCode/cityName keys of the other city parsers. Note that code is read as a
			// long here, but cityCode is read as a String.
			cityInfo.setId(JSONUtils.getLong(cityJson,"id",0));
			cityInfo.setCode(JSONUtils.getLong(cityJson, "code", 0));
			cityInfo.setName(JSONUtils.getString(cityJson, "name", INIT_NODATA_NULL));
			cityInfo.setType(JSONUtils.getInt(cityJson,"type",0));
			cityInfo.setParentId(JSONUtils.getLong(cityJson, "parentId", 0));
			cityInfo.setIsHot(JSONUtils.getInt(cityJson, "isHot", 0));
			cityList.add(cityInfo);
		}
		return cityList;
	}


    /**
     * The UI CityInfo is written fully qualified because the imported bl.vo CityInfo already takes
     * the simple name.
     */
    public static List<com.misavan.jiebuy.ui.activitys.location.CityInfo> parseHotCity(JSONObject jsonObject) throws JSONException {
        JSONObject jsonResult = jsonObject.getJSONObject("result");
        JSONArray hotcityJson = jsonResult.getJSONArray("list");
        List<com.misavan.jiebuy.ui.activitys.location.CityInfo> hotCityList = new ArrayList<com.misavan.jiebuy.ui.activitys.location.CityInfo>();
        for (int i = 0; i < hotcityJson.length(); i++) {
            JSONObject hotJson = hotcityJson.getJSONObject(i);
            com.misavan.jiebuy.ui.activitys.location.CityInfo cityInfo = new com.misavan.jiebuy.ui.activitys.location.CityInfo();
            cityInfo.setId(JSONUtils.getLong(hotJson,"id",0));
            cityInfo.setCode(JSONUtils.getLong(hotJson, "code", 0));
            cityInfo.setName(JSONUtils.getString(hotJson, "name", INIT_NODATA_NULL).replace("\u5e02",""));
            cityInfo.setType(JSONUtils.getInt(hotJson,"type",0));
            cityInfo.setParentId(JSONUtils.getLong(hotJson, "parentId", 0));
            hotCityList.add(cityInfo);
        }
        return hotCityList;
    }
}
