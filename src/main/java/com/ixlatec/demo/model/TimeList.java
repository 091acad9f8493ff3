/*
 * Serializable pair of a time-range string and an access flag, with plain accessors and no parsing
 * of the range.
 */
package com.ixlatec.demo.model;

import java.io.Serializable;

/**
 * 设备可访问时段
 */
public class TimeList implements Serializable {

	/**
	 * A fixed UID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/** 可访问时段，如 10:00-11:00 */
	private String timeZone;
	/** 是否所有用户可访问，0 需要密码验证 */
	private int isAllUser;

	/**
	 * Returns the range text as stored; it is not a java.util.TimeZone.
	 */
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public int getIsAllUser() {
		return isAllUser;
	}

	public void setIsAllUser(int isAllUser) {
		this.isAllUser = isAllUser;
	}
}
