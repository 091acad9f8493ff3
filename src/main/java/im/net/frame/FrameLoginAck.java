/*
 * Mutable login reply frame of type CCommandLoginAck: the retCode, retInfo, userId, messageKey,
 * waterMark and token getters implement ILoginAckCommand, while instanceId, serverId and secret
 * are readable only through this class.
 */
package im.net.frame;

import im.net.ILoginAckCommand;

/**
 * Login reply. retCode 0 means logged in; secret is the encrypted key, if the server sent one.
 */
public class FrameLoginAck extends Frame implements ILoginAckCommand {
    private int retCode;
    private String retInfo;
    private long userId;
    private long instanceId;
    private long messageKey;
    private long serverId;
    private long waterMark;
    private String token;
    private String secret;

    @Override
    public int type() {
        return Frame.CCommandLoginAck;
    }

    @Override
    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    @Override
    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * This is not on ILoginAckCommand, so code holding that interface must cast to reach it;
     * serverId and secret are the same.
     */
    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public long getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(long messageKey) {
        this.messageKey = messageKey;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    @Override
    public long getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(long waterMark) {
        this.waterMark = waterMark;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        // Stored as given, still encrypted; nothing in this class decrypts it.
        this.secret = secret;
    }
}
