/*
 * Appends one timestamped line to a shop log file under the external storage directory, creating
 * the log folder when it is missing. An IOException is printed and swallowed rather than thrown to
 * the caller.
 */
package com.misavan.xjwifi.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tracking {

    public static void shopLog(String contont) {
        // The path ends with a separator, so the file name below can be appended directly.
        String savePath = Environment.getExternalStorageDirectory().getPath() + "/xiaoJiuWifi/log/";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String savefile = savePath + "shop.log";
        try {
            // The pattern yields the date, the 24-hour time and the weekday text in the default
            // locale. A fresh formatter per call avoids sharing a SimpleDateFormat between
            // threads.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
            // The true flag opens the file in append mode, so earlier entries stay. The inner
            // finally closes the writer even when write fails.
            BufferedWriter bw = new BufferedWriter(new FileWriter(new File(savefile), true));
            try {
                bw.write(dateformat.format(new Date())+ ":" + contont + "\r\n" );
            } finally {
                bw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
