/*
 * Response payload carrying server address and port, version and upgrade details, a manager flag,
 * the user's device lists, a shop and two int check fields, each held in a private field with a
 * getter and setter.
 */
package com.ixlatec.demo.model.response;

import com.ixlatec.demo.model.DeviceList;
import com.ixlatec.demo.model.Shop;

public class UserVideoDeviceIdListInfoResponse extends Response {
    /**
     * 服务器地址
     */
    private String serverIp;

    /**
     * 端口
     */
    private String serverPort;

    /**
     * 版本
     */
    private String version;

    /**
     * 最新版下载 URL
     */
    private String versionDownUrl;

    /**
     * 是否需要强制更新
     */
    private String mustUpgrade;

    /**
     * 更新提示
     */
    private String upgradeMsg;
    /**
     * Stored as an int rather than a boolean, so callers test its numeric value.
     */
    private int isManager;

    private DeviceList[] deviceList;

    private Shop shop;

    /**
     * Both int fields default to 0 when never set.
     */
    private int checkCfgChangeTimes;
    private int checkDeviceSessionTimes;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * The port is kept as a String, so callers parse it before using it as a number.
     */
    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionDownUrl() {
        return versionDownUrl;
    }

    public void setVersionDownUrl(String versionDownUrl) {
        this.versionDownUrl = versionDownUrl;
    }

    /**
     * The upgrade flag is text, not a boolean, so callers must compare its string value.
     */
    public String getMustUpgrade() {
        return mustUpgrade;
    }

    public void setMustUpgrade(String mustUpgrade) {
        this.mustUpgrade = mustUpgrade;
    }

    public String getUpgradeMsg() {
        return upgradeMsg;
    }

    public void setUpgradeMsg(String upgradeMsg) {
        this.upgradeMsg = upgradeMsg;
    }

    public int getCheckCfgChangeTimes() {
        return checkCfgChangeTimes;
    }

    public void setCheckCfgChangeTimes(int checkCfgChangeTimes) {
        this.checkCfgChangeTimes = checkCfgChangeTimes;
    }

    public int getCheckDeviceSessionTimes() {
        return checkDeviceSessionTimes;
    }

    public void setCheckDeviceSessionTimes(int checkDeviceSessionTimes) {
        this.checkDeviceSessionTimes = checkDeviceSessionTimes;
    }

    public int getIsManager() {
        return isManager;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    /**
     * Returns this array itself, so edits through it change the response.
     */
    public DeviceList[] getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(DeviceList[] deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Returns the held Shop object itself.
     */
    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

}
