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

    /**
     * 旧版"我的"页: 关注、会员卡、优惠券
     */
    public static int[] mineId_Text_Base() {
        return new int[]{
                R.string.mine_care_for, R.string.mine_vip_card, R.string.mine_coupons
        };
    }

    public static int[] mineId_Text_Pic_Base() {
        return new int[]{
                R.drawable.guanzhu, R.drawable.new_ic_accout_gifts, R.drawable.new_ic_accout_favourables
        };
    }

    /**
     * 旧版"我的"页: 个人信息、收货地址
     */
    public static int[] mineId_Text() {
        return new int[]{
                R.string.base_userinfo, R.string.take_goods_address
        };
    }

    public static int[] mineId_Text_Pic() {
        return new int[]{
                R.drawable.new_menu_mine_select, R.drawable.new_ic_accout_address
        };
    }

    /**
     * 距离分档(米), 从小到大
     */
    public static int[] distance() {
        return new int[]{50, 100, 200, 500, 1000, 2000, 5000};
    }
}
