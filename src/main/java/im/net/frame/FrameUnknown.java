/*
 * Frame with no data whose type() reports CCommandUnknown.
 */
package im.net.frame;

public class FrameUnknown extends Frame {
    @Override
    public int type() {
        return Frame.CCommandUnknown;
    }
}
