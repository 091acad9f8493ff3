/*
 * Builds the XML request bodies that HttpClientHelper sends, by concatenating fixed markup with
 * caller values inserted as they are. Most bodies wrap an IEX_HEADER block (sequence number,
 * session ID, source ID and destination ID) inside request/parameters. The command attribute
 * matches the URL path HttpClientHelper posts to. The channel and user builders read those command
 * names from HttpClientHelper's constants, while the others spell them out as literals. Nothing is
 * kept between calls apart from reads of Constants and Parameters.
 */
package com.dranenia.http;

import com.dranenia.config.Constants;
import com.dranenia.config.Parameters;

/**
 * 请求XML业务处理类
 * 
 */
public class RequestXmlHelper {
	
	/**
	 * 测试用的
	 * @return
	 */
	public static String test() {
		// Returns the XML declaration followed by a single fixed pusearch element with a literal
		// sourceID.
		StringBuilder mStr = new StringBuilder();
		mStr.append(MSG_HEADER);
		mStr.append("<pusearch sourceID=\"42010000004001199048\"/>");
		return mStr.toString();
	}

	/** 头部 */
	public static final String MSG_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * 设备列表请求报文
	 * @param sourceID
	 * @return
	 */
	public static String deviceListParser(final String sourceID) {
		StringBuilder requestXml = new StringBuilder();
		// The sequence number is fixed at 1, and the session and destination are empty, so they
		// render as empty elements such as <sessionID></sessionID>.
		String sequenceNumber = "1";
		String sessionID = "";
		String destinationID = "";
		requestXml
				.append(MSG_HEADER)
				.append("<request command=\"MSG_PU_SEARCH_REQ\">")
				.append("<parameters>")
				.append("<IEX_HEADER>")
				.append("<sequenceNumber>" + sequenceNumber + "</sequenceNumber>")
				.append("<sessionID>" + sessionID + "</sessionID>")
				.append("<sourceID>" + sourceID + "</sourceID>")
				.append("<destinationID>" + destinationID + "</destinationID>")
				.append("</IEX_HEADER>")
				.append("</parameters></request>");
		return requestXml.toString();
	}
	
	/**
	 * 查询通道列表
	 * @param sourceID
	 * @return
	 */
	public static String channelListParser(final String sourceID){
		StringBuilder requestXml = new StringBuilder();
		String sequenceNumber = "1";
		String sessionID = "";
		
		String typeID = "1";			//1表示pc端，2表示手机端
		
		String sourcexml = "<sourceID>"+sourceID+"</sourceID>";
		// Unlike the device-list body, the destination here is the configured server IP instead of
		// being empty.
		String destinationID = Constants.SERVER_IP;
		String destinationxml = "<destinationID>"+destinationID+"</destinationID>";
		
		// Type 1 is written into IEX_STATE_TYPE after the header, so this request always asks for
		// the PC side.
		requestXml.append(MSG_HEADER)
				  .append("<request command=\"" + HttpClientHelper.REQUEST_CHANNEL_LIST + "\">")
				  .append("<parameters>")
				  .append("<IEX_HEADER>")
				  .append("<sequenceNumber>" + sequenceNumber + "</sequenceNumber>")
				  .append("<sessionID>" + sessionID + "</sessionID>")
				  .append(sourcexml)
				  .append(destinationxml)
				  .append("</IEX_HEADER>")
				  .append("<IEX_STATE_TYPE><type>" + typeID + "</type></IEX_STATE_TYPE>")
				  .append("</parameters></request>");
		return requestXml.toString();
	}
	
	/***
	 * 用户设备请求xml报文
	 * @param sourceID
	 * @param type
	 * @return
	 */
	public static String userDeviceParser(final String sourceID , final int type){
		StringBuilder requestXml = new StringBuilder();
		// This body uses sequence number 0, while the other builders use 1.
		String sequenceNumber = "0";
		String sessionID = "";
		String sourcexml = "<sourceID>"+sourceID+"</sourceID>";
		String destinationID = "";
		String destinationxml = "<destinationID>"+destinationID+"</destinationID>";
		// The int type is written in decimal, so type 2 yields <type>2</type>.
		String typexml = "<type>"+type+"</type>";
		requestXml.append(MSG_HEADER)
				  .append("<request command=\"" + HttpClientHelper.REQUEST_MOBILEDEVICE_LIST + "\">")
				  .append("<parameters>")
				  .append("<IEX_HEADER>")
				  .append("<sequenceNumber>" + sequenceNumber + "</sequenceNumber>")
				  .append("<sessionID>" + sessionID + "</sessionID>")
				  .append(sourcexml)
				  .append(destinationxml)
				  .append("</IEX_HEADER>")
				  .append("<IEX_STATE_TYPE>"+ typexml + "</IEX_STATE_TYPE>")
				  .append("</parameters></request>");
		return requestXml.toString();
	}
	
	/**
	 * 录像列表
	 * @param puid
	 * @param channelNo
	 * @param channelNum
	 * @param beginTime
	 * @param endTime
	 * @param from
	 * @param to
	 * @return
	 */
	public static String videoListParser(final String puid , final int channelType , final int channelNo , final int channelNum ,
			final String beginTime , final String endTime , final int from , final int to){
		
		// The body starts directly at the request element and names MSG_START_FILE_QUERY_REQ
		// literally, which equals HttpClientHelper.REQUEST_VIDEO_LIST.
		StringBuffer str = new StringBuffer();
		
		//请求头部
		str.append("<request command=\"MSG_START_FILE_QUERY_REQ\">");
		str.append("<parameters>");
		
		str.append("<IEX_HEADER>");
		str.append("<sequenceNumber>1</sequenceNumber>");
		str.append("<sessionID></sessionID>");
		// Both this sourceID and the CustomerID below come from Parameters.gCustomerID rather than
		// from an argument, so that global must be set before the query is built.
		str.append("<sourceID>"+Parameters.gCustomerID+"</sourceID>");
		str.append("<destinationID></destinationID>");
		str.append("</IEX_HEADER>");
		
		str.append("<IE_CUSTOMER><CustomerID>"+Parameters.gCustomerID+"</CustomerID>");
		str.append("<CustomerName></CustomerName>");
		str.append("</IE_CUSTOMER>");
		
		str.append("<IE_CHANNEL>");
		// The channel fields are written as decimal ints; for example, channelType 1 and channelNo
		// 3 give <ChannelType>1</ChannelType><ChannelNo>3</ChannelNo>.
		str.append("<PUID>"+puid+"</PUID>");
		str.append("<ChannelType>"+channelType+"</ChannelType>");
		str.append("<ChannelNo>"+channelNo+"</ChannelNo>");
		str.append("<ChannelNum>"+channelNum+"</ChannelNum>");
		str.append("</IE_CHANNEL>");
		
		str.append("<IE_STARTTIME>");
		str.append("<begin_time>"+beginTime+"</begin_time>");
		str.append("</IE_STARTTIME>");
		
		str.append("<IE_ENDTIME>");
		str.append("<end_time>"+endTime+"</end_time>");
		str.append("</IE_ENDTIME>");
		
		// The time-file block repeats the same begin and end strings and fills every other field
		// with a fixed zero, empty text or a fixed happen time.
		str.append("<IE_TIME_FILE>");
		str.append("<Flag>0</Flag>");
		str.append("<Reserve>0</Reserve>");
		str.append("<BeginTime>"+beginTime+"</BeginTime>");
		str.append("<EndTime>"+endTime+"</EndTime>");
		str.append("<Name></Name>");
		str.append("<Size>0</Size>");
		str.append("<Address></Address>");
		str.append("<Port>0</Port>");
		str.append("<Camera></Camera>");
		str.append("<HappenTime>1970-01-01 00:00:00</HappenTime>");
		str.append("<AccidentCharacter></AccidentCharacter>");
		str.append("<Department></Department>");
		str.append("<Route></Route>");
		str.append("<Kilometer></Kilometer>");
		str.append("<Description></Description>");
		str.append("</IE_TIME_FILE>");
		
		str.append("<IEX_FILETYPE>");
		str.append("<FileType>4</FileType>");		//固定为4
		str.append("</IEX_FILETYPE>");
		
		str.append("<IE_STORETYPE>");
		str.append("<StoreType>1</StoreType>");
		str.append("</IE_STORETYPE>");
		
		str.append("<IE_FILEITEM>");
		// from and to go into IE_FILEITEM unchanged, with Arrange fixed at 0.
		str.append("<From>"+from+"</From>");
		str.append("<To>"+to+"</To>");
		str.append("<Arrange>0</Arrange>");
		str.append("</IE_FILEITEM>");
		
		str.append("</parameters></request>");
		
		return str.toString();
	}
}
