/*
 * Describes one image passed between two users: the sender and receiver ids, the image as a
 * string, a file name, and the isDowning flag. It has only fields with getters and setters, and
 * nothing is checked or derived.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class PicSteadVO implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private long fromUserId;
	
	private long receiveUserId;
	
	private String fileImg;
	
	private boolean isDowning;
	
	private String fileName;


	/**
	 * 发送方
	 * @return
	 */
	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public long getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(long receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	
	public String getFileImg() {
		return fileImg;
	}

	public void setFileImg(String fileImg) {
		this.fileImg = fileImg;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isDowning() {
		return isDowning;
	}

	/**
	 * Because the accessors are isDowning and setDowning, bean tools see the property as downing,
	 * not isDowning.
	 */
	public void setDowning(boolean isDowning) {
		this.isDowning = isDowning;
	}
	
}
