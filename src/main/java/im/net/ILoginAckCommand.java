package im.net;

public interface ILoginAckCommand
{
	/**
	 * 应答错误码
	 * 0 - 登陆成功
	 * 1 - 用户名,密码错误
	 * 2 - 用户已经登录
	 * 3 - 数据库操作失败
	 * 4 - 非法参数
	 * -1 - 未知错误
	 */
	public int getRetCode();
	
	/**
	 * 应答描述
	 */
	public String getRetInfo();
	
	/**
	 * 用户ID
	 */
	public long getUserId();
	
	/**
	 * 用户当前的话轮编号
	 */
	public long getMessageKey();
	
	/**
	 * 水印,最近有消息的时间 
	 */
	public long getWaterMark();
	
	/**
	 * 动态令牌
	 */
	public String getToken();
}
