/*
 * Keeps an in-memory map from file id to a picture string, backed by UserShared storage. init
 * fills the map from storage for a list of ids, and saveUserInfoPicMap writes to both the map and
 * storage.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.file.UserShared;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoPicCache implements IErrorCode{

	/**
	 * The map is static, so every instance reads and writes the same entries; the UserShared field
	 * below is per instance.
	 */
	private static Map<Long,String> userInfoPicMap = new HashMap<Long, String>();
	
	private UserShared userShared = new UserShared();
	
	public Map<Long, String> getUserInfoPicMap() {
		return userInfoPicMap;
	}

	public void init(Context context,List<Long> photos){
		if(photos!=null&&photos.size()>0){
			for(int i=0;i<photos.size();i++){
				Long fileId = photos.get(i);
				String files = userShared.getUserInfoPic(context, fileId);
				// Ids with nothing stored (empty or null per StringUtils) are left out of the map,
				// so a lookup for them returns null.
				if(!StringUtils.isEmpty(files))
					userInfoPicMap.put(fileId, files);
			}
		}
	}
	
	public void saveUserInfoPicMap(Context context,final long fileId,String files){
		userInfoPicMap.put(fileId, files);
		userShared.saveUserInfoPic(context, fileId, files);
	}
}
