package com.misavan.jiebuy.bl.vo;

/**
 * 取单金额计算结果
 */
public class OrderAmountVo {

	private double orderMoney;	// 订单金额
	private double favorableMoney;	// 优惠金额
	private double cashCoupon;	// 可用现金券
	private double maxCashCoupon;	// 最高抵扣现金券
	private double returnCashCoupon;	// 不使用可返现金券

	public double getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(double orderMoney) {
		this.orderMoney = orderMoney;
	}

	public double getFavorableMoney() {
		return favorableMoney;
	}

	public void setFavorableMoney(double favorableMoney) {
		this.favorableMoney = favorableMoney;
	}

	public double getCashCoupon() {
		return cashCoupon;
	}

	public void setCashCoupon(double cashCoupon) {
		this.cashCoupon = cashCoupon;
	}

	public double getMaxCashCoupon() {
		return maxCashCoupon;
	}

	public void setMaxCashCoupon(double maxCashCoupon) {
		this.maxCashCoupon = maxCashCoupon;
	}

	public double getReturnCashCoupon() {
		return returnCashCoupon;
	}

	public void setReturnCashCoupon(double returnCashCoupon) {
		this.returnCashCoupon = returnCashCoupon;
	}
}
