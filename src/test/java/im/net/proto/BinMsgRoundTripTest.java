/*
 * Checks that the binary encoder and the client's reader agree on the format. Each frame is
 * encoded with BinMsgEncoder and read back through Protocol.readCommand from a stream over exactly
 * those bytes. The test then compares every field that was set: a login frame with its credentials
 * and status bytes, and a message frame with two items.
 */
package im.net.proto;

import static org.junit.Assert.assertEquals;

import im.net.client.Protocol;
import im.net.frame.Frame;
import im.net.frame.FrameLogin;
import im.net.frame.FrameMessage;
import im.net.frame.FrameMessageItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class BinMsgRoundTripTest {

    /**
     * readCommand sees only the encoded bytes, so it must find the frame's type from them. The
     * caller's cast fails if the decoded frame has the wrong class.
     */
    private Frame roundTrip(Frame frame) throws IOException {
        byte[] data = new BinMsgEncoder().encode(frame);
        return new Protocol().readCommand(new ByteArrayInputStream(data));
    }

    @Test
    public void loginFrameSurvivesEncodeAndDecode() throws IOException {
        FrameLogin login = new FrameLogin();
        login.setLoginId("u1");
        // A 32-character string, which checks that a fixed-length text field is carried in full.
        login.setPassword("0123456789abcdef0123456789abcdef");
        // This value does not fit in an int, so the check covers a full 64-bit timestamp field.
        login.setTimestamp(1700000000123L);
        login.setInstanceId(42);
        login.setOnlineStatus((byte) 10);
        login.setDeviceType((byte) 2);
        login.setToken("tk");

        FrameLogin decoded = (FrameLogin) roundTrip(login);

        assertEquals("u1", decoded.getLoginId());
        assertEquals(login.getPassword(), decoded.getPassword());
        assertEquals(1700000000123L, decoded.getTimestamp());
        assertEquals(42, decoded.getInstanceId());
        assertEquals(10, decoded.getOnlineStatus());
        assertEquals(2, decoded.getDeviceType());
        assertEquals("tk", decoded.getToken());
    }

    @Test
    public void messageFrameSurvivesEncodeAndDecode() throws IOException {
        FrameMessage message = new FrameMessage();
        message.setReqNo(77);
        message.setNodeUserId(1);
        message.setNodeInstanceId(3);
        FrameMessageItem first = message.addItem();
        first.setType((short) 1);
        // Only the first item sets a flag; the second keeps its default, which must also survive
        // the round trip.
        first.setFlag((short) 16);
        first.setKey(5001);
        first.setRecvUserId(1001);
        FrameMessageItem second = message.addItem();
        second.setType((short) 2);
        second.setKey(5002);
        second.setRecvUserId(1002);

        FrameMessage decoded = (FrameMessage) roundTrip(message);

        assertEquals(77, decoded.getReqNo());
        assertEquals(1, decoded.getNodeUserId());
        assertEquals(3, decoded.getNodeInstanceId());
        // Both items must come back in the order they were added; each pair is compared through
        // getTypeFlag rather than type and flag separately.
        assertEquals(2, decoded.getMessages().size());
        for (int i = 0; i < 2; ++i) {
            FrameMessageItem sent = message.getMessages().get(i);
            FrameMessageItem got = decoded.getMessages().get(i);
            assertEquals(sent.getTypeFlag(), got.getTypeFlag());
            assertEquals(sent.getKey(), got.getKey());
            assertEquals(sent.getRecvUserId(), got.getRecvUserId());
        }
    }
}
