/*
 * Frame with no data whose type() reports CCommandException.
 */
package im.net.frame;

public class FrameException extends Frame {
    @Override
    public int type() {
        return Frame.CCommandException;
    }
}
