/*
 * Mutable bean for one entry of a device tree, whichever kind modelType names, with one plain
 * getter and setter per field and no checks, so every holder of the object sees every write.
 */
package com.dranenia.hy.model;

/**
 * 设备、通道、设备组及用户列表项，同时是 afinal 表 com_dranenia_hy_model_DeviceListModel 的实体。
 * 字段名即列名（DAO 的条件里用 pu_id、isSave、isSaveForHistory、storeType、userName、serverIp）；
 * id 为 int，未存过的对象 id 为 0。
 */
public class DeviceListModel {
	private int id;
	/**
	 * getPuId and setPuId read and write this field, so the accessor name and the field name
	 * differ.
	 */
	private String pu_id;//设备ID
	private String pu_name;//设备名或通道名
	private String channelName;
	/**
	 * Unset int fields such as channelNo, devicePort and isOnline read as 0, so a stored 0 cannot
	 * be told apart from a value that was never set.
	 */
	private int channelNo;
	private int channelType;
	private int deviceType;
	private String ipAddr;//设备IP
	/**
	 * Held as an int with no range check; values outside 0 to 65535 are kept as given.
	 */
	private int devicePort;
	private String devicePwd;
	private int isOnline;//是否在线
	/**
	 * groupID and parentID are longs while id is an int, so copying one into the other needs a
	 * cast and can truncate.
	 */
	private long groupID;//设备组ID
	private String groupName;
	private long parentID;//设备父ID
	/**
	 * One class covers every kind listed here; nothing in it checks that the fields filled in fit
	 * the kind chosen.
	 */
	private int modelType;//0通道，1设备，2设备组，3手机，4PC
	private int protocolType;
	private int registerway;//登录类型
	/**
	 * isSave and isSaveForHistory are independent fields; nothing here stops one entry from being
	 * marked for both.
	 */
	private int isSave;//1收藏（Constants.SAVE_FOR_STORE）
	private int isSaveForHistory;//1历史
	private int storeType;
	private String serverIp;
	private String userName;
	private long accessTime;//最近访问时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPuId() {
		return pu_id;
	}

	public void setPuId(String puId) {
		this.pu_id = puId;
	}

	public String getPu_name() {
		return pu_name;
	}

	public void setPu_name(String pu_name) {
		this.pu_name = pu_name;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public String getDevicePwd() {
		return devicePwd;
	}

	public void setDevicePwd(String devicePwd) {
		this.devicePwd = devicePwd;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public long getGroupID() {
		return groupID;
	}

	public void setGroupID(long groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long getParentID() {
		return parentID;
	}

	public void setParentID(long parentID) {
		this.parentID = parentID;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}

	public int getRegisterway() {
		return registerway;
	}

	public void setRegisterway(int registerway) {
		this.registerway = registerway;
	}

	public int getIsSave() {
		return isSave;
	}

	public void setIsSave(int isSave) {
		this.isSave = isSave;
	}

	public int getIsSaveForHistory() {
		return isSaveForHistory;
	}

	public void setIsSaveForHistory(int isSaveForHistory) {
		this.isSaveForHistory = isSaveForHistory;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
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

	public long getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}
}
