/*
 * Returns the 32 hex digits of a random UUID, with its four hyphens removed.
 */
package com.dranenia.util;

import java.util.UUID;

public class UUIDGenerator {

	/** 32位不带横线的随机UUID */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
