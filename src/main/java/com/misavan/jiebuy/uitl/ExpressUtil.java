package com.misavan.jiebuy.uitl;

import com.misavan.xjwifi.R;

public class ExpressUtil {

    /**
     * 分享图标
     */
    public static int[] shareImageId() {
        return new int[]{
                R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon
        };
    }

    /**
     * 分享图标描述
     */
    public static int[] shareImageId_Text() {
        return new int[]{
                R.string.wx_wb, R.string.pyq_wb
        };
    }

    /**
     * 聊天附加按钮
     */
    public static int[] moreImageId() {
        return new int[]{
                R.drawable.chat_tool_camera, R.drawable.chat_tool_photo
        };
    }


    /**
     * 聊天附加按钮描述
     */
    public static int[] moreText() {
        return new int[]{
                R.string.photograph, R.string.picture
        };
    }

}
