/*
 * Holds one downloaded recording's local path together with the server address and user name it
 * belongs to, with plain accessors and no checks.
 */
package com.dranenia.hy.model;

/**
 * 已下载的录像文件（afinal 实体，字段名即列名：userName、serverIp）
 */
public class DownloadFile {
	/**
	 * Stays 0 until something assigns it.
	 */
	private int id;
	private String downloadPath;//下载后的本地路径
	private String serverIp;
	private String userName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
