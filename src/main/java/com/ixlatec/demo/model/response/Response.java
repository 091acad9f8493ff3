/*
 * Base reply with a numeric code and a message; an unset code is 0, which is the success value.
 */
package com.ixlatec.demo.model.response;

/**
 * 接口返回的基类，code 为 0 表示成功
 */
public class Response {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
