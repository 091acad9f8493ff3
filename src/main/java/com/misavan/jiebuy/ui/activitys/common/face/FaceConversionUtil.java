package com.misavan.jiebuy.ui.activitys.common.face;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table of the chat faces (表情): the drawables f0, f1, ... in order, each written in a message as
 * "[fN]". calec() empties the table and initData fills it, so calling both again rebuilds it
 * without duplicates.
 */
public class FaceConversionUtil {
	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情文字 -> 图片资源 id */
	private Map<String, Integer> emojiMap = new HashMap<String, Integer>();
	/** 表情文字，按资源顺序 */
	private List<String> emojis = new ArrayList<String>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	public synchronized void calec() {
		emojiMap.clear();
		emojis.clear();
	}

	/**
	 * Reads the face drawables f0, f1, ... until the first missing number.
	 */
	public synchronized void initData(Context context) {
		String packageName = context.getPackageName();
		for (int i = 0;; i++) {
			String name = "f" + i;
			int resId = context.getResources().getIdentifier(name, "drawable", packageName);
			if (resId == 0) {
				break;
			}
			String text = "[" + name + "]";
			emojiMap.put(text, resId);
			emojis.add(text);
		}
	}
}
