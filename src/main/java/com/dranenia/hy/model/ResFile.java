/*
 * Describes one local picture or video file, covering name, path, size, kind, source and owner
 * account, as a mutable bean with one getter and setter per field and no validation.
 */
package com.dranenia.hy.model;

/**
 * 本地图片、视频文件记录（afinal 实体，字段名即列名：file_id、fileName、fileSource、userName、serverIp）
 */
public class ResFile {
	private int id;
	/**
	 * getFileId and setFileId read and write this field, so the field name and the accessor name
	 * differ.
	 */
	private String file_id;
	private String fileName;
	private int fileType;//1图片，2视频
	private int fileSource;//业务类型，见 Constants.PIC_REALPLAY 等
	private String filePath;
	/**
	 * A long, so sizes beyond the int range fit without overflow.
	 */
	private long fileSize;
	private String serverIp;
	private String userName;
	/**
	 * Being in milliseconds, createDate can go straight into TimeFormat.millisecondToDate or
	 * millisecondToYMDDate.
	 */
	private long createDate;//文件修改时间（毫秒）

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileId() {
		return file_id;
	}

	public void setFileId(String fileId) {
		this.file_id = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getFileSource() {
		return fileSource;
	}

	public void setFileSource(int fileSource) {
		this.fileSource = fileSource;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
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

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
