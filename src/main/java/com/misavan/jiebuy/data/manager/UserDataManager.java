package com.misavan.jiebuy.data.manager;

import android.content.Context;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;

/**
 * 当前登录用户的id与手机号（登录账号即手机号）。
 */
public class UserDataManager {

	private CacheManager cacheManager;

	public UserDataManager(Context context) {
		cacheManager = new CacheManager(context);
	}

	/**
	 * With nobody logged in this gives id 0 and an empty phone.
	 */
	public UserData getUserInfo(Context context) {
		UserData userData = new UserData();
		UserInfo userInfo = cacheManager.getUserInfo(context);
		if (userInfo != null) {
			userData.userId = userInfo.getId();
			if (userInfo.getLoginId() != null) {
				userData.phone = userInfo.getLoginId();
			}
		}
		return userData;
	}

	public static class UserData {

		private long userId;
		private String phone = "";

		public long getUserId() {
			return userId;
		}

		public String getPhone() {
			return phone;
		}
	}
}
