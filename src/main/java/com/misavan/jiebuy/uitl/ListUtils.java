/*
 * Emptiness test where a null list also counts as empty.
 */
package com.misavan.jiebuy.uitl;

import java.util.List;

public class ListUtils {

	public static <V> boolean isEmpty(List<V> sourceList) {
		return sourceList == null || sourceList.size() == 0;
	}
}
