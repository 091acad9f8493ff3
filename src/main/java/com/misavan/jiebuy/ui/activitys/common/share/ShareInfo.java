/*
 * Mutable holder filled through setters, with every field null until set. Values are stored by
 * reference without checks, so getBitmap returns the very Bitmap that was passed to setBitmap.
 */
package com.misavan.jiebuy.ui.activitys.common.share;

import android.graphics.Bitmap;

/**
 * 分享内容：链接、标题、描述与缩略图
 */
public class ShareInfo {
	private String shareUrl;
	private String shareTitle;
	private String shareDescription;	// 分享描述
	private Bitmap bitmap;

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
