/*
 * Holds the request parameters for confirming an order, as a serializable bean that extends BaseBo
 * with one private field and a getter/setter pair per parameter. The setters store values exactly
 * as given and check nothing. Format rules such as the comma-separated id lists or the product
 * id/quantity list are therefore not enforced here. Unset numeric fields keep Java's default of 0
 * and unset strings stay null.
 */
package com.misavan.jiebuy.bl.bo;

import java.io.Serializable;

/**
 * 确定订单请求参数
 */
public class OderyPayBo extends BaseBo implements Serializable {

	/**
	 * Fixed serialization version; change it only when instances serialized earlier must stop
	 * deserializing into this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 商铺id
	 */
	private long id;
	/**
	 * 地址id
	 */
	private long addrId;
	/**
	 * 订单留言
	 */
	private String remark;
	/**
	 * 促销活动id(多个用,隔开)
	 */
	private String alternativeIds;
	/**
	 * 积分抵用
	 */
	private String deductionIds;
	/**
	 * 上次配送编码
	 */
	private String prevWaveCode;
	/**
	 * 验证码
	 */
	private String validateCode;
	/**
	 * 验证码类型
	 */
	private int validateType;
	/**
	 * 是否需要上门提货(非0,需要)
	 */
	private int orderWay;
	/**
	 * 1 用户选择送货上门提货付现 2 网上支付
	 */
	private int payType;
	/**
	 * 代金券id
	 */
	private int cashPoupon;
	/**
	 * 商铺id
	 */
	private long shopId;
	/**
	 * 商品id和数量(111,2;121,3)
	 */
	private String products;

	/**
	 * Voucher id kept as an int; 0 when never set.
	 */
	public int getCashPoupon() {
		return cashPoupon;
	}

	public void setCashPoupon(int cashPoupon) {
		this.cashPoupon = cashPoupon;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The value is not normalised, so any non-zero value such as 2 is kept as given rather than
	 * mapped to 1.
	 */
	public int getOrderWay() {
		return orderWay;
	}

	public void setOrderWay(int orderWay) {
		this.orderWay = orderWay;
	}

	public long getAddrId() {
		return addrId;
	}

	public void setAddrId(long addrId) {
		this.addrId = addrId;
	}

	public String getPrevWaveCode() {
		return prevWaveCode;
	}

	public void setPrevWaveCode(String prevWaveCode) {
		this.prevWaveCode = prevWaveCode;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public int getValidateType() {
		return validateType;
	}

	public void setValidateType(int validateType) {
		this.validateType = validateType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAlternativeIds() {
		return alternativeIds;
	}

	public void setAlternativeIds(String alternativeIds) {
		this.alternativeIds = alternativeIds;
	}

	public String getDeductionIds() {
		return deductionIds;
	}

	public void setDeductionIds(String deductionIds) {
		this.deductionIds = deductionIds;
	}

	/**
	 * Any int is stored; nothing limits the value to the two listed in the field comment.
	 */
	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	/**
	 * Returned as the raw string; nothing in this class splits or validates the id/quantity pairs.
	 */
	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

}
