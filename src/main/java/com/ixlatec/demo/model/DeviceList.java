/*
 * Plain bean for one device's id, password and display name, all strings that start as null;
 * unlike TimeList, it is not Serializable.
 */
package com.ixlatec.demo.model;

/**
 * 用户可查看的视频设备
 */
public class DeviceList {
	private String deviceId;
	private String devicePasswd;
	private String deviceName;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDevicePasswd() {
		return devicePasswd;
	}

	public void setDevicePasswd(String devicePasswd) {
		this.devicePasswd = devicePasswd;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
