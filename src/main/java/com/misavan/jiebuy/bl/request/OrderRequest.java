/*
 * Mutable order request that serves as both input and output: callers set user, type, source,
 * coupon and extra, and OrderService.createOrder writes orderId back on success.
 */
package com.misavan.jiebuy.bl.request;

/**
 * 创建订单请求参数，成功后带回订单id
 */
public class OrderRequest {

	private long userId;
	private int type;	// 订单类型
	private int source;	// 订单来源
	private double cashCoupon;	// 抵扣现金券
	/**
	 * OrderService.createOrder posts this value under the form key "products".
	 */
	private String extra;	// 附加商品(json)
	/**
	 * Stays 0 when creation fails, because createOrder sets it only after the id has been parsed
	 * from the reply.
	 */
	private long orderId;	// 创建成功后的订单id

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public double getCashCoupon() {
		return cashCoupon;
	}

	public void setCashCoupon(double cashCoupon) {
		this.cashCoupon = cashCoupon;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
}
