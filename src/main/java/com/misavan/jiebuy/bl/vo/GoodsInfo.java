package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 商品信息
 */
public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int browse;	// 浏览数
	private double disPrice;	// 折扣价
	private int icons;	// 标签位
	private long id;
	private long logo;	// 图片id
	private String name;
	private double oldPrice;	// 原价
	private double price;
	private int products_count;	// 订单中的数量
	private int sell;	// 销量
	private long shopId;
	private int state;
	private int stock;	// 库存

	public int getBrowse() {
		return browse;
	}

	public void setBrowse(int browse) {
		this.browse = browse;
	}

	public double getDisPrice() {
		return disPrice;
	}

	public void setDisPrice(double disPrice) {
		this.disPrice = disPrice;
	}

	public int getIcons() {
		return icons;
	}

	public void setIcons(int icons) {
		this.icons = icons;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLogo() {
		return logo;
	}

	public void setLogo(long logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getProducts_count() {
		return products_count;
	}

	public void setProducts_count(int products_count) {
		this.products_count = products_count;
	}

	public int getSell() {
		return sell;
	}

	public void setSell(int sell) {
		this.sell = sell;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	/**
	 * 收藏商品统计：在售、下架、停业
	 */
	public static class Statistics implements Serializable {

		private static final long serialVersionUID = 1L;

		private int closeDown;
		private int sell;
		private int undercarriage;

		public int getCloseDown() {
			return closeDown;
		}

		public void setCloseDown(int closeDown) {
			this.closeDown = closeDown;
		}

		public int getSell() {
			return sell;
		}

		public void setSell(int sell) {
			this.sell = sell;
		}

		public int getUndercarriage() {
			return undercarriage;
		}

		public void setUndercarriage(int undercarriage) {
			this.undercarriage = undercarriage;
		}
	}
}
