/*
 * Plain mutable value holder: the constructor stores all three strings exactly as given, with no
 * null or format checks, and each getter returns the stored value unchanged until its setter
 * replaces it.
 */
package com.misavan.jiebuy.ui.activitys.common.gallery.lib;

/**
 * One gallery image: its address and optional title and description.
 */
public class ImageItem {
	private String imageUrl;
	private String title;
	private String description;

	public ImageItem(String imageUrl, String title, String description) {
		this.imageUrl = imageUrl;
		this.title = title;
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
