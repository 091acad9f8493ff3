/*
 * Reads big-endian values from a byte array at one cursor; wider reads are built from two narrower
 * ones, and each read advances pos by its width.
 */
package im.net.client;

import im.net.frame.IBufferReader;

/**
 * 按大端序读取字节数组，直接引用数组而不复制
 */
public class ArrayBufferReader implements IBufferReader
{
	private byte[] data;
	private int pos;
	
	public ArrayBufferReader()
	{
	}
	
	/**
	 * 重新指向数组，从头开始读取，data可以为null
	 */
	public void reset(byte[] data)
	{
		this.data = data;
		this.pos = 0;
	}

	@Override
	public byte[] readBytes(int size)
	{
		byte[] result = new byte[size];
		System.arraycopy(data, pos, result, 0, size);
		pos += size;
		return result;
	}

	@Override
	public byte readByte()
	{
		return data[pos++];
	}

	@Override
	public short readShort()
	{
		// Masking each byte stops sign extension: bytes 0x12, 0xF4 give 0x12F4.
		return (short)(((data[pos++] & 0xFF) << 8) | (data[pos++] & 0xFF));
	}

	@Override
	public int readInt()
	{
		return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
	}

	@Override
	public long readLong()
	{
		// The low half is masked so a negative int does not set the upper 32 bits.
		return ((long)readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}
}
