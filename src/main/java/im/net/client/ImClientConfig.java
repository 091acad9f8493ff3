/*
 * Holds the message key counter and shared client constants. Status codes are ordered so that code
 * can test a stage with >=, and nextKey hands out keys one above the last value set.
 */
package im.net.client;

import java.util.concurrent.atomic.AtomicLong;

public class ImClientConfig
{
	//上次最后和最大key
	private AtomicLong lastMessageKey = new AtomicLong();

	
	public final static int STATUS_DISCONNECT 	 = 0;
	public final static int STATUS_DISCONNECTING = 1;
	public final static int STATUS_CONNECTING	 = 2;
	public final static int STATUS_CONNECTED	 = 3;
	public final static int STATUS_LOGINNING     = 4; //登录命令已发送，等待登录应答
	public final static int STATUS_LOGINED 		 = 5; //已经登录
	
	public final static int SEND_TIMEOUT              = 10000;	//10秒超时
	public final static int CHECKLIVE_TIME            = 30000;		//30秒超时

	
	public final static int RECONNECT_MIN_TIME 	 = 1000; // 最小重新连接间隔
	public final static int RECONNECT_MAX_TIME   = 60000; // 最大重新连接间隔

	public ImClientConfig()
	{
	}

	public void setLastMessageKey(long value)
	{
		this.lastMessageKey.set(value);
	}
	
	public long nextKey()
	{
		// After setLastMessageKey(100) the next call returns 101; being atomic, concurrent callers
		// get distinct keys.
		return this.lastMessageKey.incrementAndGet();
	}
}
