/*
 * Fixed pair of a user id and that user's status code, both set once in the constructor.
 */
package com.misavan.jiebuy.data.net.socket.message;

/**
 * 查询到的用户状态, status 取值见 CimConsts.UserStatus
 */
public class UserStatus {

	private long id;
	private int status;

	public UserStatus(long id, int status) {
		this.id = id;
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}
}
