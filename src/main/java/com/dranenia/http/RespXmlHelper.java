/*
 * Parses the server's XML replies with a streaming pull parser and stores the records it finds in
 * shared static collections. Each public parser reads events until END_DOCUMENT. A record's
 * opening tag creates a new model, child start tags fill it through nextText, and the matching
 * closing tag appends the model to a list in Parameters or VideoQueryActivity.videoList and resets
 * it. Tag names are matched case-insensitively, and tags outside a record are ignored. Numeric
 * text that does not parse throws NumberFormatException out of the method. Only the record-video
 * parser clears its list first; the others add to whatever is already there.
 */
package com.dranenia.http;

import com.dranenia.config.Parameters;
import com.dranenia.hy.act.VideoQueryActivity;
import com.dranenia.hy.model.DeviceListModel;
import com.dranenia.hy.model.RecordVideo;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 服务器响应XML解析类
 * 
 */
public class RespXmlHelper {
	/**
	 * 添加设备节点或组织节点中不同子节点的数据到DeviceListModel模型中
	 * @param tag 当前解析到的节点名
	 * @param device  存储解析到的数据的模型
	 * @param mPull
	 * @throws Exception
	 */
	private static void constructElement(final String tag , final DeviceListModel device ,final XmlPullParser mPull) throws Exception{
		// Dispatch depends on the model type set when the record opened: 1 for a device element
		// and 2 for a group element, while any other type is left unfilled. nextText consumes the
		// element's text and leaves the parser on its end tag.
		if(device.getModelType() == 1){			//表示该节点为设备节点
			if(tag.equalsIgnoreCase("NID")){
				device.setPuId(mPull.nextText());
			}else if(tag.equalsIgnoreCase("NodeName")){
				device.setChannelName(mPull.nextText());
			}else if(tag.equalsIgnoreCase("Addr")){
				device.setIpAddr(mPull.nextText());
			}else if(tag.equalsIgnoreCase("Port")){
				// Port, Online and ProtocolType must be decimal integers; empty text makes
				// Integer.valueOf throw.
				device.setDevicePort(Integer.valueOf(mPull.nextText()));
			}else if(tag.equalsIgnoreCase("Online")){
				device.setIsOnline(Integer.valueOf(mPull.nextText()));
			}else if(tag.equalsIgnoreCase("GroupID")){
				device.setGroupID(Long.valueOf(mPull.nextText()));
			}else if(tag.equalsIgnoreCase("GroupName")){
				device.setGroupName(mPull.nextText());
			}else if(tag.equalsIgnoreCase("ProtocolType")){
				device.setProtocolType(Integer.valueOf(mPull.nextText()));
			}
		}else if(device.getModelType() == 2){	//表示该节点为组织节点
			if(tag.equalsIgnoreCase("GroupID")){
				device.setGroupID(Long.parseLong(mPull.nextText()));
			}else if(tag.equalsIgnoreCase("GroupName")){
				device.setGroupName(mPull.nextText());
			}else if(tag.equalsIgnoreCase("ParentID")){
				device.setParentID(Long.parseLong(mPull.nextText()));
			}
		}
	}

	/**
	 * 设备列表逻辑处理
	 * @param mInput
	 * @throws Exception
	 */
	public static void deviceListParser(final InputStream mInput) throws Exception {
		XmlPullParserFactory mPullFactory = XmlPullParserFactory.newInstance();
		mPullFactory.setNamespaceAware(true);// 获取xml的命名空间
		XmlPullParser mPull = mPullFactory.newPullParser();
		mPull.setInput(mInput, "UTF-8");
		// The first event is START_DOCUMENT, which the switch ignores until next() moves on.
		int eventCode = mPull.getEventType();		//节点事件,为0表示开始
		DeviceListModel device = null;				//设备model,存储解析到的设备数据
		while (XmlPullParser.END_DOCUMENT != eventCode) {	//节点不为结束节点时做以下处理
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tag = mPull.getName();
				// Opening a new device or group element replaces any model still in progress.
				if(tag.equalsIgnoreCase("IEX_PU_ONLINE")){		//表示解析到了设备节点，则新建一个model用来存储
					device = new DeviceListModel();
					device.setModelType(1);
				}else if(tag.equalsIgnoreCase("IEX_PU_GROUP")){	//表示解析到了组织节点，则新建一个model用来存储
					device = new DeviceListModel();
					device.setModelType(2);
				}else{				//否则做节点填充数据动作
					// Child tags seen before any record opens, or after one closes, have no model
					// and are skipped.
					if(device != null){
						constructElement(tag , device , mPull);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if(device != null){
					if(mPull.getName().equalsIgnoreCase("IEX_PU_ONLINE")){ 	//表示设备节点结束，则将该节点加入设备列表
						// Every device goes into devices, and those with Online 1 are also added
						// to onlinedevices, so the same object sits in both lists.
						Parameters.devices.add(device);
						if(device.getIsOnline() == 1){
							Parameters.onlinedevices.add(device);
						}
						// Clearing the model stops later tags from being written into a record
						// that is already stored.
						device = null;
					}else if(mPull.getName().equalsIgnoreCase("IEX_PU_GROUP")){ //表示组织节点结束，则将该节点加入组织列表
						// Group records go to groups instead, still as DeviceListModel objects
						// with model type 2.
						Parameters.groups.add(device);
						device = null;
					}
				}
				break;
			default :
				break;
			}
			eventCode = mPull.next();
		}
	}
	
	/**
	 * 通道列表逻辑处理
	 * @param mInput
	 * @throws Exception
	 */
	public static void channelListParser(InputStream mInput) throws Exception{
		XmlPullParserFactory mPullFactory = XmlPullParserFactory.newInstance();
		mPullFactory.setNamespaceAware(true);// 获取xml的命名空间
		XmlPullParser mPull = mPullFactory.newPullParser();
		mPull.setInput(mInput, "UTF-8");
		int eventCode = mPull.getEventType();
		
		DeviceListModel device = null;  //通道model
		while (XmlPullParser.END_DOCUMENT != eventCode) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tag = mPull.getName();
				if(tag.equalsIgnoreCase("IE_CHANNEL_BASEINFO")){  //表示解析到了通道节点，则新建一个model用来存储
					device = new DeviceListModel();
				}else{
					if(device != null){
						if(tag.equalsIgnoreCase("DeviceID")){
							device.setPuId(mPull.nextText());
						}else if(tag.equalsIgnoreCase("ChannelNo")){
							device.setChannelNo(Integer.valueOf(mPull.nextText()));
						}else if(tag.equalsIgnoreCase("ChannelType")){
							device.setChannelType(Integer.valueOf(mPull.nextText()));
						}else if(tag.equalsIgnoreCase("ChannelName")){		//设置通道名称
							device.setChannelName(mPull.nextText());
						}else if(tag.equalsIgnoreCase("DeviceType")){
							String type = mPull.nextText();
							// An empty DeviceType is skipped instead of being passed to
							// Integer.valueOf, which would throw.
							if(!type.equals("")){				//类型为空时不设置
								device.setDeviceType(Integer.valueOf(type));
							}
						}
						// These two lines run after every child start tag inside a channel, so any
						// channel with at least one child ends up with model type 0 and an online
						// value of 0.
						device.setModelType(0);		//设置模型类型为0，即通道模型
					    device.setIsOnline(0);
					}
				}
				break;
			case XmlPullParser.END_TAG :
				if(device != null && mPull.getName().equalsIgnoreCase("IE_CHANNEL_BASEINFO")){//通道节点结束，类型为1的通道加入列表
					// Only channels whose ChannelType parsed as 1 are kept; channels of other
					// types are dropped.
					if(device.getChannelType() == 1){
						Parameters.channels.add(device);
					}
					device = null;
				}
				break;
			default:
				break;
			}
			eventCode = mPull.next();
		}
	}
	
	/**
	 * 用户查询进行数据解析
	 * @param mInput  
	 * @param type  1表示pc端用户
	 * @throws Exception
	 */
	public static void userDeviceParser(final InputStream mInput ,final int type) throws Exception{
		XmlPullParserFactory mPullFactory = XmlPullParserFactory.newInstance();
		mPullFactory.setNamespaceAware(true);// 获取xml的命名空间
		XmlPullParser mPull = mPullFactory.newPullParser();
		mPull.setInput(mInput, "UTF-8");
		int eventCode = mPull.getEventType();
		
		DeviceListModel device = null;  //设备model
		while (XmlPullParser.END_DOCUMENT != eventCode) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tag = mPull.getName();
				if(tag.equalsIgnoreCase("IEX_CU_ITEM_INFO")){  //节点为用户节点，新建model用来存储
					device = new DeviceListModel();
				}else{
					if(device != null){
						if(tag.equalsIgnoreCase("DeviceId")){
							device.setPuId(mPull.nextText());
						}else if(tag.equalsIgnoreCase("Name")){
							device.setChannelName(mPull.nextText());
						}else if(tag.equalsIgnoreCase("Online")){
							device.setIsOnline(Integer.valueOf(mPull.nextText()));
						}else if(tag.equalsIgnoreCase("Status")){
							device.setDeviceType(Integer.valueOf(mPull.nextText()));
						}else if(tag.equalsIgnoreCase("IPAddress")){
							device.setIpAddr(mPull.nextText());
						}else if(tag.equalsIgnoreCase("Port")){
							device.setDevicePort(Integer.valueOf(mPull.nextText()));
						}else if(tag.equalsIgnoreCase("RegisterWay")){ //保存登录类型
							device.setRegisterway(Integer.valueOf(mPull.nextText()));
						}
						// The model type depends only on the request side: type 1 gives 4 and any
						// other value gives 3. Channel number 1 is also set on every child tag.
						if(type == 1){
							device.setModelType(4);		//表示为pc上的用户列表
						}else{
							device.setModelType(3);
						}
						device.setChannelNo(1);    //通道号默认为1
					}
				}
				break;
			case XmlPullParser.END_TAG :  //节点结束，则存储该节点
				if(device != null && mPull.getName().equalsIgnoreCase("IEX_CU_ITEM_INFO")){
					// A DeviceId child must have been read by this point, because the stored PUID
					// is compared with Parameters.gCustomerID; the entry equal to it is never
					// stored.
					if(!device.getPuId().equals(Parameters.gCustomerID)){		//登录的用户信息不用存储
						// Entries with type 1 go to pcdevices, and all others go to mobiledevices.
						if(type == 1){
							Parameters.pcdevices.add(device);
						}else{
							Parameters.mobiledevices.add(device);
						}
					}
					device = null;
				}
				break;
			default:
				break;
			}
			eventCode = mPull.next();
		}
	}
	
	/**
	 * 查询录像列表
	 * @param mInput
	 * @throws Exception
	 */
	public static void getRecordVideoList(final InputStream mInput) throws Exception{
		VideoQueryActivity.videoList.clear();   //先清除上次保留的数据
		XmlPullParserFactory mPullFactory = XmlPullParserFactory.newInstance();
		mPullFactory.setNamespaceAware(true);// 获取xml的命名空间
		XmlPullParser mPull = mPullFactory.newPullParser();
		mPull.setInput(mInput, "UTF-8");
		int eventCode = mPull.getEventType();
		
		RecordVideo record = null;
		// If parsing throws partway through, videoList holds only the records closed before the
		// failure.
		while (XmlPullParser.END_DOCUMENT != eventCode) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tag = mPull.getName();
				if(tag.equalsIgnoreCase("IE_TIME_FILE")){  //表示为录像节点
					record = new RecordVideo();
				}else{
					if(record != null){
						if(tag.equalsIgnoreCase("BeginTime")){
							// Both times pass through getTime, so the stored times are eight hours
							// later than the text received.
							record.beginTime = getTime(mPull.nextText());
						}else if(tag.equalsIgnoreCase("EndTime")){
							record.endTime = getTime(mPull.nextText());
						}else if(tag.equalsIgnoreCase("Name")){
							record.fileName = mPull.nextText();
						}else if(tag.equalsIgnoreCase("Size")){
							// Size is parsed as a double, so text such as 1024 becomes 1024.0.
							record.recordsize = Double.valueOf(mPull.nextText());
						}
						record.downoksize = 0.0;			//默认下载量为0
					}
				}
				break;
			case XmlPullParser.END_TAG :     //节点结束，则加入到录像列表中
				if(record != null && mPull.getName().equalsIgnoreCase("IE_TIME_FILE")){
					VideoQueryActivity.videoList.add(record);
					record = null;
				}
				break;
			default:
				break;
			}
			eventCode = mPull.next();
		}
	}
	
	/**
	 * Parses text in the yyyy-MM-dd HH:mm:ss pattern using the default zone, adds 28,800,000 ms
	 * (eight hours, which fits in int arithmetic) and formats the result back with the same
	 * pattern, so 20:30:00 becomes 04:30:00 on the following day. If parsing fails, the stack
	 * trace is printed and mtime stays 0, which returns epoch zero formatted in the default zone.
	 */
	private static String getTime(String time){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long mtime = 0L;
		try {
			mtime = format.parse(time).getTime();
			mtime += (60*60*1000*8);		//加上8小时的偏移
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date = new Date(mtime);
		return format.format(date);
	}

}
