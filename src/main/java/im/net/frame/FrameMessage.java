/*
 * Carries a batch of message items plus a request number and the sending node's user and instance
 * ids. Items are added either as fresh FrameMessageItem objects, returned for the caller to fill
 * in, or as ready-made ones. removeByKey takes out a single item by its key.
 */
package im.net.frame;

import java.util.ArrayList;
import java.util.List;

public class FrameMessage extends Frame {
    private long reqNo;
    private long nodeUserId;
    private long nodeInstanceId;
    private List<FrameMessageItem> messages;

    public FrameMessage() {
        messages = new ArrayList<FrameMessageItem>();
    }

    /**
     * Stores the given list reference itself, so later changes made through either reference are
     * shared; with a null list, the add methods throw NullPointerException.
     */
    public FrameMessage(List<FrameMessageItem> messages) {
        this.messages = messages;
    }

    @Override
    public int type() {
        return Frame.CCommandMessage;
    }

    public long getReqNo() {
        return reqNo;
    }

    public void setReqNo(long reqNo) {
        this.reqNo = reqNo;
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

    public List<FrameMessageItem> getMessages(){
        return messages;
    }

    public FrameMessageItem addItem(){
        FrameMessageItem result = new FrameMessageItem();
        messages.add(result);
        return result;
    }

    public void addItem(FrameMessageItem item){
        messages.add(item);
    }

    /**
     * Scans in list order and removes and returns only the first item whose key matches. Later
     * items with the same key stay in the list, and null is returned when nothing matches.
     */
    public FrameMessageItem removeByKey(long key){
        if(messages != null){
            for(int i = 0; i < messages.size(); ++i){
                FrameMessageItem item = messages.get(i);
                if(item.getKey() == key){
                    messages.remove(i);
                    return item;
                }
            }
        }
        return null;
    }
}
