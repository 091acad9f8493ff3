package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 活动实体
 * 
 */
public class Appointment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String activityTitle;
	private String activityContent;
	private long activityStartDatetimeMillis;
	private int activityType;
	private int activityInviteStyle;
	private int activityObjType;
	private long shopId;
	private int activityCreditCount;
	/**
	 * @return the activityTitle
	 */
	public String getActivityTitle() {
		return activityTitle;
	}
	/**
	 * @param activityTitle the activityTitle to set
	 */
	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}
	/**
	 * @return the activityContent
	 */
	public String getActivityContent() {
		return activityContent;
	}
	/**
	 * @param activityContent the activityContent to set
	 */
	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}
	/**
	 * @return the activityStartDatetimeMillis
	 */
	public long getActivityStartDatetimeMillis() {
		return activityStartDatetimeMillis;
	}
	/**
	 * @param activityStartDatetimeMillis the activityStartDatetimeMillis to set
	 */
	public void setActivityStartDatetimeMillis(long activityStartDatetimeMillis) {
		this.activityStartDatetimeMillis = activityStartDatetimeMillis;
	}
	/**
	 * @return the activityType
	 */
	public int getActivityType() {
		return activityType;
	}
	/**
	 * @param activityType the activityType to set
	 */
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	/**
	 * @return the activityInviteStyle
	 */
	public int getActivityInviteStyle() {
		return activityInviteStyle;
	}
	/**
	 * @param activityInviteStyle the activityInviteStyle to set
	 */
	public void setActivityInviteStyle(int activityInviteStyle) {
		this.activityInviteStyle = activityInviteStyle;
	}
	/**
	 * @return the activityObjType
	 */
	public int getActivityObjType() {
		return activityObjType;
	}
	/**
	 * @param activityObjType the activityObjType to set
	 */
	public void setActivityObjType(int activityObjType) {
		this.activityObjType = activityObjType;
	}
	/**
	 * @return the shopId
	 */
	public long getShopId() {
		return shopId;
	}
	/**
	 * @param shopId the shopId to set
	 */
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	/**
	 * @return the activityCreditCount
	 */
	public int getActivityCreditCount() {
		return activityCreditCount;
	}
	/**
	 * @param activityCreditCount the activityCreditCount to set
	 */
	public void setActivityCreditCount(int activityCreditCount) {
		this.activityCreditCount = activityCreditCount;
	}
}
