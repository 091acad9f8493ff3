/*
 * Keeps one shared shopping cart in memory for the process: a list of CartInfo lines with
 * quantities, and a list of GoodsInfo items kept alongside it. addCart and minusCart change the
 * quantities, while addGoods and minusGoods keep the goods list matched to those quantities.
 * minusGoods reads the quantity through getGoodsNumber, so minusCart must run first for a removal
 * to take effect. Totals for count and money are worked out again on each call by summing the
 * lines.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragment;

import com.misavan.jiebuy.bl.vo.CartInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.uitl.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车（单例）
 *
 */
public class Cart {
    /**
     * One CartInfo per goods id, because addCart raises an existing line instead of adding a
     * second one.
     */
    public List<CartInfo> cart = new ArrayList<CartInfo>();

    private static Cart instance = null;

    public List<GoodsInfo> goodsListData = new ArrayList<GoodsInfo>();

    /**
     * Creates the instance lazily on the first call; later calls return that same object, so all
     * screens share one cart.
     */
    public static Cart getInstance() {
        if (instance == null) {
            instance = new Cart();
        }
        return instance;
    }

    public List<GoodsInfo> getGoodsListData() {
        return goodsListData;
    }

    public void setGoodsListData(List<GoodsInfo> goodsListData) {
        this.goodsListData = goodsListData;
    }

    /**
     * Sums the quantities across all lines, so two lines with 2 and 3 items give "5", and an empty
     * cart gives "0".
     */
    public String getCartNumber() {
        int number = 0;
        for (CartInfo cartInfo : cart) {
            number += cartInfo.getNumber();
        }
        return String.valueOf(number);
    }

    /**
     * Returns the quantity of the first line whose id matches, or 0 when the goods are not in the
     * cart.
     */
    public int getGoodsNumber(long goodsId) {
        int number = 0;
        for (CartInfo cartInfo : cart) {
            if (cartInfo.getGoodsId() == goodsId) {
                number = cartInfo.getNumber();
                break;
            }
        }
        return number;
    }

    /**
     * Adds up each line's getMoney and puts the ￥ sign in front of NumberUtil's formatting of the
     * total.
     */
    public String getCartMoney() {
        double money = 0f;
        for (CartInfo cartInfo : cart) {
            money += cartInfo.getMoney();
        }
        return "￥" + NumberUtil.parseDecimalFormat(money);
    }

    /**
     * 更新商品列表，移除购物车中数量为0的商品
     *
     * @param goodsInfo 商品
     */
    public void minusGoods(GoodsInfo goodsInfo) {
        // Removal here uses GoodsInfo equality, while the loop below matches on id.
        if (getInstance().getGoodsNumber(goodsInfo.getId()) == 0) {
            goodsListData.remove(goodsInfo);
        }

        // Once no goods remain, the cart lines are cleared as well, so both lists end up empty
        // together.
        if (goodsListData.size() == 0) {
            goodsListData.clear();
            getInstance().clearCart();
        }
        for (int i = 0; i < goodsListData.size(); i++) {
            if (goodsListData.get(i).getId() == goodsInfo.getId()) {
                //相等
                goodsListData.set(i, goodsInfo);
                if (getInstance().getGoodsNumber(goodsInfo.getId()) == 0) {
                    goodsListData.remove(i);
                }
            }
        }
    }

    /**
     * 购物车中商品数量减一，数量为1时移除
     *
     * @param goodsId 商品
     */
    public void minusCart(long goodsId) {
        for (CartInfo cartInfo : cart) {
            if (cartInfo.getGoodsId() == goodsId) {
                int number = cartInfo.getNumber();
                // Lowers the quantity, for example from 3 to 2; at 1 the whole line is removed
                // instead of being left at 0.
                if (number > 1) {
                    cartInfo.setNumber(number - 1);
                } else {
                    cart.remove(cartInfo);
                }
                // Leaving the for-each loop right after the removal keeps its iterator from
                // stepping on past the changed list.
                break;
            }
        }
    }

    /**
     * 添加商品到商品列表，已存在则替换
     *
     * @param goodsInfo 商品
     */
    public void addGoods(GoodsInfo goodsInfo) {
        // Replaces every entry with the same id, or appends one when none matches; an empty list
        // always appends.
        if (goodsListData.size() != 0) {
            boolean isadd = false;
            for (int i = 0; i < goodsListData.size(); i++) {
                if (goodsListData.get(i).getId() == goodsInfo.getId()) {
                    //相等
                    goodsListData.set(i, goodsInfo);
                    isadd = true;
                }
            }
            if (!isadd) {
                goodsListData.add(goodsInfo);
            }
        } else {
            goodsListData.add(goodsInfo);
        }
    }

    /**
     * 购物车中商品数量加一，不存在则新增
     *
     * @param goodsInfo 商品
     */
    public void addCart(GoodsInfo goodsInfo) {
        boolean isFindId = false;
        for (CartInfo cartInfo : cart) {
            if (cartInfo.getGoodsId() == goodsInfo.getId()) {
                cartInfo.setNumber(cartInfo.getNumber() + 1);
                isFindId = true;
                break;
            }
        }
        if (!isFindId) {
            // A new line starts at quantity 1 and copies the goods' name and price at the moment
            // it is added.
            CartInfo cartInfo = new CartInfo();
            cartInfo.setGoodsId(goodsInfo.getId());
            cartInfo.setNumber(1);
            cartInfo.setGoodsName(goodsInfo.getName());
            cartInfo.setPrice(goodsInfo.getPrice());
            cart.add(cartInfo);
        }

    }

    public void clearCart() {
        cart.clear();
    }
}
