/*
 * Serializable record of an image transfer between two users: sender and receiver ids, the image
 * and file names, and a flag for whether the download has started. The getters and setters store
 * and return values with no checks.
 */
package com.misavan.xjwifi.vo;

import java.io.Serializable;

public class PicSteadVO implements Serializable{
	/**
	 * A fixed version keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 源用户id
	private long fromUserId;
	// 接受人id
	private long receiveUserId;
	// 图片名字
	private String fileImg;
	// 文件的名字
	private String fileName;
	// 是否开始下载
	private boolean isDowning;
	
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
	public void setDowning(boolean isDowning) {
		this.isDowning = isDowning;
	}
	
	
}
