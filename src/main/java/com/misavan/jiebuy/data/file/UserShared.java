/*
 * Caches uploaded profile intro image data as text in the private user_info_pic preferences file,
 * one entry per file id, returning INIT_NODATA_NULL for ids never saved.
 */
package com.misavan.jiebuy.data.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.misavan.jiebuy.config.IErrorCode;

public class UserShared implements IErrorCode {


    /**
     * 保存个人中心上传介绍图片
     */
    public void saveUserInfoPic(Context context,long fileId,String files)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info_pic", Context.MODE_PRIVATE).edit();
        // The key is "pic" plus the id, e.g. fileId 7 gives "pic7".
        editor.putString("pic"+fileId,files);
        editor.commit();
    }
    /**
     * 获取个人中心上传介绍图片
     */
    public String getUserInfoPic(Context context,long fileId){
        String nodeId = context.getSharedPreferences("user_info_pic", Context.MODE_PRIVATE).getString("pic"+fileId, INIT_NODATA_NULL);
        return nodeId;
    }
}
