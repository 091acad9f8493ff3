package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SysMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String href;	// 链接
	private long id;
	private String imageUrl;
	private int msgType;
	private long orderId;
	private String sendLoginId;
	private String sendUserName;
	private long time;
	private String title;
	private int type;
	private String userIdList;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getSendLoginId() {
		return sendLoginId;
	}

	public void setSendLoginId(String sendLoginId) {
		this.sendLoginId = sendLoginId;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserIdList() {
		return userIdList;
	}

	public void setUserIdList(String userIdList) {
		this.userIdList = userIdList;
	}
}
