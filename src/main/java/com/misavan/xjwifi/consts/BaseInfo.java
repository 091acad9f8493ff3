/*
 * Shared constants, including the failure code and message that UserCall's callbacks also use as
 * defaults.
 */
package com.misavan.xjwifi.consts;

public class BaseInfo {
	public  static final int ALL_AREA = 2;
	public  static final int ALL_TYPE = 1;
	/**
	 * Not final, so PAGE_COUNT can be changed at runtime.
	 */
	public static int PAGE_COUNT = 10;
	
	public static  final String MESSAGE_ERROR = "网络无法连接";
	public static  final int  CODE_ERROR = -99;
	public static  final int  CODE_SUCCESS = 0;
}
