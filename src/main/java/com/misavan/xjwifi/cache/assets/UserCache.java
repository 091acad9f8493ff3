package com.misavan.xjwifi.cache.assets;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.misavan.xjwifi.vo.UserInfo;

public class UserCache {

    private static UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void init(Context context) {
        Gson gson = new Gson();
        // Reads the JSON written by saveUserInfo under the key "user".
        userInfo = gson.fromJson(
                context.getSharedPreferences("user_sessionId", Context.MODE_PRIVATE).getString("user", ""),
                UserInfo.class);
    }

    public void saveUserInfo(Context context, UserInfo userInfo) {
        // The memory copy changes before the preferences are written.
        this.userInfo = userInfo;
        SharedPreferences preferences = context.getSharedPreferences("user_sessionId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString("user", gson.toJson(userInfo));
        // commit writes synchronously, so this blocks the calling thread until saved.
        editor.commit();
    }


    public void removeUserInfo(Context context) {
        this.userInfo = null;
        SharedPreferences preferences = context.getSharedPreferences("user_sessionId", Context.MODE_PRIVATE);
        // clear removes every key in "user_sessionId", not only "user".
        preferences.edit().clear().commit();
    }


}
