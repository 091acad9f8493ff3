/*
 * Delegates to MD5.toMD5, so both give the same digest for the same string.
 */
package com.ixlatec.demo.util;

public class MD5Util {

	/**
	 * 设备密码加密，与服务器下发的 devicePasswd 比较，32位小写十六进制
	 */
	public static String encode(String str) {
		return MD5.toMD5(str);
	}
}
