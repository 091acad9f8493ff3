/*
 * Equality where two nulls are equal and a null actual equals only null.
 */
package com.misavan.jiebuy.uitl;

public class ObjectUtils {

	public static boolean isEquals(Object actual, Object expected) {
		return actual == expected || (actual != null && actual.equals(expected));
	}
}
