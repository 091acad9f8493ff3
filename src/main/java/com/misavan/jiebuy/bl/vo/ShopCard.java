package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 会员卡（摇一摇领取、订单支付）
 */
public class ShopCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private double balance;
	private Deductions deduction;	// 赠送
	private double discount;
	private long id;
	private int level;
	private long orderId;
	private double payMoney;

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public Deductions getDeduction() {
		return deduction;
	}

	public void setDeduction(Deductions deduction) {
		this.deduction = deduction;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}
}
