/*
 * Holds one shop card as a serializable bean: card and shop identity, validity period, face value,
 * price, discount and balance. Every member is a plain getter or setter with no checks, so callers
 * may fill and read fields in any order, and unset fields stay 0, 0.0 or null.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class CardInfo implements Serializable {

	/**
	 * Fixed stream version; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private long cardId; // 卡ID
	private long logo;// 店商Logo

	private String shopCardCode; // 卡号
	private String shopLogoId;
	/**
	 * The validity period is kept twice, as text here and as longs below. No setter keeps the two
	 * forms in step, so whoever fills one form must also fill the other.
	 */
	private String effectDate;// 生效时间
	private String lostDate; // 失效时间
	private long effectTime;// 生效时间
	private long lostTime; // 失效时间

	/**
	 * Face value is a double while the price is a String, so any arithmetic between them needs the
	 * caller to parse the price first.
	 */
	private double cardPar; // 卡面额
	private String cardPrice; // 卡价格

	private String discount;// 折扣
	private String shopName;
	private String tel;
	private String cardIndustry;// 行业分类

	private long shopId; // 店铺ID
	private int level;
	/**
	 * Balance and priceUsed are doubles, so sums of money may carry binary rounding error.
	 */
	private double balance;// 余额
	private double priceUsed;

	public double getPriceUsed() {
		return priceUsed;
	}

	public void setPriceUsed(double priceUsed) {
		this.priceUsed = priceUsed;
	}

	public long getLogo() {
		return logo;
	}

	public void setLogo(long logo) {
		this.logo = logo;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public long getCardId() {
		return cardId;
	}

	public void setCardId(long cardId) {
		this.cardId = cardId;
	}

	public String getShopCardCode() {
		return shopCardCode;
	}

	public void setShopCardCode(String shopCardCode) {
		this.shopCardCode = shopCardCode;
	}

	public String getShopLogoId() {
		return shopLogoId;
	}

	public void setShopLogoId(String shopLogoId) {
		this.shopLogoId = shopLogoId;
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

	public long getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(long effectTime) {
		this.effectTime = effectTime;
	}

	public long getLostTime() {
		return lostTime;
	}

	public void setLostTime(long lostTime) {
		this.lostTime = lostTime;
	}

	public double getCardPar() {
		return cardPar;
	}

	public void setCardPar(double cardPar) {
		this.cardPar = cardPar;
	}

	public String getCardPrice() {
		return cardPrice;
	}

	public void setCardPrice(String cardPrice) {
		this.cardPrice = cardPrice;
	}

	public String getCardIndustry() {
		return cardIndustry;
	}

	public void setCardIndustry(String cardIndustry) {
		this.cardIndustry = cardIndustry;
	}
}
