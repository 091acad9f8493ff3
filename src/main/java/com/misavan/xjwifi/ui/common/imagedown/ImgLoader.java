/*
 * Loads bitmaps by URL through a shared singleton. It tries a memory LRU cache first, then a file
 * on disk, and otherwise starts a background download on ThreadPoolUtils. The downloaded image is
 * written to disk by PicManager and delivered through an ImgCallback on the handler's thread. The
 * urls list stops a second download of the same URL from starting while one is running.
 */
package com.misavan.xjwifi.ui.common.imagedown;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.misavan.xjwifi.net.http.ThreadPoolUtils;
import com.misavan.xjwifi.util.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImgLoader {
    /**
     * Created without a Looper argument, so it posts to the thread that first calls getInstance;
     * that must be the main thread for callbacks to touch views.
     */
    private Handler handler = new Handler();
    /**
     * MD5 names of URLs with a running download; the check and the add happen under one lock, so
     * two callers can't both start the same download.
     */
    private List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    public static ImgLoader imgLoader;

    private LruCache<String, Bitmap> mMemoryCache;

    public void initMemoryCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is in bytes: with a 64 MB heap limit, the cache holds 8 MB of pixels.
        int mCacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes to match the budget. For example, a 200x100
                // ARGB_8888 bitmap has 800-byte rows times 100 rows, which is 80,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static ImgLoader getInstance() {
        if (imgLoader == null) {
            imgLoader = new ImgLoader();
            imgLoader.initMemoryCache();
            manager = new PicManager();
        }
        return imgLoader;
    }

    private static PicManager manager;

    public Bitmap loadImg(final int inSampleSize, final String url, final String filePath, final ImgCallback callback) {
        Bitmap result = null;
        try {
            result = manager.getImgFromCache(inSampleSize, url, filePath, mMemoryCache);

            // On a miss, null is returned at once, and the image arrives later only through the
            // callback; it is not put in memory here, so a later call reads it back from the file.
            if (result == null) {
                String fileName = MD5.toMD5(url);
                synchronized (urls) {
                    if (urls.contains(fileName)) {
                        // A repeat request during a running download returns null, and this
                        // caller's callback is never called.
                        return result;
                    }
                    urls.add(fileName);
                }
                {
                    ThreadPoolUtils.submit(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = manager.getBitMapFromUrl(url);
                            manager.writePic2SDCard(bitmap, url, filePath);
                            String fileName = MD5.toMD5(url);
                            urls.remove(fileName);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.refresh(bitmap);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
