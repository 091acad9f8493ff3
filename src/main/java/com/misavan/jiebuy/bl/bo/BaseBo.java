/*
 * Serializable holder of a user id, a long timestamp and a sign string, with plain accessors and
 * no checks.
 */
package com.misavan.jiebuy.bl.bo;

import java.io.Serializable;

/**
 * 签名请求的公共参数：用户id、时间戳和签名。sign is computed by the bill from the same time.
 */
public class BaseBo implements Serializable {

	/**
	 * A fixed UID keeps serialized copies readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private long userId;
	private long time;
	private String sign;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
