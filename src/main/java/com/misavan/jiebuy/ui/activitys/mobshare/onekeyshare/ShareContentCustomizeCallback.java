/*
 * Lets a caller receive each platform together with the share parameters meant for it.
 */
package com.misavan.jiebuy.ui.activitys.mobshare.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 分享到平台的回调 */
public interface ShareContentCustomizeCallback {
	 void onShare(Platform platform,
			Platform.ShareParams paramsToShare);
}
