/*
 * Source of raw bytes and fixed-width integers for FrameBufferReader; the implementation decides
 * the byte order.
 */
package im.net.frame;

public interface IBufferReader {
    byte[] readBytes(int size);
    byte readByte();
    short readShort();
    int readInt();
    long readLong();
}
