/*
 * On process start, fixes the font scale at 1.0, initializes the global ImageLoader with caches in
 * the app's own cache directory, and creates a CacheManager from the application context, while
 * getDisplayImageOptions builds per-call display options.
 */
package com.misavan.jiebuy;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.misavan.jiebuy.data.cache.CacheManager;

import java.io.File;

public class JApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		   
		// Runs first so that resources read afterwards use the reset scale.
		initFontScale();
		
		// ImageLoader has to be initialized once before any display call, so it is done at
		// application start.
		ImageLoader.getInstance().init(getSimpleConfig());
		new CacheManager(getApplicationContext());
	}

	private ImageLoaderConfiguration getSimpleConfig() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "xiaojiu/imageloader/Cache");
		// Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, decoded sizes are limited
		// to 480x800, and LIFO order serves the newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100) // 缓存的文件数量
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		return config;
	}

	private void initFontScale() {
		Resources resource = getResources();
		Configuration c = resource.getConfiguration();
		// Overwriting fontScale and pushing the configuration back makes text ignore the system
		// font-size setting.
		c.fontScale = 1.0f;
		resource.updateConfiguration(c, resource.getDisplayMetrics());
	}

	/**
	 * 允许空uri调用
	 */
	public static DisplayImageOptions getDisplayImageOptions(int failImage) {
		// One drawable covers both an empty uri and a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(failImage) //设置UI再空uri的情况下
				.showImageOnFail(failImage) //加载出错
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		return options;
	}
}
