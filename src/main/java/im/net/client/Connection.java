/*
 * Blocking TCP link that frames traffic through one Protocol instance: connect replaces any
 * earlier socket, receive reads frames on the caller's thread and send writes them under a lock,
 * with the volatile socket field as the shared connected flag.
 */
package im.net.client;

import android.util.Log;

import im.net.frame.Frame;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与服务器的TCP连接，按Protocol收发命令包
 */
public class Connection
{
	private String host;
	private int port;
	
	/**
	 * Published last in connect, after the streams are opened and the protocol is reset, and
	 * cleared first in close.
	 */
	private volatile Socket socket;
	private InputStream input;
	private OutputStream output;
	
	//协议
	private Protocol protocol = new Protocol();
	
	public Connection(String host,int port)
	{
		this.host = host;
		this.port = port;
	}
	
	/**
	 * 阻塞连接，失败时不抛出异常，由isConnected判断结果
	 */
	public void connect()
	{
		close();
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(host, port), ImClientConfig.SEND_TIMEOUT);
			input = new BufferedInputStream(s.getInputStream());
			output = s.getOutputStream();
			protocol.reset();
			socket = s;
		}
		catch(IOException e)
		{
			Log.d(ImAbstractClient.LOG_IDENT, "connect " + host + ":" + port + " failed: " + e.getMessage());
			try
			{
				s.close();
			}
			catch(IOException e1)
			{
			}
		}
	}
	
	public boolean isConnected()
	{
		// A local copy, so a concurrent close cannot null the field between the checks.
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}
	
	/**
	 * 关闭连接，阻塞中的receive会因此抛出异常
	 */
	public void close()
	{
		Socket s = socket;
		socket = null;
		if(s != null)
		{
			try
			{
				s.close();
			}
			catch(IOException e)
			{
			}
		}
	}
	
	/**
	 * 阻塞读取一个命令包，null表示协议错误
	 */
	public Frame receive() throws IOException
	{
		InputStream in = input;
		// close leaves input set, so the socket check is what rejects a closed link.
		if(socket == null || in == null)
		{
			throw new IOException("not connected");
		}
		return protocol.readCommand(in);
	}
	
	/**
	 * 发送一个命令包，写失败时抛出ImNetException
	 */
	public synchronized boolean send(Frame frame)
	{
		// When there is no connection this returns false rather than throwing.
		OutputStream out = output;
		if(socket == null || out == null)
		{
			return false;
		}
		try
		{
			boolean ret = protocol.writeCommand(out, frame);
			out.flush();
			return ret;
		}
		catch(IOException e)
		{
			throw new ImNetException(e);
		}
	}
}
