/*
 * Serves a bitmap for a URL from a memory cache, then from a file in the given directory, and
 * otherwise downloads it on a worker pool. getInstance builds the one shared instance together
 * with its cache and the PicManager that does the fetching, decoding and writing. loadImg returns
 * any cached bitmap at once. On a miss it returns null, and once the download has been written to
 * disk it hands the new bitmap to the callback on the main thread.
 */
package com.misavan.jiebuy.ui.activitys.common.imagedown;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.RecentOpExt;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.Date;

/**
 * ImgLoader 用于下载图片并缓存，下载完成后通过回调通知页面<br>
 * 
 */
public class ImgLoader {
	public static ImgLoader imgLoader;
	/**
	 * m储存Bitmap缓存对象
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private static PicManager manager;
	private RecentOpExt recentOp = new RecentOpExt(5000, 2000, 1);
	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()); 

	
	public void initMemoryCache() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is in bytes, one eighth of the maximum heap: a 64 MB heap gives an 8 MB
		// cache.
		int mCacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows, so entries are measured in the same byte units as the
				// budget.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 获取当前类实例
	 * 
	 * @return ImgLoader 返回ImgLoader
	 */
	public static ImgLoader getInstance() {
		if (imgLoader == null) {
			imgLoader = new ImgLoader();
			imgLoader.initMemoryCache();
			// manager is static and is assigned only here, so loadImg depends on getting the
			// instance through this method.
			manager = new PicManager();
		}
		return imgLoader;
	}

	/**
	 * 从缓存获取图片，没有时从网络获取
	 * 
	 * @param url
	 */
	public Bitmap loadImg(final int inSampleSize, final String url,
			final String filePath, final ImgCallback callback) {
		Bitmap bitmap = null;
		// An empty URL returns null before either cache is touched.
		if (StringUtils.isEmpty(url)) {
			return bitmap;
		}
		try {

			bitmap = manager.getImgFromCache(inSampleSize, url, filePath,
					mMemoryCache);
			if (bitmap == null) {
				String fileName = MD5.toMD5(url);
				// A download is queued only when find returns false for the hashed name and the
				// current time.
				boolean isFound = recentOp.find(fileName, new Date().getTime());
				if (!isFound) {
					ImageThreadPoolUtils.submit(new Runnable() {

						@Override
						public void run() {
							Bitmap bitmap = manager.getBitMapFromUrl(url);
							if (bitmap != null) {
								boolean succ = manager.writePic2SDCard(bitmap,
										url, filePath);
								// The callback fires only after the file write succeeds.
								if (succ && callback != null) {
									synchronized (bitmap) {
										final Bitmap _finalBitmap = bitmap;
										handler.post(new Runnable() {

											@Override
											public void run() {
												if (callback != null) {
													callback.refresh(_finalBitmap);
												}
											}

										});
									}
								}
							}
						}
					});
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
