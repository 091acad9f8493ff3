/*
 * Holds a map of PicSteadVO by string key in a static field and persists it with Java
 * serialization to user_pic_stead.dat under the SystemParams save path. Nothing loads it lazily:
 * getUserPicMap returns null until init finds the file or saveUserPicMap supplies a map. Errors
 * while reading or writing are printed and swallowed.
 */
package com.misavan.xjwifi.cache.assets;

import com.misavan.xjwifi.vo.PicSteadVO;
import com.misavan.xjwifi.vo.SystemParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class ChatPicSteadCahce {

    private static Map<String, PicSteadVO> userPicMap;

    public Map<String, PicSteadVO> getUserPicMap() {
        return userPicMap;
    }

    public void init() {
        ObjectInputStream oos = null;
        try {
            String savePath = SystemParams.getInstance().getSavePath();
            File file = new File(savePath + "user_pic_stead.dat");
            // A missing file leaves the current map untouched, null on first use.
            if (!file.exists())
                return;
            oos = new ObjectInputStream(new FileInputStream(file));
            userPicMap = (Map<String, PicSteadVO>) oos.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public void saveUserPicMap(Map<String, PicSteadVO> userPicMap) {
        ObjectOutputStream oos = null;
        try {
            // Replaced before the write, so memory and file can differ if writing fails.
            this.userPicMap = userPicMap;
            String savePath = SystemParams.getInstance().getSavePath();
            File dirpath = new File(savePath);
            // Creates the save directory on first save so the FileOutputStream can open the file.
            if (!dirpath.exists()) {
                dirpath.mkdirs();
            }
            String savefile = savePath + "user_pic_stead.dat";
            File file = new File(savefile);
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(userPicMap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
