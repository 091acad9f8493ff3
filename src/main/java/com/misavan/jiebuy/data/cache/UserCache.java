/*
 * Keeps the signed-in user in a static field shared by every instance and mirrors it as Gson JSON
 * under "user" in the "user_sessionId" preferences. It also stores each friend's face index and
 * nickname in the "friend_info" preferences, under keys built from a prefix plus the user id.
 * getUserInfo returns null until init or saveUserInfo has set the field.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.misavan.jiebuy.data.vo.UserInfo;

public class UserCache {

    /**
     * Static, so a save or removal through any UserCache is seen by all of them.
     */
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

    /**
     * Keys are "face" plus the id, so user 42 is stored under "face42"; a missing entry reads back
     * as 0.
     */
    public void saveFriendFaceIndex(Context context, long userId, long faceIndex) {
        context.getSharedPreferences("friend_info", Context.MODE_PRIVATE).edit()
                .putLong("face" + userId, faceIndex).commit();
    }

    public long getFriendFaceIndex(Context context, long userId) {
        return context.getSharedPreferences("friend_info", Context.MODE_PRIVATE).getLong("face" + userId, 0);
    }

    public void saveFriendNickName(Context context, long userId, String nickName) {
        context.getSharedPreferences("friend_info", Context.MODE_PRIVATE).edit()
                .putString("name" + userId, nickName).commit();
    }

    /**
     * Uses the "name" prefix and returns null when no nickname was saved for that id.
     */
    public String getFriendNickName(Context context, long userId) {
        return context.getSharedPreferences("friend_info", Context.MODE_PRIVATE).getString("name" + userId, null);
    }

}
