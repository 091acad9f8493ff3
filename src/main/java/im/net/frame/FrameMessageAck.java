/*
 * Acknowledgement for a message batch, holding an ack number, a result code with optional text,
 * the node's user and instance ids, and a list of per-item acknowledgements. The list starts
 * empty, and getItems returns that same object, so callers can read or change it directly. addItem
 * appends a new FrameMessageAckItem and returns it for the caller to fill in.
 */
package im.net.frame;

import java.util.ArrayList;
import java.util.List;

public class FrameMessageAck extends Frame {
    private long ackNo;
    private int ret;
    private String retInfo;
    private long nodeUserId;
    private long nodeInstanceId;
    private List<FrameMessageAckItem> items;

    public FrameMessageAck(){
        items = new ArrayList<FrameMessageAckItem>();
    }
    @Override
    public int type() {
        return Frame.CCommandMessageAck;
    }

    public long getAckNo() {
        return ackNo;
    }

    public void setAckNo(long ackNo) {
        this.ackNo = ackNo;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    public long getNodeUserId() {
        return nodeUserId;
    }

    public void setNodeUserId(long nodeUserId) {
        this.nodeUserId = nodeUserId;
    }

    public long getNodeInstanceId() {
        return nodeInstanceId;
    }

    public void setNodeInstanceId(long nodeInstanceId) {
        this.nodeInstanceId = nodeInstanceId;
    }

    public List<FrameMessageAckItem> getItems(){
        return items;
    }

    public FrameMessageAckItem addItem(){
        FrameMessageAckItem result = new FrameMessageAckItem();
        items.add(result);
        return result;
    }
}
