/*
 * Stores ShopInfo objects as Gson JSON in "SHOP_INFO", keyed by "shopInfo_" plus a caller key, and
 * reads them back. removeShopInfo clears all entries together. The class also reads a type and a
 * shop id from "share_type", which this class itself never writes.
 */
package com.misavan.xjwifi.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

/**
 * 当前的品牌店信息，保存在本地
 */
public class ShopShared {

    public void saveShopInfo(Context ctx, String key, ShopInfo shopInfo) {

        SharedPreferences shared = ctx.getSharedPreferences("SHOP_INFO",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        Gson g = new Gson();
        edit.putString("shopInfo_" + key, g.toJson(shopInfo));
        edit.commit();
    }

    public ShopInfo getShopInfo(Context ctx, String key) {

        Gson g = new Gson();
        // No entry gives the empty default string, and Gson returns null for empty input, so
        // callers must check for null.
        ShopInfo shopInfo = g.fromJson(
                ctx.getSharedPreferences("SHOP_INFO", Context.MODE_PRIVATE)
                        .getString("shopInfo_" + key, ""),
                ShopInfo.class);
        return shopInfo;
    }

    public void removeShopInfo(Context ctx) {
        ctx.getSharedPreferences("SHOP_INFO", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * share_type 中保存的类型，默认5
     */
    public int getShareType(Context context){
        SharedPreferences shared = context.getSharedPreferences("share_type", Context.MODE_PRIVATE);
        // Defaults to 5 when no type is stored. Shop id defaults to 0.
        int type = shared.getInt("type",5);
        return  type;
    }
    public long getShareShopId(Context context){
        SharedPreferences shared = context.getSharedPreferences("share_type", Context.MODE_PRIVATE);
        long  shopId = shared.getLong("shopId",0);
        return  shopId;
    }
}
