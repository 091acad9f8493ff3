package com.misavan.jiebuy.bl.vo;

/**
 * 购物车中的一种商品及其数量
 */
public class CartInfo {

	private long goodsId;
	private String goodsName;
	private int number;
	private double price;

	public long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * 小计：单价乘以数量
	 */
	public double getMoney() {
		return price * number;
	}
}
