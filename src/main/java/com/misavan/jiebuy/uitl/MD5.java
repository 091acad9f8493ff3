/*
 * Hashes the UTF-8 bytes of a string with the platform MD5 digest and writes the 16 result bytes
 * as hex.
 */
package com.misavan.jiebuy.uitl;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
			'C', 'D', 'E', 'F' };

	/**
	 * 字符串(UTF-8)的MD5, 32位大写十六进制
	 */
	public static String toMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The high nibble is written first, then the low one. The & 0x0f drops sign
				// extension, so byte -1 (0xFF) gives "FF", not an index below zero.
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
