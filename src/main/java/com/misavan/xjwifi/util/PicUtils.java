/*
 * Builds image and head-picture paths under the logged-in user's id through FilePathUtils.
 */
package com.misavan.xjwifi.util;

import android.content.Context;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.FilePathUtils;

/**
 * 图片目录, 在当前登录用户的目录下
 */
public class PicUtils {

	/** The logged-in user's id, 0 before anyone logs in. */
	private static String getUserId(Context context) {
		// Nothing is stored in this class; the id comes from a fresh CacheManager lookup on each
		// call.
		UserInfo user = new CacheManager().getUserInfo(context);
		return String.valueOf(user == null ? 0 : user.getId());
	}

	public static String getUserHeadPathNoLas(String fileName, Context context) {
		return FilePathUtils.getUserHeadPathNoLas(fileName, context, getUserId(context));
	}

	public static String getUserCachePath(Context context) {
		return FilePathUtils.geImagePath(getUserId(context));
	}
}
