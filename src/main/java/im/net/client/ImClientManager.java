/*
 * Owns the shared config, at most one message client at a time, and a check thread started in the
 * constructor. Every 2 seconds that thread calls the client's check, which drives reconnects and
 * timeouts. close stops the thread and shuts the client down.
 */
package im.net.client;

import android.util.Log;

public class ImClientManager
{
	private volatile ImMessageClient messageClient;		//消息客户端
	
	private ImMessageClientHandler messageHandler;		//消息处理器
	
	private ImClientConfig config = new ImClientConfig();
	
	//活动状态检查线程
	private ImCheckThread checkThread;
	
	public ImClientManager(ImMessageClientHandler messageHandler)
	{
		this.messageHandler = messageHandler;
		
		this.checkThread    = new ImCheckThread();
	}
	/**
	 * 创建消息的客户端
	 */
	public ImMessageClient createMessageClient(String host,int port)
	{
		// An existing client is returned as it is, and host and port are ignored.
		if(messageClient==null)
		{
			messageClient = new ImMessageClient(this,messageHandler,host,port);
			//启动客户端
			this.messageClient.start();
		}
		return messageClient;
	}
	
	//释放
	public void realseMessageClient(ImAbstractMessageClient client)
	{
		// The given client is closed even when it is not the current one.
		if(messageClient==client)
		{
			this.messageClient = null;
		}
		client.close();
	}
	public ImClientConfig getConfig()
	{
		return this.config;
	}
	/**
	 * 关闭所有
	 */
	public void close()
	{
		checkThread.tenamite();
		
		if(messageClient!=null)
		{
			messageClient.canncel();
			messageClient.close();
			messageClient = null;
		}
	}
	
	public String dump()
	{
		String dump = "";
		if(messageClient!=null)
		{
			dump = messageClient.dump()+"\n";
		}
		return dump;
	}
	
	//定时检查客户端的状态
	class ImCheckThread extends Thread
	{
		private volatile boolean done = false;
		
		public ImCheckThread()
		{
			this.start();
		}
		
		@Override
		public void run()
		{
			while(done==false)
			{
				try
				{
					long now = System.currentTimeMillis();
					
					//检查消息客户端
					if(messageClient!=null)
					{
						messageClient.check(now);
					}
					synchronized(this)
					{
						// Waits up to 2 s; tenamite notifies this monitor to end the wait early.
						// Exceptions are logged and checking resumes.
						this.wait(2000);
					}
				}
				catch(Throwable t)
				{
			        Log.e(ImAbstractClient.LOG_IDENT, "check thread", t);
				}
			}
		}
		
		public void tenamite()
		{
			done = true;
			synchronized(this)
			{
				this.notifyAll();
			}
		}
	}
}
