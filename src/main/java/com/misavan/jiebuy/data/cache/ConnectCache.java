/*
 * Keeps UserInfo records keyed by the decimal text of the user id in a static map shared by every
 * instance, persisted with Java serialization to user_connect.dat under the save path. Single
 * lookups and single saves load the file lazily while the map is still null, and each save
 * rewrites the whole map to disk. Read and write errors are printed and swallowed, leaving the map
 * as it was.
 */
package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.FilePathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ConnectCache {

    /**
     * Null until init reads an existing file or a save assigns it.
     */
    private static Map<String, UserInfo> userInfoMap;

    public Map<String, UserInfo> getFriendInfoMap() {
        return userInfoMap;
    }

    public void init() {
        ObjectInputStream oos = null;
        try {
            String savePath = FilePathUtils.getSaveDatePath();
            File file = new File(savePath + "user_connect.dat");
            // No file yet: return with the map still null, which the callers below treat as empty.
            if (!file.exists())
                return;
            oos = new ObjectInputStream(new FileInputStream(file));
            userInfoMap = (Map<String, UserInfo>) oos.readObject();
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

    public void saveFriendInfoMap(Map<String, UserInfo> userInfoMap) {
        ObjectOutputStream oos = null;
        try {
            // Assigned before writing, so the in-memory map changes even if the write below fails.
            this.userInfoMap = userInfoMap;
            String savePath = FilePathUtils.getSaveDatePath();
            File dirpath = new File(savePath);
            if (!dirpath.exists()) {
                dirpath.mkdirs();
            }
            String savefile = savePath + "user_connect.dat";
            File file = new File(savefile);
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(userInfoMap);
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

    public UserInfo getFriendInfoById(long id) {
        if (userInfoMap == null) {
            init();
        }
        if (userInfoMap == null) {
            return null;
        }
        // The key is the id's decimal text, e.g. id 42 looks up "42".
        return userInfoMap.get(String.valueOf(id));
    }

    public void saveFriendInfo(UserInfo userInfo) {
        if (userInfoMap == null) {
            init();
        }
        // If nothing could be loaded, start a new map, so the save below writes just this one
        // entry.
        Map<String, UserInfo> map = userInfoMap == null ? new HashMap<String, UserInfo>() : userInfoMap;
        map.put(String.valueOf(userInfo.getId()), userInfo);
        saveFriendInfoMap(map);
    }

}
