/*
 * Does the disk and network work behind ImgLoader. Each image is stored as filePath plus the MD5
 * of its URL plus ".data", so filePath needs a trailing separator. getImgFromCache checks the LRU
 * cache under that same MD5 key before decoding the file, and writePic2SDCard fills the file after
 * getBitMapFromUrl has downloaded the image. Read failures are printed and end as a null bitmap.
 */
package com.misavan.xjwifi.ui.common.imagedown;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.misavan.xjwifi.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicManager {
    public Bitmap getBitMapFromUrl(String urlString) {
        Bitmap bitmap = null;

        HttpURLConnection con = null;
        try {
            URL url;
            try {
                url = new URL(urlString);
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed URL yields null without opening any connection.
                return null;
            }
            try {
                con = (HttpURLConnection) url
                        .openConnection();
                InputStream inputStream = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return bitmap;
    }

    private Bitmap getBitMapFromSDCard(String url, String filePath, int inSampleSize) throws Exception {
        String fileName = MD5.toMD5(url);
        Bitmap bitmap = null;
        // Zero decodes at full size; otherwise, for example, inSampleSize 2 halves both sides and
        // keeps a quarter of the pixels.
        if (inSampleSize == 0) {
            try {
                bitmap = BitmapFactory.decodeFile(filePath + fileName + ".data");
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeFile(filePath + fileName + ".data", options);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public Bitmap getImgFromCache(int inSampleSize, String url, String filePath, LruCache<String, Bitmap> mMemoryCache) throws Exception {
        String fileName = MD5.toMD5(url);
        // The key is the URL hash alone, so whichever sample size decoded first is what later
        // calls get from memory.
        Bitmap result = mMemoryCache.get(fileName);
        if (result == null) {
            result = getBitMapFromSDCard(url, filePath, inSampleSize);
            if (result != null) {
                mMemoryCache.put(fileName, result);
            }
        }
        return result;
    }

    public void writePic2SDCard(Bitmap bitmap, String url, String filePath) {
        String fileName = MD5.toMD5(url);
        File file = new File(filePath + fileName + ".data");
        try {
            // If the directory does not exist, this throws an IOException, which is printed; an
            // existing file is kept and overwritten by the stream.
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            // Re-encoded as JPEG at quality 50.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
