/*
 * Builds UserInfo objects from three user replies: a nearby-user list, a contacts list and one
 * user's detail record. All three pass each JSON user through paserUserInfo for the shared profile
 * fields, then add fields specific to that reply on the returned object. result, list, map and
 * photoIds are fetched with org.json's strict getters and throw JSONException when absent. Profile
 * fields use JSONUtils with 0 or INIT_NODATA_NULL passed as defaults.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据应答：连接类
 * 
 */
public class ConnectParse implements IErrorCode{

	/**
	 * 解析附近用户列表
	 * 
	 * @param result_jsonObject
	 * @return
	 * @throws Exception 
	 */
	public static List<UserInfo> parseNearbyUser(JSONObject result_jsonObject) throws Exception{
		// list must exist under result. An empty array gives an empty list.
		JSONArray userListJson = result_jsonObject.getJSONObject("result").getJSONArray("list");
		List<UserInfo> userList = new ArrayList<UserInfo>();
		
		for (int i = 0; i < userListJson.length(); i++) {
			JSONObject userObject = userListJson.getJSONObject(i);
			UserInfo userInfo = paserUserInfo(userObject);
			// Nearby entries add lastLoginTime and dis on top of the shared fields, each
			// defaulting to 0.
			userInfo.setLastLoginTime(JSONUtils.getLong(userObject, "lastLoginTime", 0));
			userInfo.setDis(JSONUtils.getLong(userObject, "dis", 0));
			userList.add(userInfo);
		}
		return userList;
	}

	/**
	 * 解析联系人列表
	 * 
	 * @param result_jsonObject
	 * @return
	 */
	public static List<UserInfo> parseContactsUser(JSONObject result_jsonObject) throws Exception{
		// Takes the same path as parseNearbyUser but keeps only what paserUserInfo sets, so
		// lastLoginTime and dis are never filled for contacts.
		JSONArray userListJson = result_jsonObject.getJSONObject("result").getJSONArray("list");
		List<UserInfo> userList = new ArrayList<UserInfo>();

		for (int i = 0; i < userListJson.length(); i++) {
			JSONObject userObject = userListJson.getJSONObject(i);
			UserInfo userInfo = paserUserInfo(userObject);
			userList.add(userInfo);
		}
		return userList;
	}

	/**
	 * 附近用户详情
	 * 
	 * @param result_jsonObject
	 * @return
	 */
	public static UserInfo parseNearbyUserDetails(JSONObject result_jsonObject, int queryType) throws Exception{

		// The detail record is a single object under result.map rather than a list element.
		JSONObject userObject = result_jsonObject.getJSONObject("result").getJSONObject("map");
		
		UserInfo userInfo = paserUserInfo(userObject);
		userInfo.setAllStates(JSONUtils.getInt(userObject, "allStates", 0));	
		userInfo.setLastLoginTime(JSONUtils.getLong(userObject, "lastLoginTime", 0));
		userInfo.setCreateTime(JSONUtils.getLong(userObject, "createTime", 0));		
		userInfo.setActivityCount(JSONUtils.getInt(userObject, "activityCount", 0));
		// dis is read only when queryType is 1. For any other queryType it is not set here.
		if(queryType == 1)
			userInfo.setDis(JSONUtils.getLong(userObject, "dis", 0));
		
		// photoIds is required, so getJSONArray throws if it is missing. Each element must be
		// numeric for getLong, and an empty array gives an empty photo list.
		JSONArray photosListJson = userObject.getJSONArray("photoIds");
		List<Long> photos = new ArrayList<Long>();
		
		for(int i = 0; i < photosListJson.length(); i++) {
			long photoId = photosListJson.getLong(i);
			photos.add(photoId);
		}
		
		userInfo.setPhotos(photos);
				
		return userInfo;
	}

	/**
	 * 解析用户详细信息
	 * 
	 * @param userObject
	 * @return
	 */
	private static UserInfo paserUserInfo(JSONObject userObject) {
		// Fills only the profile fields common to every user reply. The JSON key logoId feeds
		// setLogo. Callers set reply-specific fields afterwards on the returned object.
		UserInfo userInfo = new UserInfo();
		userInfo.setId(JSONUtils.getLong(userObject, "id", 0));
		userInfo.setSexCode(JSONUtils.getString(userObject, "sexCode", IErrorCode.INIT_NODATA_NULL));
		userInfo.setLogo(JSONUtils.getLong(userObject, "logoId", 0));
		userInfo.setBirthday(JSONUtils.getLong(userObject, "birthday", 0));
		userInfo.setName(JSONUtils.getString(userObject, "name", IErrorCode.INIT_NODATA_NULL));
		userInfo.setSignature(JSONUtils.getString(userObject, "signature", IErrorCode.INIT_NODATA_NULL));
		userInfo.setCredit(JSONUtils.getLong(userObject, "credit", 0));
		userInfo.setLevel(JSONUtils.getInt(userObject, "level", 0));
		userInfo.setLoginId(JSONUtils.getString(userObject, "loginId", IErrorCode.INIT_NODATA_NULL));
		return userInfo;
	}
}
