/*
 * Server reply to a sent message: its key, time and content.
 */
package im.net;

/**
 * 客户端发送消息的应答
 * 
 */
public interface IMessageAckCommand
{
	public long getKey();
	public long getTime();
	
	/**
	 * 消息内容，如果是二进制消息，使用base64编码
	 */
	public String getContent();
}
