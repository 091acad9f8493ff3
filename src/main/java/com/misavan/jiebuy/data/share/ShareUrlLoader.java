/*
 * Supplies the address shared when inviting friends: each loadShareInfo call returns a new
 * ShareUrl holding the fixed download page address, which only this outer class can set.
 */
package com.misavan.jiebuy.data.share;

import android.content.Context;

/**
 * 邀请好友时分享的地址：应用下载页。
 */
public class ShareUrlLoader {

	private static final String DOWNLOAD_URL = "http://download.example:86/app/touch/download_x9.html";

	public ShareUrlLoader(Context context) {
	}

	public ShareUrl loadShareInfo(Context context) {
		ShareUrl shareUrl = new ShareUrl();
		shareUrl.url = DOWNLOAD_URL;
		return shareUrl;
	}

	public static class ShareUrl {

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
