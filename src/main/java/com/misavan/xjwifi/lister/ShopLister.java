/*
 * Five static slots hold the shop-related result listeners: shop details, favorites and coupon
 * messages, and two order-count callbacks with identical signatures. Each slot starts null and
 * holds one listener, and a new assignment replaces the old one.
 */
package com.misavan.xjwifi.lister;

import com.misavan.xjwifi.vo.nearby.ShopInfo;

public class ShopLister{

    public static GetShop getShop;

    public static AddFavorites addFavorites;

    public static Out_GetOrderCount out_GetOrderCount;

    public static GetOrderCount getOrderCount;

    public static SendCoupons sendCoupons;

    public interface GetShop {
        void result(int what, String msg, ShopInfo shopInfo);
    }

    public interface AddFavorites {
        void result(String msg);
    }

    /**
     * It has the same parameters as GetOrderCount, but the two are distinct types. A listener
     * stored in one slot cannot be placed in the other.
     */
    public interface Out_GetOrderCount {
        void result(int what, int grade, int count);
    }

    public interface GetOrderCount {
        void result(int what, int grade, int count);
    }

    public interface SendCoupons {
        void result(String msg);
    }

}
