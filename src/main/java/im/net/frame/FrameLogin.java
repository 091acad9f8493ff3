/*
 * Mutable login request frame of type CCommandLogin; the sender fills it through setters, and any
 * field left unset stays null or 0.
 */
package im.net.frame;

/**
 * Login request. password carries the login sign, not the password itself.
 */
public class FrameLogin extends Frame {
    private String loginId;
    private String password;
    private long timestamp;
    private long instanceId;
    /**
     * A single byte, so only values from -128 to 127 fit; the same holds for deviceType.
     */
    private byte onlineStatus;
    private byte deviceType;
    private String token;
    private String deviceToken;

    @Override
    public int type() {
        // The frame kind is fixed here, not stored, so every instance reports CCommandLogin.
        return Frame.CCommandLogin;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores whatever string is given, with no hashing here; the caller passes the sign already
     * built.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public byte getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(byte onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
