/*
 * Encodes frames onto an output stream and decodes one frame at a time from an input stream. Each
 * read starts with a two-byte magic. One value is followed by a 32-bit word holding a 24-bit total
 * size and 8 high flag bits, then a body handed to the decoder. Another value stands alone as a
 * heartbeat. Written bytes can be mirrored to a file opened with dumpFile.
 */
package im.net.client;

import android.util.Log;

import im.net.frame.Frame;
import im.net.frame.FrameBufferReader;
import im.net.frame.FrameCheckLive;
import im.net.proto.BinMsgDecoder;
import im.net.proto.BinMsgEncoder;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Protocol{
	private static final String LOG_IDENT = Protocol.class.getName();

	//管道
	private OutputStream dump;
	
	//缓存读取
	private ArrayBufferReader reader = new ArrayBufferReader();
	
	private FrameBufferReader byteBufReader = new FrameBufferReader();
	
	//编码器
	private BinMsgEncoder encoder = new BinMsgEncoder();

	//包头缓存
	private byte[] header;
	
	
	public Protocol()
	{
		// Six bytes: two of magic and four of flag and size.
		this.header = new byte[6];
	}

	protected void reset()
	{
		reader.reset(null);
	}
	
	/**
	 * 发送命令
	 * 
	 * @param stream 命令流
	 * @param command 需要发送的命令
	 */
	public boolean writeCommand(OutputStream stream,Frame command) throws IOException
	{
		boolean ret = false;
		
		// A null encoding writes nothing and returns false.
		byte[]data = encoder.encode(command);
		if(data!=null)
		{//输出数据
			stream.write(data);
			
			if(dump!=null)
			{//记录到文件
				dump.write(data);
			}
			ret = true;
		}
		
		return ret;
	}
	/**
	 * 解析单个IMFrame数据包 
	 * 
	 * @param stream 输入流
	 */
	public Frame readCommand(InputStream stream)  throws IOException
	{
		//读取魔术字
		read(stream,header,0,2);
		
		Frame command = null;
		
		//包头
		reader.reset(header);
		
		//1 判断包头
		short magic = reader.readShort();
		if(magic==-1285)
		{//标准的包头
			//最高位为flag
			read(stream,header,2,4);
			//读取长度
			int flag = reader.readInt();
			// The low 24 bits are the total frame length including the six header bytes; the top 8
			// bits stay in flag for the decoder.
			int size = flag&0xFFFFFF;
			//剩下的协议格式
			flag &=0xFF000000;
			
			//长度检查
			if(size<12 || size>256<<14)
			{
				// Sizes below 12 or above 256<<14 (4194304) give null, and the receive thread then
				// closes the link.
				Log.d(LOG_IDENT,"frame size error:"+size);
				return null;
			}

			//包体长度，去掉包头
			byte[] data = new byte[size-6];
			
			//读取包体
			read(stream,data,0,data.length);
			
			//读取数据
			reader.reset(data);
			//将字节流转换为字节缓存
			byteBufReader.reset(reader, data.length);
			// The body is size minus 6 bytes (size 20 gives 14) and is decoded together with the
			// flag bits.
			command = BinMsgDecoder.parseData(byteBufReader, flag);
		}
		else if(magic==-1281)
		{//心跳包
			// A heartbeat carries only its magic, with no length or body.
			command = new FrameCheckLive();
		}
		else
		{//魔术错误
			// An unknown magic yields null without reading further.
			Log.d(LOG_IDENT,"frame header error:"+magic);
		}
		//重置reader
		this.reset();
		// Before returning, the reader was reset so that it no longer holds this frame's buffer.
		return command;
	}
	/**
	 * 从流中读取len个字节到data的[off,off+len]位
	 * 
	 * @param stream 输入流
	 * @param data 缓存
	 * @param off 目标数据的开始
	 * @param len 目标数据的长度
	 */
	private void read(InputStream stream,byte[] data,int off,int len) throws IOException
	{
		int n = off;
		int c = len;
		
		while(true)
		{
			// Loops until exactly len bytes have arrived, since a read may return fewer; a result
			// of 0 or end of stream ends in EOFException.
			int l = stream.read(data,n,c);
			if(l<=0)
			{
				throw new EOFException();
			}
			if(l>=c)
			{
				break;
			}
			n +=l;
			c -=l;
		}
	}
	/**
	 * 将输出流保存为到文件
	 * 
	 * @param filename 文件名
	 */
    public void dumpFile(String filename)
    {
        try
        {
            // On failure the error is printed and dump keeps its earlier value.
            dump = new FileOutputStream(filename);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 关闭所有的流
     */
    public void close()
    {
        // Only the dump file is closed; the network streams passed to the read and write methods
        // are left open.
        if (dump != null)
        {
            try
            {
                dump.close();
            }
            catch (IOException e)
            {
                //attempt to close all
            }
            dump = null;
        }
    }
}
