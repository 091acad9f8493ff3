/*
 * Receives all share data at once, keyed by platform, with each platform's values held in a map by
 * name.
 */
package com.misavan.jiebuy.ui.activitys.mobshare.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/** 独立分享实现接口 */
public interface ThemeShareCallback {
	
	void doShare(HashMap<Platform, HashMap<String, Object>> shareData);
}
