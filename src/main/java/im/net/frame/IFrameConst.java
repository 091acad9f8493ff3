/*
 * Constants shared by frame encoding and decoding: reserved server user ids, message types,
 * message flag bits, property ids, and the data-type codes that tell a reader how to parse a
 * property value. A data-type byte holds a length-prefix width in its high nibble and a base kind
 * in its low nibble. FrameBufferReader reads the prefix for prefixed types and otherwise looks up
 * the low nibble in imPropBytes.
 */
package im.net.frame;

public interface IFrameConst {
    long CIMServerUserIdMin = 0;
    long CIMServerUserIdMessage = 1;
    long CIMServerUserIdStore = 2;

    long CIMServerUserIdMirror = 16;
    long CIMServerUserIdMirrorDown = 17;

    long CIMServerUserIdMax = 64;

    short IM_MSG_TYPE_CHAT = 1;
    short IM_MSG_TYPE_CONTROL = 2;
    short IM_MSG_TYPE_SYSTEM  = 3;
    short IM_MSG_TYPE_QUERY  = 101;
    short IM_MSG_TYPE_LOGIN  = 102;
    short IM_MSG_TYPE_LOGOUT  = 103;
    short IM_MSG_TYPE_ACK  = 100;

    /**
     * Each flag is a single bit (1, 2, 16, 64, 128, 256, 512), so several can be combined with OR
     * in one 16-bit flag value.
     */
    short IM_MSG_FLAG_TEMP = 1;
    short IM_MSG_FLAG_QUERY = 2;
    short IM_MSG_FLAG_OFFLINE = 16;
    short IM_MSG_FLAG_JSON_CONTENT = 64;
    short IM_MSG_FLAG_BINARY_CONTENT = 128;
    short IM_MSG_FLAG_UP_NODE = 256;
    short IM_MSG_FLAG_DOWN_NODE = 512;

    byte imPropLoginId = 1;

    byte imPropSign = 2;
    byte imPropTime = 3;
    byte imPropOnlineStatus = 4;

    byte imPropDeviceType = 5;
    byte imPropUserId = 6;
    byte imPropUserCode = 7;

    byte imPropToken = 8;
    byte imPropVersion = 9;
    byte imPropToUsers = 10;
    byte imPropGroupId = 11;
    byte imPropUUID = 12;
    byte imPropServerId = 13;
    byte imPropInstanceId = 15;

    byte imPropReqNo = 19;
    byte imPropAckNo = 20;
    byte imPropErrorCode = 21;
    byte imPropErrorInfo = 22;
    byte imPropDeviceToken = 23;
    byte imPropWaterMark = 24;
    byte imPropSecret = 25;

    byte imPropMsgType = 31;
    byte imPropMsgKey = 32;
    byte imPropMsgTime = 33;
    byte imPropMsgUserId = 34;
    byte imPropMsgRecvUserId = 35;
    byte imPropMsgGroupId = 36;
    byte imPropMsgContent = 37;

    byte imPropFileToken = 41;
    byte imPropFilePos = 42;
    byte imPropFileContent = 43;
    byte imPropFileContentSize = 44;




    // payload
    byte imDataTypeByte = 1;
    byte imDataTypeUint16 = 2;
    byte imDataTypeUint32 = 3;
    byte imDataTypeUint64 = 4;
    byte imDataTypeUint128 = 5;
    byte imDataTypeFloat = 6;
    byte imDataTypeDouble = 7;

    /**
     * Prefixed types keep the length width in bytes in the high nibble. So imDataTypeString is
     * 0x08 | 0x40 = 0x48 with a 4-byte length, and imDataTypeTinyBytes is 0x11 with a 1-byte
     * length.
     */
    byte imDataTypeTinyString = 0x08 | (0x01 << 4);
    byte imDataTypeShortString = 0x08 | (0x02 << 4);
    byte imDataTypeString = 0x08 | (0x04 << 4);

    byte imDataTypeTinyBytes = 0x01 | (0x01 << 4);
    byte imDataTypeShortBytes = 0x01 | (0x02 << 4);
    byte imDataTypeBytes = 0x01 | (0x04 << 4);

    byte imDataTypeTinyUint64Ary = 0x04 | (0x01 << 4);
    byte imDataTypeShortUint64Ary = 0x04 | (0x02 << 4);
    byte imDataTypeUint64Ary = 0x04 | (0x04 << 4);

    /**
     * Fixed widths in bytes, indexed by the low nibble of a data type, which
     * FrameBufferReader.skip uses for values without a length prefix. There are seven entries, so
     * low nibbles 7 to 15 count as errors.
     */
    int[] imPropBytes = new int[]{
            1,2,4,8,16,4,8
    };

}
