/*
 * Adds the message protocol to the connection client. It keeps the login credentials, signs and
 * sends the login frame when check connects, queues outgoing frames for the send thread, and
 * passes incoming login replies, messages and heartbeat replies to the handler. The queue is
 * guarded by the sendThread monitor, which is also what the send thread waits on. A successful
 * login reply seeds the message key counter and decrypts a per-session secret used by encryptJson
 * and decryptJson.
 */
package im.net.client;

import android.util.Log;

import im.net.frame.Frame;
import im.net.frame.FrameCheckLiveAck;
import im.net.frame.FrameLogin;
import im.net.frame.FrameLoginAck;
import im.net.frame.FrameMessage;
import im.net.frame.FrameMessageAck;
import im.net.frame.FrameMessageAckItem;
import im.net.frame.FrameMessageItem;
import im.net.util.Xxtea;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.codec.digest.DigestUtils;

public abstract class ImAbstractMessageClient extends ImAbstractClient
{
	//私有
	private long secret;
	
	//登录认证密码
	//由于客户端每次都是按照独占一个服务器的，所以不需要存在userId
	protected String loginId;
	/**
	 * Stored as a lowercase hex MD5 of the user's password; it is hashed into the login sign and
	 * also used to decrypt the session secret.
	 */
	protected String password;
	protected String token;
	
	//待发送的命令包列表(可能是MsgType,AckType,HeartType)
	private Queue<Frame> frameList = new LinkedList<Frame>();
	//消息处理接口
	protected ImMessageClientHandler handler;
	
	//客户端管理
	protected ImClientManager manager;
	
	public ImAbstractMessageClient(ImClientConfig config,String host,int port)
	{
		super(config,host,port);
	}

	/**
	 * 生成登录签名
	 */
	private static String makeLoginSign(String loginId,String password,long timestamp)
	{
		String sign = null;
		
		// Returns null unless all inputs are present and timestamp is non-zero. Otherwise it
		// returns the lowercase MD5 of loginId, lowercased password and timestamp joined as text;
		// for example "u1", "ABC" and 5 hash "u1abc5".
		if(loginId!=null && password!=null && timestamp!=0)
		{
			//原始字符串与客户端统一
			StringBuilder sb = new StringBuilder();
			sb.append(loginId);
			sb.append(password.toLowerCase());
			sb.append(timestamp);
			
			sign  = md5String(sb.toString());
		}
		return sign;
	}
	/**
	 * MD5加密
	 */
	protected static String md5String(String clearText)
	{
		// Null input gives the empty string rather than a hash.
		if(null != clearText) 
		{    
	        try 
	        {
	            byte[] plainText = clearText.getBytes("UTF8");
	            String md5CipherText = DigestUtils.md5Hex(plainText).toLowerCase();
	            return md5CipherText;
	        } 
	        catch (UnsupportedEncodingException e) 
	        {  
	        	//可能不成立
	        } 
	    } 
		return "";
	}
	
	public void login(String loginId,String password)
	{
		// Plain passwords are hashed here, while the loginUseMd5Password variants only lowercase
		// an existing hash, so both paths store the same form.
		this.doLogin(loginId, ImAbstractMessageClient.md5String(password), null);
	}
	public void login(String loginId,String password,String token)
	{
		this.doLogin(loginId, ImAbstractMessageClient.md5String(password), token);
	}
	public void loginUseMd5Password(String loginId,String password)
	{
		this.doLogin(loginId, password.toLowerCase(), null);
	}
	public void loginUseMd5Password(String loginId,String password,String token)
	{
		this.doLogin(loginId, password.toLowerCase(), token);
	}
	
	protected void doLogin(String loginId,String password,String token)
	{
		// Drops frames not yet sent. Pausing closes any current link, and unpausing resets the
		// back-off, so the check thread reconnects and doSendLogin sends these credentials. Needs
		// start to have run, because canncel locks on sendThread.
		this.canncel();
		//暂停连接
		this.setPause(true);
		//设置用户ID和登录密码
		this.loginId = loginId;
		this.password = password;
		this.token = token;
		//取消暂停
		this.setPause(false);
	}
	
	public String encryptJson(String json,long key)
	{
		// The key is the secret and the key joined as decimal text; for example, secret 12 and key
		// 34 give "1234". Until a successful login, secret is 0.
		return Xxtea.encryptToBase64String(json, secret+""+key);
	}
	public String decryptJson(String json,long key)
	{
		return Xxtea.decryptBase64StringToString(json, secret+""+key);
	}
	/**
	 * 发送登录
	 */
	protected int doSendLogin()
	{
		//认证登录命令
		FrameLogin frameLogin = new FrameLogin();

		//当前时间
		long timestamp = System.currentTimeMillis();
		//登录用户命令

		frameLogin.setLoginId(this.loginId);
		// The timestamp sent in the frame is the one the sign was built from.
		frameLogin.setTimestamp(timestamp);
		frameLogin.setPassword(ImAbstractMessageClient.makeLoginSign(this.loginId, this.password, timestamp));
		frameLogin.setToken(this.token);
		//登录中
		status.set(ImClientConfig.STATUS_LOGINNING);
		//直接发送
		connection.send(frameLogin);
		// Status stays LOGINNING until the reply arrives, so the send thread does not drain the
		// queue in the meantime; the return value is always 0.
		return 0;
	}
	
	@Override
	protected int doSendFrame(long now)
	{
		int ret = 0;
		Frame frame = null;
		
		// Only the poll is locked; the send happens outside the lock so callers that enqueue do
		// not wait on the network. At most one frame goes out per call.
		synchronized(this.sendThread)
		{
			frame = frameList.poll();
		}
		if(frame!=null)
		{
			connection.send(frame);

			ret++;
		}
		return ret;
	}
	
	protected void dealMessageAck(FrameMessageItem item
			,int ret,String retInfo,FrameMessageAckItem ackItem)
	{
		// Hands the ack to the item before the handler sees it; ackItem is null when called from
		// doSendDealErrorAck.
		item.notifySync(ackItem);
		
		//如果注册了sendMessageAck,则处理sendMessageAck
		if(this.handler!=null)
		{
			this.handler.handleMessageAck(item,ret,retInfo,ackItem);
		}
	}
	
	protected void doSendDealErrorAck(FrameMessage sendMessage,int ret,String retInfo)
	{
		for(FrameMessageItem messageItem:sendMessage.getMessages())
		{
			dealMessageAck(messageItem,ret,retInfo,null);
		}
	}
	
	public void doSendSendMessageAck(FrameMessageAck command)
	{
		// Locks the same monitor the send thread waits on, so the notify wakes it.
		synchronized(this.sendThread)
		{
			frameList.add(command);
			//如果最近没有发送数据包，则唤醒发送线程
			this.sendThread.notifyAll();
		}
	}

	public long getSecret()
	{
		return secret;
	}

	protected boolean doSendCheckLive(long now)
	{
    	connection.send(FRAME_CHECK_LIVE);
    	return true;
	}
	protected int doRecvFrame(Frame frame)
	{
		switch(frame.type())
		{
			case 3:
			{//登录应答
				FrameLoginAck loginAck = (FrameLoginAck)frame;
				//重置密钥
				secret = 0;
				if(loginAck.getRetCode()==0)
				{
					//登录成功设置nextId
					this.config.setLastMessageKey(loginAck.getMessageKey());
					//标记已经登录
					status.set(ImClientConfig.STATUS_LOGINED);
					//1,解密出密钥
					String secretStr = loginAck.getSecret();
					if(secretStr!=null)
					{//加密时，密码全部小写
						// The decryption key is the stored password hash followed by the message
						// key; for example, "abc" and 7 give "abc7". A decrypted value that is not
						// a number makes parseLong throw, which the receive thread treats as a
						// read error.
						String appKey    = this.password+loginAck.getMessageKey();
						String secretStr2= Xxtea.decryptBase64StringToString(secretStr, appKey);
						Log.d(LOG_IDENT,"secret received");
						
						if(secretStr2!=null)
						{
							this.secret = Long.parseLong(secretStr2);
						}
					}
				}
				else
				{//登录失败则退回已连接状态
					// Back at CONNECTED, the send thread stops sending and check skips the idle
					// timeouts, both of which apply only from LOGINED.
					status.set(ImClientConfig.STATUS_CONNECTED);
				}
				if(handler!=null)
				{
					handler.handleLoginAck(loginAck.getRetCode(),loginAck.getRetInfo(),loginAck);
				}
				break;
			}
			case 4:
			{//收到消息
				// Without a handler, incoming messages are neither processed nor acknowledged.
				if(handler!=null)
				{
					FrameMessage received = (FrameMessage)frame;
					
					FrameMessageAck ack = new FrameMessageAck();
					ack.setAckNo(received.getReqNo());
					//1, 处理消息
					for(FrameMessageItem item : received.getMessages())
					{
						int messageRet = handler.handleMessage(item);
						// Only messages the handler returns 0 for get an ack item. The ack echoes
						// the request number and is sent even when it has no items.
						if(messageRet==0)
						{
							FrameMessageAckItem ackItem = ack.addItem();
							ackItem.setKey(item.getKey());
							ackItem.setRecvUserId(item.getRecvUserId());
						}
					}
					//2, 发送消息应答
					doSendSendMessageAck(ack);
				}
				break;
			}
			case 7:
			{//心跳应答
				if(handler!=null)
				{
					FrameCheckLiveAck checkLiveAck = (FrameCheckLiveAck)frame;
					handler.handleCheckLiveAck(checkLiveAck);
				}
				break;
			}
		}
		return 0;
	}
	
	public void canncel()
	{
		// Takes the queue lock; frames not yet sent are lost.
		synchronized(this.sendThread)
		{
			//清理发送队列
			this.frameList.clear();
		}
	}

	@Override
	protected boolean waitResponse()
	{
		return false;
	}
}
