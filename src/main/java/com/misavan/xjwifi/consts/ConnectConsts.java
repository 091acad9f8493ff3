/*
 * A single code, 40001, in the connection range.
 */
package com.misavan.xjwifi.consts;

public class ConnectConsts {

	public static final int GET_WIFI_CONNIMUSER = 40001;
}
