package im.net.client;

import im.net.ICheckLiveAck;
import im.net.ILoginAckCommand;
import im.net.IMessageAckCommand;

public interface ImMessageClientHandler
{
	/**
	 * 客户端与服务器连接
	 */
	public void handleConnect(ImMessageClient client);
	/**
	 * 客户端与服务器断开
	 */
	public void handleDisconnect(ImMessageClient client, int reason);
	/**
	 * 登录命令应答
	 * @return 0 - 表示已经处理命令 
     *        -1 - 表示未处理命令 
	 */
	public int  handleLoginAck(int code,String message, ILoginAckCommand ack);
	
	/**
	 * 收到对面发来的消息
	 * @return 0 - 表示已经处理命令 
     *        -1 - 表示未处理命令 
	 */
	public int handleMessage(im.net.IMessageCommand command);
	
	/**
	 * 处理命令应答
	 * @return 0 - 表示已经处理命令 
     *        -1 - 表示未处理命令 
	 */
	public int handleMessageAck(im.net.IMessageCommand command,int code,String message,IMessageAckCommand ack);
	
	/**
	 * checklive应答
	 * @return 0 - 表示已经处理命令 
     *        -1 - 表示未处理命令 
	 */
	public int handleCheckLiveAck(ICheckLiveAck checkLiveAck);
}
