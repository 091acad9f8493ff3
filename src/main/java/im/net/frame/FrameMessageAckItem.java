/*
 * One mutable acknowledgement entry, not itself a Frame: key, time and content are read through
 * IMessageAckCommand, while userId, recvUserId and groupId are reachable only on this class.
 */
package im.net.frame;

import im.net.IMessageAckCommand;

/**
 * One acknowledged message inside a FrameMessageAck.
 */
public class FrameMessageAckItem implements IMessageAckCommand {
    private long key;
    private long time;
    private long userId;
    private long recvUserId;
    private long groupId;
    private String content;

    @Override
    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * This is not part of IMessageAckCommand; a caller holding the interface needs a cast to read
     * it, and the same goes for recvUserId and groupId.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getRecvUserId() {
        return recvUserId;
    }

    public void setRecvUserId(long recvUserId) {
        this.recvUserId = recvUserId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
