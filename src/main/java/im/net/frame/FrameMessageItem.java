/*
 * One message entry with a type, flag bits, key and receiver id, which also lets a thread block
 * until its acknowledgement arrives. sync waits on the item's own monitor, and notifySync stores
 * the ack and wakes all waiters. For the wait to end, notifySync must be called on the same
 * instance the sender is waiting on.
 */
package im.net.frame;

import im.net.IMessageAckCommand;
import im.net.IMessageCommand;

public class FrameMessageItem implements IMessageCommand{
    public static final short IM_MSG_FLAG_TEMP = 1;
    public static final short IM_MSG_FLAG_OFFLINE = 16;

    private short type;
    private short flag;
    private long key;
    private long recvUserId;

    @Override
    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    @Override
    public short getFlag() {
        return flag;
    }

    public void setFlag(short flag) {
        this.flag = flag;
    }

    @Override
    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    @Override
    public long getRecvUserId() {
        return recvUserId;
    }

    public void setRecvUserId(long recvUserId) {
        this.recvUserId = recvUserId;
    }

    /**
     * Splits a packed int: the low 16 bits become type and the high 16 bits become flag. For
     * example, 0x00100001 gives type 1 and flag 16 (IM_MSG_FLAG_OFFLINE). getTypeFlag rebuilds the
     * same int.
     */
    public void setTypeFlag(int value){
        this.type = (short)(0xFFFF & value);
        this.flag = (short)(value >>> 16);
    }

    public int getTypeFlag(){
        return (0xFFFF & type) | ((0xFFFF & flag) << 16);
    }


    private IMessageAckCommand ackCommand;
    @Override
    public IMessageAckCommand sync(long timeout) {
        IMessageAckCommand result = null;
        try{
            synchronized (this){
                if(ackCommand == null && timeout > 0)
                    wait(timeout);
                else if(ackCommand == null)
                    wait();

                result = ackCommand;
            }
        }
        catch (InterruptedException e){
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return result;
    }

    public boolean notifySync(IMessageAckCommand ackCommand){
        synchronized (this){
            this.ackCommand = ackCommand;
            notifyAll();
        }
        return  false;
    }
}
