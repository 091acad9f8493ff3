/*
 * Builds directory paths in a xiaojiu folder on external storage, with per-id subfolders for chat
 * images and head pictures. Each call creates the directory before returning its path.
 */
package com.misavan.jiebuy.uitl;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 本地文件目录(SD卡 xiaojiu/ 下), 返回前创建目录
 */
public class FilePathUtils {

	private static String getRootPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/xiaojiu/";
	}

	private static String mkdirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// The path is returned whether or not the directories could be made.
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 缓存数据文件目录, 以"/"结尾
	 */
	public static String getSaveDatePath() {
		return mkdirs(getRootPath() + "data/");
	}

	/**
	 * 语音文件目录, 不以"/"结尾
	 */
	public static String getSoundPath() {
		// This path has no trailing slash, so callers add "/" before a file name.
		return mkdirs(getRootPath() + "sound");
	}

	/**
	 * 用户聊天图片目录(与聊天图片下载目录相同), 以"/"结尾
	 */
	public static String geImagePath(String loginId) {
		return mkdirs(getRootPath() + loginId + "/images/");
	}

	/**
	 * 用户头像图片目录, 以"/"结尾
	 */
	public static String getUserHeadPicPath(Context context, String userId) {
		return mkdirs(getRootPath() + userId + "/head/");
	}

	/**
	 * 用户头像图片目录下的文件路径, 不带扩展名
	 */
	public static String getUserHeadPathNoLas(String fileName, Context context, String userId) {
		// Example: fileName "a" with userId "u1" gives .../xiaojiu/u1/head/a.
		return getUserHeadPicPath(context, userId) + fileName;
	}
}
