/*
 * Frame with no data whose type() reports CCommandLogout.
 */
package im.net.frame;

public class FrameLogout extends Frame {
    @Override
    public int type() {
        return Frame.CCommandLogout;
    }
}
