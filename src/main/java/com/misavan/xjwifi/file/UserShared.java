/*
 * Reads and writes an offline sign int in the "Offline" preferences file, defaulting to 0, and
 * reads a per-user type.
 */
package com.misavan.xjwifi.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserShared {


    public int getOfflineSign(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Offline", Context.MODE_PRIVATE);
        int sign = sp.getInt("sign", 0);
        return sign;
    }

    public void saveOfflineSign(int sign, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("Offline", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("sign", sign);
        edit.commit();
    }
    public int getUserType(Context ctx, String userId) {
        // Each user id has its own preferences file, e.g. "userType_42". The type reads as 0 when
        // nothing is stored there.
        int userType = ctx.getSharedPreferences("userType_"+userId,
                Context.MODE_PRIVATE).getInt("userType",0);
        return userType;
    }

}
