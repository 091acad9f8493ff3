/*
 * Sends XML commands to the configured server over HTTP POST and passes each reply to a matching
 * parser. Every public method builds a body with RequestXmlHelper and posts it through sendHttp to
 * a URL whose path is the command name. It then hands the buffered reply to RespXmlHelper, which
 * stores its results in shared static lists instead of returning them. Calls are synchronous, and
 * any network, build or parse failure propagates to the caller as an exception.
 */
package com.dranenia.http;

import com.dranenia.config.Constants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Http客户端
 * 
 */
public class HttpClientHelper {
	private static InputStream sendHttp(final String requestMsg, final String requestBody)
			throws Exception {
		// A new client is created for each call, and its connection manager is shut down in the
		// finally block, so no connection outlives the request.
		HttpClient mHttpClient = new DefaultHttpClient();
		String conncetionURL = "http://" + Constants.SERVER_IP + ":" + Constants.SERVER_PORT + "/"
				+ requestMsg;
		HttpPost mPost = new HttpPost(conncetionURL);
		StringEntity mEntity = new StringEntity(requestBody);
		mEntity.setContentType("text/xml");
		mEntity.setContentEncoding("UTF-8");
		mPost.setEntity(mEntity);
		try {
			HttpResponse mResponse = mHttpClient.execute(mPost);
			// The whole entity is copied into memory first because the shutdown in finally
			// releases the connection, and a stream read lazily from the response would no longer
			// be usable once the method returns.
			InputStream mInput = new ByteArrayInputStream(EntityUtils.toByteArray(mResponse.getEntity()));
			return mInput;
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Each command constant serves as both the URL path in sendHttp and the name in the request
	 * body.
	 */
	public static final String REQUEST_DEVICE_LIST = "MSG_PU_SEARCH_REQ";
	
	/**
	 * 查询设备列表
	 * @param sourceID
	 * @throws Exception
	 */
	public static void requestDeviceList(final String sourceID) throws Exception {
		String requestBody = RequestXmlHelper.deviceListParser(sourceID);
		InputStream mInput = sendHttp(REQUEST_DEVICE_LIST, requestBody);
		RespXmlHelper.deviceListParser(mInput); //解析服务器返回来的数据
	}
	
	public static final String REQUEST_CHANNEL_LIST = "MSGX_GET_PU_INFO_REQ";

	/**
	 * PC端下设备的通道列表
	 * @param sourceID
	 * @throws Exception
	 */
	public static void requestChannelList(final String sourceID) throws Exception {
		String requestBody = RequestXmlHelper.channelListParser(sourceID);
		InputStream mInput = sendHttp(REQUEST_CHANNEL_LIST, requestBody);
		RespXmlHelper.channelListParser(mInput);
	}
	
	public static final String REQUEST_MOBILEDEVICE_LIST = "MSGX_CU_SEARCH_REQ";
	
	/**
	 * 获取用户列表<br/>
	 * type=1<br/>
	 * PC上用户列表<br/>
	 * type=2<br/>
	 * 手机上用户列表<br/>
	 * @param type
	 * @throws Exception
	 */
	public static void requestUserDeviceList(final String sourceID ,final int type) throws Exception {
		// The same type goes to both the builder and the parser, so the parser files the results
		// into the list for the requested side.
		String requestBody = RequestXmlHelper.userDeviceParser(sourceID , type);
		InputStream mInput = sendHttp(REQUEST_MOBILEDEVICE_LIST, requestBody);
		RespXmlHelper.userDeviceParser(mInput , type);
	}
	
	public static final String REQUEST_VIDEO_LIST = "MSG_START_FILE_QUERY_REQ";
	
	/**
	 * 获取录像列表
	 * @param puid
	 * @param channelNo
	 * @param channelNum
	 * @param beginTime
	 * @param endTime
	 * @param from
	 * @param to
	 * @throws Exception
	 */
	public static void requestRecordVideoList(final String puid , final int channelType , final int channelNo , final int channelNum ,
			final String beginTime , final String endTime , final int from , final int to) throws Exception {
		String requestBody = RequestXmlHelper.videoListParser(puid, channelType, channelNo, channelNum, beginTime, endTime, from, to);
		InputStream mInput = sendHttp(REQUEST_VIDEO_LIST , requestBody);
		RespXmlHelper.getRecordVideoList(mInput);
	}
}
