/*
 * Holds one voucher offered on an order: its id, the single flag, par and priceUsed amounts,
 * effect and lost dates, issuing shop id and name, code, and shop logo. It has only getters and
 * setters. The dates are kept as text, so nothing here parses or compares them.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so the JVM derives one from the class
 * structure, and any member change alters it.
 */
public class Vouchers implements Serializable {

	private long id;
	
	private boolean single;
	
	private double par;
	
	private double priceUsed;
	
	private String effectDate;
	
	private String lostDate;
	
	private long shopId;
	
	private String shopName;
	
	private String code;
	
	/**
	 * Kept as a String here, whereas ShopInfo keeps its logo ids as long values.
	 */
	private String shopLogo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 
	 * @return boolean  优惠 卷是否等于 本单
	 */
	public boolean isSingle() {
		return single;
	}

	public double getPar() {
		return par;
	}

	public void setPar(double par) {
		this.par = par;
	}

	public double getPriceUsed() {
		return priceUsed;
	}

	public void setPriceUsed(double priceUsed) {
		this.priceUsed = priceUsed;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public String getLostDate() {
		return lostDate;
	}

	public void setLostDate(String lostDate) {
		this.lostDate = lostDate;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * 优惠券码
	 * @return
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getShopLogo() {
		return shopLogo;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}
	
	

}
