/*
 * Serializable data holder for a device record: check code and message, id, power type, change
 * serial, query type, a TimeList array, a session id and a name, each in a private field with a
 * getter and setter.
 */
package com.ixlatec.demo.model;

import java.io.Serializable;

public class Device implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized Device objects readable after
	 * compatible class changes.
	 */
	private static final long serialVersionUID = -2808930802491770412L;
	private int checkCode;
	private String checkMsg;
	private Long deviceId;
	private int powerType;
	private String changeSN;
	private String queryType;
	private TimeList[] timeList;

	private String deviceSessionId;
	private String deviceName;
	
	
	public int getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(int checkCode) {
		this.checkCode = checkCode;
	}

	public String getCheckMsg() {
		return checkMsg;
	}

	public void setCheckMsg(String checkMsg) {
		this.checkMsg = checkMsg;
	}

	
	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public TimeList[] getTimeList() {
		// The array itself is returned, so changes to its elements are seen by this object.
		return timeList;
	}

	public void setTimeList(TimeList[] timeList) {
		this.timeList = timeList;
	}

	public int getPowerType() {
		return powerType;
	}

	public void setPowerType(int powerType) {
		this.powerType = powerType;
	}

	public String getChangeSN() {
		return changeSN;
	}

	public void setChangeSN(String changeSN) {
		this.changeSN = changeSN;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	
	public String getDeviceSessionId() {
		return deviceSessionId;
	}

	public void setDeviceSessionId(String deviceSessionId) {
		this.deviceSessionId = deviceSessionId;
	}
	
	public String getDeviceName() {
		return  deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName =deviceName;
	}
	
	@Override
	public String toString() {
		// Only id, power type, change SN and timeList appear, each twice via field and getter;
		// timeList prints as an array reference, not its entries, and hashCode and super.toString
		// give identity values.
		return "Device [deviceId=" + deviceId + ", powerType=" + powerType + ", changeSN="
				+ changeSN + ", timeList=" + timeList + ", getDeviceId()="
				+ getDeviceId() + ", getPowerType()=" + getPowerType()
				+ ", getChangeSN()=" + getChangeSN() + ", getTimeList()="
				+ getTimeList() + ", getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}

}
