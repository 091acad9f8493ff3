/*
 * Holds one row of a chat list: the shop or group id, the conversation id, name, int chat type,
 * last message text and time, unread count, an avatar in long and String form, attached photo
 * items, and a list row type from CimConsts. It has only getters and setters. Unlike the other
 * value classes in this package, it does not implement Serializable, so Java serialization of it
 * fails with NotSerializableException.
 */
package com.misavan.jiebuy.bl.vo;

import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.ui.activitys.common.gridview.PhotoItem;

import java.util.List;

public class UserChat {

	private long ucId;
	
	private long ucChatId;
	
	/**
	 * userFaceUrl and userFaceUrlStr are set independently, and nothing here converts one into the
	 * other.
	 */
	private long userFaceUrl;
	
	private String userFaceUrlStr;
	
	
	public String getUserFaceUrlStr() {
		return userFaceUrlStr;
	}

	public void setUserFaceUrlStr(String userFaceUrlStr) {
		this.userFaceUrlStr = userFaceUrlStr;
	}

	public List<PhotoItem> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<PhotoItem> photoList) {
		this.photoList = photoList;
	}

	/**
	 * Stays null until setPhotoList is called; getPhotoList returns the stored reference itself.
	 */
	private List<PhotoItem> photoList;
	private CimConsts.ChatListType type;	// 旧版聊天列表的行类型

	/**
	 * 商家Id OR 会话组Id
	 * @return
	 */
	public long getUcId() {
		return ucId;
	}

	public void setUcId(long ucId) {
		this.ucId = ucId;
	}

	
	/**
	 * 会话ID
	 * @return
	 */
	public long getUcChatId() {
		return ucChatId;
	}

	public void setUcChatId(long ucChatId) {
		this.ucChatId = ucChatId;
	}

	
	private String ucChatName;

	/**
	 * A plain int kept separate from the enum field type; setting one does not change the other.
	 */
	private int ucChatType;
	
	private long ucLastTime;

	private String ucLastMessageText;
	
	private int unReadNum;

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

	public long getUserFaceUrl() {
		return userFaceUrl;
	}

	public void setUserFaceUrl(long userFaceUrl) {
		this.userFaceUrl = userFaceUrl;
	}







	

	public CimConsts.ChatListType getType() {
		return type;
	}

	public void setType(CimConsts.ChatListType type) {
		this.type = type;
	}
}
