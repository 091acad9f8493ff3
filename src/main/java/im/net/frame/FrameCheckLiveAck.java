/*
 * Reply to a keep-alive check that carries a water mark, exposed through ICheckLiveAck and
 * assigned with setWaterMark; it stays 0 until set.
 */
package im.net.frame;

import im.net.ICheckLiveAck;

public class FrameCheckLiveAck extends Frame implements ICheckLiveAck {
    private long waterMark;

    @Override
    public int type() {
        return Frame.CCommandCheckLiveAck;
    }

    @Override
    public long getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(long value){
        waterMark = value;
    }
}
