/*
 * Integer message codes from 10001 to 10008, covering version checks, network reset, city homepage
 * updates, camera checks, ads and tab selection.
 */
package com.misavan.xjwifi.consts;

public class CommonConsts {

	public static final int VERSION_YES = 10001;
	public static final int VERSION_NO = 10002;
	public static final int NET_RESET = 10003;
	public static final int UPDATE_CITY_HOMEPAGE = 10004;

	
	public static final int X9CAMERA_YES= 10005;
	public static final int X9CAMERA_NO= 10006;
	public static final int ADD_PROXY_AD= 10007;
	
	public static final int INIT_SELECT_TAB= 10008;
}
