/*
 * Lazily created singleton holding a shop id, which stays 0 until setShopId is called.
 */
package com.misavan.jiebuy.data.cache;

public class CacheData {

	private static CacheData instance = null;

	// 商店id
	private long shopId;

	public static CacheData getInstance() {
		if (instance == null) {
			instance = new CacheData();
		}
		return instance;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
}
