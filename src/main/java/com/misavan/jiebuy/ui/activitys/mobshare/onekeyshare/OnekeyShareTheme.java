/*
 * Lists the two share-screen styles a caller can pick from.
 */
package com.misavan.jiebuy.ui.activitys.mobshare.onekeyshare;

/** 传统主题和新版主题样式 */
public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
