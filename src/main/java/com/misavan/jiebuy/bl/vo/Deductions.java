/*
 * Serializable bean for one gift or deduction voucher of a shop: amounts, validity, shop details
 * and two selection flags, all behind plain accessors with no checks. With no serialVersionUID
 * declared, the JVM derives one from the class shape, so adding or removing members stops earlier
 * serialized instances from being read back.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 赠送
 */
public class Deductions implements Serializable {

	private long id;
	private double price;
	private double par;
	private double priceUsed; //实冲
	private boolean single;		//true赠送 //false是抵扣
	private String effectDate;	//生效日
	private String lostDate;	//失效日
	/**
	 * Validity is stored both as text and as longs. The setters are independent, so both forms
	 * must be set together.
	 */
	private long effectTime;// 生效时间
	private long lostTime; // 失效时间
	private long shopId;
	private String shopName;
	private String code;
	private String shopLogo;
	/**
	 * isuse and isChoose are separate flags with no link between them. Bean tools that name
	 * properties from accessors see them as isuse (from isIsuse) and choose (from isChoose and
	 * setChoose).
	 */
	private boolean isuse;
	private boolean isChoose;

	public boolean isIsuse() {
		return isuse;
	}

	public void setIsuse(boolean isuse) {
		this.isuse = isuse;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public long getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(long effectTime) {
		this.effectTime = effectTime;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public void setLostTime(long lostTime) {
		this.lostTime = lostTime;
		
	}

	public long getLostTime() {
		return lostTime;
	}
	

}
