/*
 * Turns image ids into URLs and loads them through the shared ImageLoader, with display options
 * from JApplication keyed by a default drawable for each kind of image.
 */
package com.misavan.jiebuy.uitl;

import android.widget.ImageView;

import com.misavan.jiebuy.JApplication;
import com.misavan.jiebuy.config.IConfig;
import com.misavan.xjwifi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网络图片加载(ImageLoader已在JApplication中初始化)
 */
public class ImageUtils {

	/**
	 * 图片id转为图片地址
	 */
	public static String getImgUrl(long imgId) {
		// The long id is written in decimal, so 42 and "42" give the same URL.
		return getImgUrl(String.valueOf(imgId));
	}

	public static String getImgUrl(String imgId) {
		// String.replace swaps every {id} placeholder in the configured pattern.
		return IConfig.IMG_URL.replace("{id}", imgId);
	}

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, JApplication.getDisplayImageOptions(R.drawable.pic));
	}

	/**
	 * 只加载图片(同时存入内存和磁盘缓存), 结果由listener接收
	 */
	public static void displayImage(String url, ImageLoadingListener listener) {
		// loadImage binds no view; the loaded bitmap reaches only the listener.
		ImageLoader.getInstance().loadImage(url, JApplication.getDisplayImageOptions(R.drawable.pic), listener);
	}

	/**
	 * 店铺大图, 失败时显示默认店铺图
	 */
	public static void displayImageForShopLogo(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, JApplication.getDisplayImageOptions(R.drawable.shoplogo));
	}

	/**
	 * 店铺logo, 失败时显示默认logo
	 */
	public static void displayImageForShopLogoPic(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, JApplication.getDisplayImageOptions(R.drawable.shoplogopic));
	}
}
