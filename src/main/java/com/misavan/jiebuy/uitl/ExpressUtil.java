/*
 * Static tables of drawable and string resource IDs, plus a few fixed values, for menus, share
 * panels and popups. Several methods come in pairs whose arrays have equal length and line up
 * index by index: share icons and labels, chat extras, both mine-page lists, the shop-owner list,
 * and trade IDs and names. Each call builds a new array, so a caller can change its copy without
 * affecting others.
 */
package com.misavan.jiebuy.uitl;

import com.misavan.xjwifi.R;

public class ExpressUtil {

    /**
     * 分享图标
     */
    public static int[] shareImageId() {
        // Two icons, matching shareImageId_Text item for item.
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
        // Two icons, in the same order as moreText.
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
        // Three labels, aligned with the three icons of mineId_Text_Pic_Base.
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
        // Two labels, aligned with the two icons of mineId_Text_Pic.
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
        // Seven ascending steps from 50 to 5000; a new step must keep the ascending order.
        return new int[]{50, 100, 200, 500, 1000, 2000, 5000};
    }

    /**
     * 附近的数据图标（旧版搜索首页）
     */
    public static int[] nearlyId_Text_Pic_Base() {
        return new int[]{
                R.drawable.fj, R.drawable.new_ic_accout_gifts, R.drawable.new_ic_accout_favourables
        };
    }

    /**
     * 主界面新店，搜索VIP卡，搜索优惠
     */
    public static int[] shopNewId_Text() {
        return new int[]{
                R.string.nearbyshop, R.string.searchvipcard, R.string.searchcounp
        };
    }

    /**
     * 店主端的个人信息修改
     */
    public static int[] shopId_Text() {
        // Six labels aligned with the six icons of shopId_Text_Pic; adding one here needs a
        // matching icon at the same index.
        return new int[]{
                R.string.wait_finish_order, R.string.all_finish_order, R.string.manage_vip_card,
                R.string.manage_coupons, R.string.we_manage, R.string.set_camera
        };
    }

    /**
     * 店主端的个人信息的图标
     */
    public static int[] shopId_Text_Pic() {
        return new int[]{
                R.drawable.new_ic_accout_pre_pay, R.drawable.new_ic_accout_order_finish, R.drawable.new_ic_accout_gifts,
                R.drawable.new_ic_accout_favourables, R.drawable.new_menu_set, R.drawable.new_camera
        };
    }

    /**
     * 店主商家管理
     */
    public static int[] managerId_Text() {
        return new int[]{
                R.string.free_finish_pages, R.string.charge_choose_templet
        };
    }

    /**
     * 关注分享联系小9摄像头pop
     */
    public static int[] care_share_index_all() {
        // The next two lists are prefixes of this one, so index 0 is always care and index 1 share
        // in all three.
        return new int[]{
                R.string.care, R.string.share, R.string.contact, R.string.x9_camera
        };
    }

    /**
     * 关注分享联系pop
     */
    public static int[] care_share_index_call() {
        return new int[]{
                R.string.care, R.string.share, R.string.contact
        };
    }

    /**
     * 关注分享pop
     */
    public static int[] care_share() {
        return new int[]{
                R.string.care, R.string.share
        };
    }

    /**
     * 行业编号，与 tradeName 按下标对应
     */
    public static String[] tradeId() {
        // Eight IDs paired by index with the eight tradeName labels; changing one list without the
        // other misaligns every later entry.
        return new String[]{
                "102002000000", "102005000000", "103000000000", "101004000000",
                "102005009000", "102007000000", "301", "0"
        };
    }

    /**
     * 行业名称
     */
    public static int[] tradeName() {
        return new int[]{
                R.string.shop_catering, R.string.shop_entertainment, R.string.shop_life, R.string.shop_car,
                R.string.shop_hotel, R.string.shop_ren, R.string.shop_travel, R.string.shop_more
        };
    }
}
