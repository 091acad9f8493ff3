/*
 * Declares type codes for content, watermark and user-status messages, and presence codes for the
 * subtype flag. Its accessors give a received message's type, flag, recipient and key. sync takes
 * a wait time in milliseconds and returns the server's ack.
 */
package im.net;

public interface IMessageCommand
{
	public final static short TYPE_USERSTATUS = 11;  		//状态消息
	public final static short TYPE_WATERMARK  = 10;  		//水印

	public final static short TYPE_HTML   = 1;  			//html消息
	public final static short TYPE_JSON   = 2;  			//JSON消息
	public final static short TYPE_BINARY = 3;  			//二进制消息
	
	public final static short FLAG_USER_ONLINE  = 10;  	//在线
	public final static short FLAG_USER_BUSY    = 20;  	//忙碌
	public final static short FLAG_USER_LEAVE   = 30;  	//离开
	public final static short FLAG_USER_STEATH  = 40;  	//隐身
	public final static short FALG_USER_OFFLINE = 50; 	//离线
	
	/**
	 * 消息类型
	 */
	public short getType();
	/**
	 * 消息类型的子项
	 */
	public short getFlag();
	
	/**
	 * 接受用户ID
	 */
	public long getRecvUserId();
	
	public long getKey();
	public IMessageAckCommand sync(long milliseconds);
}
