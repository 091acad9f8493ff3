/*
 * Does the network, disk and memory work behind ImgLoader. It downloads and decodes a bitmap,
 * reads and writes it as a file named by the MD5 of its URL plus ".data", and fills a shared
 * LruCache under the same hash key. filePath is joined to that name by plain concatenation, so it
 * must already end with a separator. Most failures are printed and come back as null or false
 * instead of being thrown.
 */
package com.misavan.jiebuy.ui.activitys.common.imagedown;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.misavan.jiebuy.uitl.MD5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicManager {

    public Bitmap getBitMapFromUrl(String urlString) {
        Bitmap bitmap = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
        	URL url = null;
			try {
				url = new URL(urlString);
			} catch (Exception e) {
				e.printStackTrace();
				// A malformed URL returns null before any connection is opened; finally still
				// runs, with both handles null.
				return bitmap;
			}
            conn =(HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            
            // decodeStream yields null for data it cannot decode, and the caller treats that as a
            // failed download.
            bitmap = BitmapFactory.decodeStream(is);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if(is != null){
        		try {
        			is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if(conn != null){
        		conn.disconnect();
        	}
        }
        return bitmap;
    }

    private Bitmap getBitMapFromSDCard(String url, String filePath, int inSampleSize) throws Exception {
        String fileName = MD5.toMD5(url);
        Bitmap bitmap = null;
        // 0 decodes at full size. Any other value is a sample size: 4 gives a quarter of the width
        // and height, a sixteenth of the pixels.
        if(inSampleSize == 0){
        	try {
        		bitmap = BitmapFactory.decodeFile(filePath + fileName + ".data");
        	} catch (Exception e) {
        		e.printStackTrace();
        	} catch (OutOfMemoryError e) {
        		e.printStackTrace();
        		System.gc();
        	}
        }else{
        	try {
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inSampleSize = inSampleSize;
        		bitmap = BitmapFactory.decodeFile(filePath + fileName + ".data",options);
        	} catch (Exception e) {
        		e.printStackTrace();
        	} catch (OutOfMemoryError e) {
        		e.printStackTrace();
        		System.gc();
        	}
        }
        return bitmap;
    }

    public Bitmap getImgFromCache(int inSampleSize,String url, String filePath, LruCache<String, Bitmap> mMemoryCache) throws Exception {
        String fileName = MD5.toMD5(url);
        // The key is only the URL hash, so one URL loaded at different sample sizes shares a
        // single entry, whichever was cached first.
        Bitmap bitmap = mMemoryCache.get(fileName);
        if (bitmap == null) {
            bitmap = getBitMapFromSDCard(url, filePath, inSampleSize);
            if (bitmap != null) {
                // Only a successful disk decode goes into memory; misses are not cached.
                mMemoryCache.put(fileName, bitmap);
            }
        }
        return bitmap;
    }

    public boolean writePic2SDCard(Bitmap bitmap, String url, String filePath) {
    	boolean succ = false;
        String fileName = MD5.toMD5(url);
        try {
            File file = new File(filePath + fileName + ".data");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // Always written as JPEG at quality 80, whatever the source format. succ turns true
            // only if flush and close finish without an IOException.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            succ = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return succ;
    }
}
