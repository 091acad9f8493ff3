/*
 * Carries one refund request for an order: the order id and state, the refund amount, reason id,
 * description, progress state, request time and attached photo ids. Every member is a plain field
 * with a getter and setter, with no checks and no derived values. orderState and refundInfoState
 * are separate ints, and nothing here keeps them consistent.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单 退货
 *
 */
public class OrderRefund implements Serializable
{

	/**
	 * Fixed at 1L, so serialized forms stay compatible only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private long id;//自增长ID
	private String refundInfo;
	private int orderState;
	
	private long orderId;
	public String getRefundInfo() {
		return refundInfo;
	}

	public void setRefundInfo(String refundInfo) {
		this.refundInfo = refundInfo;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	
	private int refundInfoType;//类型
	private double refundInfoMoney;//退货金额
	private int refundInfoReason;//退货原因ID
	private String refundInfoDesc;//描述
	/**
	 * The setter accepts any int, including values outside the listed progress states.
	 */
	private int refundInfoState;//退货进度状态0,1,2,3
	private long refundInfoDatetime;//申请时间(毫秒)
	/**
	 * Starts as an empty list, so ids can be added without a null check. getPhotos returns this
	 * live list rather than a copy, and setPhotos replaces the reference, which may then be null.
	 */
	private List<Long> photos = new ArrayList<>();//退货 图片集合  
	public int getRefundInfoType() {
		return refundInfoType;
	}

	public void setRefundInfoType(int refundInfoType) {
		this.refundInfoType = refundInfoType;
	}

	public double getRefundInfoMoney() {
		return refundInfoMoney;
	}

	public void setRefundInfoMoney(double refundInfoMoney) {
		this.refundInfoMoney = refundInfoMoney;
	}

	public int getRefundInfoReason() {
		return refundInfoReason;
	}

	public void setRefundInfoReason(int refundInfoReason) {
		this.refundInfoReason = refundInfoReason;
	}

	public String getRefundInfoDesc() {
		return refundInfoDesc;
	}

	public void setRefundInfoDesc(String refundInfoDesc) {
		this.refundInfoDesc = refundInfoDesc;
	}

	public int getRefundInfoState() {
		return refundInfoState;
	}

	public void setRefundInfoState(int refundInfoState) {
		this.refundInfoState = refundInfoState;
	}

	public long getRefundInfoDatetime() {
		return refundInfoDatetime;
	}

	public void setRefundInfoDatetime(long refundInfoDatetime) {
		this.refundInfoDatetime = refundInfoDatetime;
	}

	public List<Long> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Long> photos) {
		this.photos = photos;
	}


}
