package im.net.frame;

/**
 * Frame with no payload. type() reports CCommandLogoutAck.
 */
public class FrameLogoutAck extends Frame {
    @Override
    public int type() {
        return Frame.CCommandLogoutAck;
    }
}
