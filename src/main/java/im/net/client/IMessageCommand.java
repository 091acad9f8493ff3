/*
 * Read-only view of a client message: type code, subtype flag, sender, recipient user and group,
 * server key and client key, send time and text content, with binary content carried as base64.
 */
package im.net.client;

public interface IMessageCommand
{
	public final static short TYPE_HTML   = 1;  			//html消息
	public final static short TYPE_JSON   = 2;  			//JSON消息
	public final static short TYPE_BINARY = 3;  			//二进制消息
	
	/**
	 * 消息类型
	 */
	public short getType();
	/**
	 * 消息类型的子项
	 */
	public short getFlag();
	
	/**
	 * 发送用户ID
	 */
	public long getUserId();
	/**
	 * 接受用户ID
	 */
	public long getRecvUserId();
	/**
	 * 接受群组ID
	 */
	public long getGroupId();
	
	public long getKey();
	public String getClientKey();
	/**
	 * 发送时间
	 */
	public long getTime();
	/**
	 * 消息内容，如果是二进制消息，使用base64编码
	 */
	public String getContent();
}
