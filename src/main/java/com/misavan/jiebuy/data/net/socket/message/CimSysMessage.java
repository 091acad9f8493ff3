/*
 * Holder for a chat message's system part, filled by CimChatMessage from the sysMessage element's
 * type, title and href; type starts as an empty string, title and href as null.
 */
package com.misavan.jiebuy.data.net.socket.message;

/**
 * 系统消息(kind 74)的附加信息: type "7" 团队消息, "20" 系统通知, "201" 视频告警
 */
public class CimSysMessage {

	private String type = "";
	private String title;
	private String href;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
