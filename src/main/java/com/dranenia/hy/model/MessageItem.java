/*
 * Message record exposed through public fields with no accessors; both booleans start false, so a
 * new item is neither received nor unread until set.
 */
package com.dranenia.hy.model;

/**
 * 设备或客户端发来的文本消息（afinal 实体，字段名即列名：userId、unread、userName、serverIp）
 */
public class MessageItem {
	public int id;
	public int entityType;
	public boolean isComMeg;//是否收到的消息
	public boolean unread;//未读
	public int sentType;
	public String message;
	public String name;
	public String time;
	public String image;
	public String userId;//发送方的 puId
	public String userName;
	public String serverIp;
}
