package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 用户钱包
 */
public class UserPurse implements Serializable {

	private static final long serialVersionUID = 1L;

	private double balance;	// 余额
	private int credit;	// 积分
	private double discount;
	private int id;
	private int level;
	private String name;

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
