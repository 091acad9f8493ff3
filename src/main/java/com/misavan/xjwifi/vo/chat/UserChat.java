/*
 * Holds one row of a chat list: the other party or group, the time and summary of the last
 * message, an unread count, a list of photo items and the list type. The list type starts as
 * NEARLY.
 */
package com.misavan.xjwifi.vo.chat;

import com.misavan.xjwifi.ui.common.grid.PhotoItem;
import com.misavan.xjwifi.util.CimConsts;

import java.util.List;

public class UserChat {
	/**
	 * Starts as null, so getPhotoList returns null until setPhotoList is called. The setter stores
	 * the caller's list itself, so later changes the caller makes to that list show through here.
	 */
	private List<PhotoItem> photoList;

	private long ucId;                    // 数据库记录id
	private long ucChatId;                // 对方用户ID
	private String ucChatName;            // 对方用户名称 或 群名称
	/**
	 * Kept as a raw int, and the setter stores any value without checking it against 1 or 2.
	 */
	private int ucChatType;               // 1个人，2群
	private long ucLastTime;              // 最后收发消息时间
	private String ucLastMessageText;     // 最后收发消息摘要
	private int unReadNum;                // 未读条数
	private CimConsts.ChatListType type = CimConsts.ChatListType.NEARLY;// 聊天列表类型，默认最近
	
	private long userFaceUrl;// 个人用户的头像
	
	public List<PhotoItem> getPhotoList() {
		return photoList;
	}
	public void setPhotoList(List<PhotoItem> photoList) {
		this.photoList = photoList;
	}
	public long getUcId() {
		return ucId;
	}
	public void setUcId(long ucId) {
		this.ucId = ucId;
	}
	public long getUcChatId() {
		return ucChatId;
	}
	public void setUcChatId(long ucChatId) {
		this.ucChatId = ucChatId;
	}
	public String getUcChatName() {
		return ucChatName;
	}
	public void setUcChatName(String ucChatName) {
		this.ucChatName = ucChatName;
	}
	
	public int getUcChatType() {
		return ucChatType;
	}
	public void setUcChatType(int ucChatType) {
		this.ucChatType = ucChatType;
	}
	public long getUcLastTime() {
		return ucLastTime;
	}
	public void setUcLastTime(long ucLastTime) {
		this.ucLastTime = ucLastTime;
	}
	public String getUcLastMessageText() {
		return ucLastMessageText;
	}
	public void setUcLastMessageText(String ucLastMessageText) {
		this.ucLastMessageText = ucLastMessageText;
	}
	public int getUnReadNum() {
		return unReadNum;
	}
	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}
	public CimConsts.ChatListType getType() {
		return type;
	}
	public void setType(CimConsts.ChatListType type) {
		this.type = type;
	}
	public long getUserFaceUrl() {
		return userFaceUrl;
	}
	public void setUserFaceUrl(long userFaceUrl) {
		this.userFaceUrl = userFaceUrl;
	}
}
