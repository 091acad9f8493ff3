/*
 * Keeps one client connection alive through three threads that share the status counter, whose
 * ordered values gate what each may do. A checker calls check periodically to reconnect with
 * growing, randomized back-off and to close the link when nothing has arrived for too long. The
 * send thread pushes queued frames and heartbeats once logged in, and the receive thread reads
 * frames once connected. Close requests go through doClosing, which only marks the link
 * disconnecting; the next check then reports the reason and resets the status. start must run
 * before close, setPause or dump, since they use sendThread.
 */
package im.net.client;

import android.util.Log;

import im.net.frame.Frame;
import im.net.frame.FrameCheckLive;

import java.io.Closeable;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImAbstractClient implements Closeable
{
	
	//关闭原因
	public final static int CIMCloseUnknown = 0;			//未知
	public final static int CIMCloseTimeout = 1;			//超时

    public final static int CIMCloseReadError = 2;          //读取错误
	public final static int CIMCloseReadDecodeError = 3;    //解码错误
	public final static int CIMCloseReadBufferZero = 4;     //长度异常
	public final static int CIMCloseReadBufferLimit = 5;    //长度限制
    public final static int CIMCloseReadProtoNull = 6;      //协议错误
    public final static int CIMCloseWriteError = 7;         //写错误，产生异常
    public final static int CIMCloseWriteEncodeNull = 8;    //编码错误，无长度
	public final static int CIMCloseChanError = 9;          //网络通道错误，无异常

	public final static int CIMCloseLoginError = 10;         //登录未通过
	
	public final static int CIMClosePanic = 11;         	//本地线程发生异常
	public final static int CIMCloseForce = 12;             //强制关闭
	public final static int CIMClosePause = 13;             //主动关闭
	public final static int CIMCloseNotConnect = 14;        //无法连接服务器
	public final static int CIMCloseResponseTimeout = 15;   //登陆或消息超时

	//日志标识
	public final static String LOG_IDENT = ImMessageClient.class.getName();
	
	/**
	 * Zero makes the next unpaused check connect at once, because now minus zero exceeds any
	 * back-off; setPause(false) relies on this.
	 */
	private volatile long lastConnectTime;		//最后一次连接新尝试的时间
	/**
	 * Refreshed by every received frame and also at each connection attempt, so the idle timeout
	 * in check counts from whichever came last.
	 */
	private volatile long lastRecvTime;			//最后一次接收第时间

	//重新连接次数，
	private volatile int reconnectCount;
	
	//活动标记
	private volatile boolean done = false;
	
	//状态,true - 暂停服务
	protected volatile boolean pause = true;
	
	//当前状态
	protected AtomicInteger status=new AtomicInteger(ImClientConfig.STATUS_DISCONNECT);
	
	//服务器地址
	public Connection connection;
	
	//关闭原因
	protected volatile int closeReason=CIMCloseUnknown;
	protected volatile String closeInfo;
	
	//客户端配置
	protected ImClientConfig config;
	
	//客户端共享的grameCheckLive
	protected static final FrameCheckLive FRAME_CHECK_LIVE = new FrameCheckLive();
	
	//发送线程
	protected ImClientSendThread sendThread;
	//接收线程
	protected ImClientRecvThread recvThread;
	
	public ImAbstractClient(ImClientConfig config, String host, int port)
	{
		this.config = config;
		
		this.connection = new Connection(host, port);
	}

	/**
	 * 由manager关闭
	 */
	@Override
	public void close()
	{
		// done ends both thread loops after their current pass, and pause keeps check from
		// reconnecting.
		this.done=true;
		pause = true;
		doClosing(CIMCloseForce,"force close");
		
		// Wakes the send thread so it sees done without sitting out its wait.
		sendThread.wakeup();
	}
	/**
	 * 由manger调用
	 */
	void start()
	{
		//启动发送线程
		sendThread = new ImClientSendThread();
		//启动接收线程
		recvThread = new ImClientRecvThread();
		
		sendThread.start();
		recvThread.start();
	}
	/**
	 * 是否暂停
	 */
	public boolean isPause()
	{
		return this.pause;
	}
	
	/**
	 * 暂停
	 */
	public void setPause(boolean value)
	{
		// Only a change of value closes the link or resets the back-off; a repeated false still
		// wakes the send thread.
		if(this.pause!=value)
		{//状态变化了
			this.pause = value;
			
			//如果是暂停，则关闭通道
			if(value==true)
			{
				doClosing(CIMClosePause,"pause close");
			}
			else
			{//则重新尝试连接
				// Clearing the attempt counter and the last attempt time lets the next check
				// connect immediately, with the shortest delay after that.
				reconnectCount = 0;
				lastConnectTime = 0;
			}
			sendThread.wakeup();
		}
		else if(value==false)
		{
			sendThread.wakeup();
		}
	}
	
	/**
	 * 下一个消息序号
	 * 
	 * @return 消息序号
	 */
	public long nextKey()
	{
		return config.nextKey();
	}
	
	/**
	 * A close is only requested here: status drops to DISCONNECTING only when it is above that
	 * value, so the first reason wins, and calls made while disconnecting or disconnected do
	 * nothing; check later reports closeReason and sets DISCONNECT.
	 */
	protected void doClosing(int reason,String info)
	{
		if(status.get()>ImClientConfig.STATUS_DISCONNECTING)
		{//检查已经连接且没有关闭
			//设置关闭标记
			status.set(ImClientConfig.STATUS_DISCONNECTING);
			
			closeReason = reason;
			closeInfo = info;
			
			//关闭通道，同时接收和发送线程与被唤醒且重新连接
			connection.close();
		}
	}
	/**
	 * 检查当前状态，尝试重新连接通道
	 */
	public void check(long now)
	{
		//当前状态
		int clientStatus = status.get();
		// A pending close is finished on the checking thread, so handleDisconnect is called from
		// there and status returns to DISCONNECT only after the handler has run.
		if(clientStatus == ImClientConfig.STATUS_DISCONNECTING)
		{//连接已经断开
			//直接关闭连接
			handleDisconnect(closeReason);
			//修改状态为无连接
			status.set(ImClientConfig.STATUS_DISCONNECT); 
			connection.close();
		}
		else if(pause == false)
		{//如果处于非暂停,则尝试连接
			if(clientStatus == ImClientConfig.STATUS_DISCONNECT)
			{//无连接
				// The wait grows by RECONNECT_MIN_TIME per attempt, plus up to the same amount
				// again as jitter. With reconnectCount 0 it is 1000 to 1999 ms; with 2 it is 3000
				// to 5999 ms. From 59 onward it is always capped at 60000 ms.
				int reconnectTime = (reconnectCount+1)*ImClientConfig.RECONNECT_MIN_TIME;
				
				Random random = new Random();
				
				reconnectTime +=random.nextInt(reconnectTime);
				
				if(reconnectTime>ImClientConfig.RECONNECT_MAX_TIME)
				{//超过最大值，禁止超过该值
					reconnectTime = ImClientConfig.RECONNECT_MAX_TIME;
				}
				if((now-lastConnectTime)>reconnectTime)
				{//按照重连接的幂等提示进行连接尝试
					// Restarting the receive timer here keeps a fresh link from being judged stale
					// by the time of the previous one.
					lastRecvTime=lastConnectTime=now;
					
					// Counted before the attempt so that a failure lengthens the next wait;
					// success sets it back to zero.
					reconnectCount++;
					
					//连接中
					status.set(ImClientConfig.STATUS_CONNECTING);
					//连接
					connection.connect();
					//如果连接成功
					if(connection.isConnected())
					{
						//连接上后，初始化
						reconnectCount = 0;
						// Clearing the old reason means a later close records its own cause.
						closeReason   = CIMCloseUnknown;
						closeInfo     = null;
						//连接成功
						status.set(ImClientConfig.STATUS_CONNECTED);
						//连接后的初始化操作
						handleConnect();
						//发送登录命令
						doSendLogin();
						//尝试允许发送线程
						sendThread.wakeup();
						//尝试唤醒接收线程
						recvThread.wakeup();
					}
					else
					{
						//设置为无连接
						status.set(ImClientConfig.STATUS_DISCONNECT);
						// A failed attempt is reported directly, since status never reached a
						// value that doClosing acts on.
						handleDisconnect(CIMCloseNotConnect);
					}
				}
			}
			else if(clientStatus>=ImClientConfig.STATUS_LOGINED)
			{//如果已经登录
				// While a response is awaited the link may stay silent for one CHECKLIVE_TIME (30
				// s); otherwise it may stay silent for two (60 s). That leaves room for the
				// heartbeat the send thread sends after 30 idle seconds to be answered.
				if(waitResponse()==true)
				{
					long time = now-lastRecvTime;
					if(time>=ImClientConfig.CHECKLIVE_TIME)
					{//响应超时,关闭通道
						doClosing(CIMCloseResponseTimeout,"respone time out");
					}
				}
				else
				{
					long time = now-lastRecvTime;
					//没有等待响应，按照普通的心跳处理
					if(time>=ImClientConfig.CHECKLIVE_TIME*2)
					{
						doClosing(CIMCloseTimeout,"checklive time out");
					}
				}
			}
		}
	}
	/**
	 * The default false selects the longer idle limit in check.
	 */
	protected boolean waitResponse()
	{
		return false;
	}
	//接收1个包时，需要刷帧最后接收时间
	void flushLastRecvTime(long now)
	{
		lastRecvTime = now;
	}
	
	/**
	 * 状态快照
	 * @return 快照
	 */
	public String dump()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("status:").append(status.get()).append(",");
		sb.append("rxtime:").append(lastRecvTime).append(",");
		sb.append("txtime:").append(sendThread.lastSendTime).append(".");
		
		return sb.toString();
	}
	/**
	 * 连接完成
	 */
	protected abstract void handleConnect();
	/**
	 * 断开连接处理
	 */
	protected abstract void handleDisconnect(int reason);
	
	/**
	 * 发送待发送的命令包,返回发送的数量
	 */
	protected abstract int doSendFrame(long now);
	
	/**
	 * 发送登录命令
	 */
	protected abstract int doSendLogin();
	 
	/**
	 * 发送心跳包命令包
	 */
	protected abstract boolean doSendCheckLive(long now);
	
	/**
	 * 处理对应的应答事件
	 */
	protected abstract int doRecvFrame(Frame frame);
	
	/**
	 * 客户端发送线程
	 */
	class ImClientSendThread extends Thread
	{
		//最后一次发生数据的时间
		private long lastSendTime;
		
		@Override
		public void run()
		{
			while(done==false)
			{
				try
				{
					// Frames and heartbeats go out only after login; before that the loop just
					// waits to be woken.
					if(status.get()>=ImClientConfig.STATUS_LOGINED)
					{
						long now = System.currentTimeMillis();
						int ret = doSendFrame(now);
						// Zero means nothing was sent; after a successful send the loop runs again
						// at once, so queued frames drain one per pass.
						if(ret==0)
						{//没有发送任何数据包
							//检查最后发送的时间
							if((now-lastSendTime)>=ImClientConfig.CHECKLIVE_TIME)
							{//超过设定的checklive满足，发送心跳
								//尝试发送一个心跳包
								if(doSendCheckLive(now)==true)
								{
									// Only a heartbeat that reports success counts as a send, so a
									// failed one is tried again on the next idle pass.
									lastSendTime = now;
								}
							}
							//休眠20秒
							synchronized(this)
							{
								// Waits up to 20 s, or until wakeup or an enqueued ack notifies
								// this same monitor.
								this.wait(20000);
							}
						}
						else
						{
							lastSendTime = now;
						}
					}
					else
					{//休眠10s
						synchronized(this)
						{
							this.wait(10000);
						}
					}
				}
				catch(Throwable t)
				{
					// A send failure marks the link disconnecting and the loop carries on; the
					// check thread finishes the close and reconnects.
					doClosing(CIMCloseWriteError,t.getMessage());
			        Log.e(LOG_IDENT, "send thread", t);
				}
			}
		}
		
		public void wakeup()
		{
			synchronized(this)
			{
				this.notifyAll();
			}
		}
	}
	/**
	 * 客户端接收线程
	 */
	class ImClientRecvThread extends Thread
	{
		@Override
		public void run()
		{
			while(done!=true)
			{
				try
				{
					// receive is called only from CONNECTED upward; in earlier states the thread
					// waits until check wakes it after a connect.
					if(status.get()>=ImClientConfig.STATUS_CONNECTED)
					{
						Frame frame = connection.receive();
						if(frame !=null)
						{
							//刷新接收命令时间
							flushLastRecvTime(System.currentTimeMillis());
							// Every frame, heartbeat replies included, refreshes lastRecvTime
							// before dispatch, and that is what keeps check from timing out the
							// link.
							doRecvFrame(frame);
						}
						else
						{//关闭连接
							// A null frame comes from a bad magic or size, so the link is closed
							// rather than read further.
							doClosing(CIMCloseReadDecodeError,"frame is null");
							sendThread.wakeup();
						}
					}
					else
					{//休眠10秒
						synchronized(this)
						{
							this.wait(10000);
						}
					}
				}
				catch(Throwable  t)
				{
					// Read exceptions, such as end of stream, close the link the same way.
					doClosing(CIMCloseReadError,t.getMessage());
					sendThread.wakeup();
					Log.e(LOG_IDENT, "recv thread", t);
				}
			}
		}
		public void wakeup()
		{
			synchronized(this)
			{
				this.notifyAll();
			}
		}
	}

}
