package im.net;

/**
 * 心跳包回应
 */
public interface ICheckLiveAck
{
	/**
	 * 水印,最近有消息的时间 
	 */
	public long getWaterMark();
}
