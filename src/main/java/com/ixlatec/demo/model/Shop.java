/*
 * Serializable holder for a shop name plus a user shop id and name, read and written through plain
 * accessors.
 */
package com.ixlatec.demo.model;

import java.io.Serializable;

public class Shop implements Serializable {

	private static final long serialVersionUID = -835755147357912860L;
	private String shopName;

	/**
	 * Boxed Long, so the id can be null when absent.
	 */
	private Long userShopId;
	private String userShopName;

	public void setUserShopName(String userShopName) {
		this.userShopName = userShopName;
	}

	public Long getUserShopId() {
		return userShopId;
	}

	public void setUserShopId(Long userShopId) {
		this.userShopId = userShopId;
	}

	public String getUserShopName() {
		return userShopName;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

}
