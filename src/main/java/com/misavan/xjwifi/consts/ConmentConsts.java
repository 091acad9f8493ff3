/*
 * Comment result codes; 10001 to 10005 overlap CommonConsts, so a single switch cannot tell these
 * apart.
 */
package com.misavan.xjwifi.consts;

/**
 * 评论常量类
 *
 */
public class ConmentConsts {

	public static final int CONMENT_SHOP_YES = 10001;
	public static final int CONMENT_SHOP_NO = 10002;
	public static final int GET_CONMENT_YES = 10003;
	public static final int GET_CONMENT_NO = 10004;
	
	public static final int GET_CONMENT = 10005;
}
