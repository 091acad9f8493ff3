/*
 * Downloads a URL to a local file on a pool thread, started through getHeadImg. downImg removes
 * any existing file, opens the file in append mode and copies the response in 1 KB chunks. Errors
 * are printed, and the streams and connection are closed in the finally block. After each
 * download, successful or not, run sleeps five seconds before returning.
 */
package com.misavan.xjwifi.net.http;

import android.os.Handler;

import com.misavan.jiebuy.uitl.ThreadPoolUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile implements Runnable {

    private String fileName = null;

    private String urlString = null;

    private Handler handler = null;

    public DownloadFile(String fileName, String urlString) {
        this.fileName = fileName;
        this.urlString = urlString;
    }

    /**
     * Returns at once and reports no result to the caller.
     */
    public static void getHeadImg(String fileName, String urlString) {
        DownloadFile downloadheadImg = new DownloadFile(fileName, urlString);
        ThreadPoolUtils.submit(downloadheadImg);
    }

    @Override
    public void run() {
        try {
            downImg(this.fileName);
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downImg(String fileName) {
            File file = new File(fileName);
            // 文件以追加方式写入，先删除旧文件
            if (file.exists()) {
                file.delete();
            }
            HttpURLConnection c = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL myURL = new URL(urlString);
                c = (HttpURLConnection) myURL.openConnection();
                is = c.getInputStream();
                // Append mode relies on the delete above. If that delete fails, the new bytes are
                // added after the old content.
                fos = new FileOutputStream(fileName, true);
                byte[] buffer2 = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer2)) > 0) {
                    fos.write(buffer2, 0, count);
                }
                fos.close();
                is.close();
                c.disconnect();
                if (handler != null) {
                    handler.sendEmptyMessage(1001);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                if (c != null) {
                    c.disconnect();
                }
            }
    }

    /**
     * A null-tolerant close that prints rather than throws, so one failing close does not stop the
     * next one in the finally block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
