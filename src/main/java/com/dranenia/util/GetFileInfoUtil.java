/*
 * Sorts a File into picture, video or other by its suffix, checking the picture list before the
 * video list, so a suffix found in both counts as a picture.
 */
package com.dranenia.util;

import com.dranenia.config.Constants;

import java.io.File;

public class GetFileInfoUtil {

	/**
	 * 判断文件类型：1为图片，2为视频，0为其他（按最后一个点之后的后缀，不区分大小写）
	 */
	public static int confirmFileType(File file) {
		String fileName = file.getName();
		// With no dot, lastIndexOf gives -1 and the whole name becomes the suffix: "README" is
		// compared as "README", and "a.tar.gz" as "gz".
		String postfix = fileName.substring(fileName.lastIndexOf(".") + 1);
		for (String str : Constants.PIC_POSTFIX_ARRAY) {
			if (postfix.equalsIgnoreCase(str)) {
				return Constants.PICTURE;
			}
		}
		for (String str : Constants.VIDEO_POSTFIX_ARRAY) {
			if (postfix.equalsIgnoreCase(str)) {
				return Constants.VIDEO;
			}
		}
		return 0;
	}
}
