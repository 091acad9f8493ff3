/*
 * Shop detail page codes, from 30001 to 30003.
 */
package com.misavan.xjwifi.consts;

/**
*商家详情页面
*/
public class ShopConsts {

	public static final int  GET_ORDER_COUNT			=  	30001;
	public static final int  SEND_COUPONS			=		30002;
	public static final int  ADD_FAVORITES			=		30003;
	
}
