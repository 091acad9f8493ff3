package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private long id;
	private String logo;
	private String name;
	private double price;
	private boolean allowDiscount;	// 是否参与折扣
	private int stock;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isAllowDiscount() {
		return allowDiscount;
	}

	public void setAllowDiscount(boolean allowDiscount) {
		this.allowDiscount = allowDiscount;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}
}
