/*
 * Serializable holder for a user's id, password and session id, with plain accessors.
 */
package com.ixlatec.demo.model;

import java.io.Serializable;

/**
 * 传给视频页面的用户信息
 */
public class DemoUserInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String password;
	private String sessionId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
