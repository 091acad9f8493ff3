/*
 * Keep-alive check frame with no data; its type() reports CCommandCheckLive.
 */
package im.net.frame;

public class FrameCheckLive extends Frame{
    @Override
    public int type() {
        return Frame.CCommandCheckLive;
    }
}
