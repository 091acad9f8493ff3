/*
 * Loads user head images by face index and keeps decoded bitmaps in a map of soft references keyed
 * by that index. loadBitmap checks the map and, on a miss, runs getHeaderImg on a new thread.
 * getHeaderImg reads a local png and, if that fails, uses downImg to download a jpg from
 * Config.HEADER_URL into that same file, then caches the result and passes it to the callback.
 * loadBitmapByCache reads the map or the local file but never fills the map. Every access to the
 * map is synchronized on the map.
 */
package com.misavan.xjwifi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.misavan.jiebuy.data.vo.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncBitmapLoader {
	/**
	 * 头像缓存，以软引用保存已加载的图片。
	 */
	public HashMap<Long, SoftReference<Bitmap>> imageCache = null;
	public static AsyncBitmapLoader bitmapLoader;
	public static AsyncBitmapLoader getBitmapLoader(){
		if(bitmapLoader == null){
			bitmapLoader = new AsyncBitmapLoader();
		}
		return bitmapLoader ;
	}
	public AsyncBitmapLoader(){
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
	}
	
	/**
	 * Face index 0 gives null. An uncached index above 100, say 123, is decoded from the PicUtils
	 * head path plus "123.png", and any other uncached index gives null.
	 */
	public Bitmap loadBitmapByCache(long faceId, Context context){
		if(faceId != 0){
			SoftReference<Bitmap> bitmapCache;
			synchronized (imageCache) {
				bitmapCache = imageCache.get(faceId);
			}
			if (bitmapCache != null) {  
				Bitmap bitmap = bitmapCache.get();
				return bitmap;
			}
			else if(faceId > 100){
				String url = PicUtils.getUserHeadPathNoLas("", context) + faceId
						+ ".png";
				return BitmapFactory.decodeFile(url);
			}
		}
		return null;
	}
	/**
	 * The callback runs on this thread for a cache hit or a face index of 0, and on a new worker
	 * thread otherwise. If the cached reference was cleared, the image is loaded again on a worker thread.
	 */
	public void loadBitmap(final UserInfo info,final Context context, boolean isLoadLocated,
			final ImageCallBack callBack) {   
		// A null info returns without calling the callback, whereas a face index of 0 reports
		// null.
		if (info != null) {
			if(info.getLogo() != 0){
				SoftReference<Bitmap> bitmapCache;
				synchronized (imageCache) {
					bitmapCache = imageCache.get(info.getLogo());
				}
				Bitmap bitmap = bitmapCache != null ? bitmapCache.get() : null;
				if (bitmap != null) {
					if(callBack != null){
						callBack.imageLoad(bitmap);
					}
				} 
				else{
					new Thread() {
						public void run() {
							getHeaderImg(info,context, callBack);
						}
					}.start();
				}
			}
			else{
				if (callBack != null) {
					callBack.imageLoad(null);
				}
			}
		}
	}
	
	/**
	 * 获取网络的图片中
	 * 
	 * @param info
	 * @param context
	 * @param callBack
	 */
	public void getHeaderImg(UserInfo info, Context context,
			ImageCallBack callBack) {
		Bitmap bitmap = null;
		// For an index of 100 or less, such as 42, nothing is cached and the callback receives
		// null.
		if (info.getLogo() != 0
				&& info.getLogo() > 100) {
			String url = PicUtils.getUserHeadPathNoLas("", context) + info.getLogo()
					+ ".png";
			
			bitmap = BitmapFactory.decodeFile(url);
			//图片地址格式不一样
			if (bitmap == null) {
				// For index 123 this requests HEADER_URL plus "123-100-10.jpg" and saves the
				// download at the png path, so later loads find it on disk.
				String headimgUrl = Config.HEADER_URL+info.getLogo()+"-100-10.jpg";
				bitmap = downImg(url, headimgUrl);
			}
		} 	
			
		// Failures are not cached, so the next request for the same index tries again.
		if (bitmap != null){
			// Entries stored here are keyed by face index.
			synchronized (imageCache) {
				imageCache.put(info.getLogo(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if(callBack != null){
			callBack.imageLoad(bitmap);
		}
	}

	/**
	 * Any old file is deleted first because the stream below opens in append mode and would
	 * otherwise keep its bytes. Exceptions are printed, not thrown, and the result is whatever
	 * decodes from the file, or null if nothing does.
	 */
	public static Bitmap downImg(String filePath, String url) {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		File file = new File(filePath);
		if (file.exists()) { 
			file.delete();
		}
		try {
			URL tp = new URL(url);
			conn = (HttpURLConnection) tp.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(filePath, true);
			byte[] buff = new byte[8192];
			int len = 0;
			while ((len = is.read(buff)) > 0) {
				fos.write(buff, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
		return BitmapFactory.decodeFile(filePath);
	}
	
	public interface ImageCallBack {
		public void imageLoad(Bitmap bitmap);
	}
	
}
