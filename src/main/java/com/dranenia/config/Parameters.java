package com.dranenia.config;

import android.content.Context;
import android.util.Log;

import com.dranenia.hy.model.DeviceListModel;
import com.dranenia.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds process-wide communication state and device lists in static fields; every caller shares
 * them.
 */
public class Parameters {
	
	public static int isDone = 0; 
	public static String gCustomerID;//当前客户的id
	public static int gValue = -1;//用来判断是设备还是客户
	public static String gDestinationID;//用于发送UMS消息的ID
	public static int gErrorCode;
	public static int getListSuccess = -1;

	public static String gGroupID;			//组ID
	public static String gGroupName; 		//组名
	public static String gIsOnline;			//是否在线
	
	//所有通道
	public static List<DeviceListModel> channels = new ArrayList<DeviceListModel>();//存储所有发送过来的名单
	//所有设备组
	public static List<DeviceListModel> groups = new ArrayList<DeviceListModel>();//存储所有的组名单
	//所有设备
	public static List<DeviceListModel> devices = new ArrayList<DeviceListModel>();
	//在线的
	public static List<DeviceListModel> onlinedevices = new ArrayList<DeviceListModel>();
		
	//手机的online
	public static List<DeviceListModel> mobiledevices = new ArrayList<DeviceListModel>();//所有手机
	public static List<DeviceListModel> mobileOnlinedevices = new ArrayList<DeviceListModel>();//手机在线
	
	//PC的online
	public static List<DeviceListModel> pcdevices = new ArrayList<DeviceListModel>();//所有PC
	public static List<DeviceListModel> pcOnlinedevices = new ArrayList<DeviceListModel>();//所有PC在线
	
	public static Map<String, DeviceListModel> channelMap = new HashMap<String, DeviceListModel>();//将所有的通道存入到map中存储起来
	/**
	 * @param customerid 当前客户的id
	 * @param value 用来判断是设备id 还是 客户id
	 * @param errorcode 出错时的错误信息的错误码
	 * 用来配合Parameters中的信息来保存通讯信息，
	 */
	public static void setParameters(String customerid, int value, int errorcode) {
		Log.e("Parameters", "the gValue is " + value+ " gCustomerID is " + customerid );
		// A null id keeps the previous customer id, but value and errorcode are always
		// overwritten.
		if(customerid != null) {
			gCustomerID = customerid;
		} 
		gValue = value;
		gErrorCode = errorcode;
		
	}
	
	
	/**
	 * 将服务器、用户信息和当前通讯参数保存到配置中
	 * @param context 用来保存配置
	 * @param serverIp 服务器地址
	 * @param serverPort 服务器端口
	 * @param userName 用户名
	 * @param passWord 用户密码
	 */
	public static void saveParameters(Context context,String serverIp, String serverPort,String userName, String passWord) {
		Map<String, Object> params = new HashMap<String, Object>();
    	params.put("serverIp", serverIp);
    	params.put("serverPort", serverPort);
    	params.put("username", userName);
    	params.put("password", passWord);
    	
    	params.put("groupid", gGroupID);
    	params.put("groupname", gGroupName);
    	params.put("isonline", gIsOnline);
    	params.put("destinationid", gDestinationID);
    	params.put("customerid", gCustomerID);
    	params.put("value", gValue);
    	params.put("errorcode", gErrorCode);
		
    	// Same key as Constants.COMMUNICATION_PARAMETERS; the spelling must stay identical.
    	SharedPreferenceUtil.saveConfig(params, "communication_pararmeters", context);
	}
	
	
	
	/**
	 * 当有新列表显示时，将设备或组添加到列表中
	 * @param pu_id
	 * @param pu_name
	 * @param isOnline
	 * @param deviceType
	 * @param deviceName
	 * @param channelNum
	 * @param ipAddr
	 * @param groupID
	 * @param groupName
	 * @param parentID
	 * @param modelType
	 */
	public static void addDeviceOrGroup(String pu_id,String pu_name,int isOnline,int deviceType,String deviceName,
			int channelNum,String ipAddr,long groupID,String groupName, long parentID,int modelType) {
		DeviceListModel dm = new DeviceListModel();
		if(pu_id != null) {
			dm.setPuId(pu_id);//设备ID
		}
		if(pu_name != null) {
			dm.setPu_name(pu_name);//设备名或通道名
		}
		
		if(groupName!=null) {
			dm.setGroupName(groupName);
		}
		if(ipAddr != null) {
			dm.setIpAddr(ipAddr);//设备IP
		}
		if(-1 != isOnline) {
			dm.setIsOnline(isOnline);//是否在线
		}
		if(-1 != groupID) {
			dm.setGroupID(groupID);//设备组ID
		}
		if(-1 != parentID) {
			dm.setParentID(parentID);//设备父ID
		}
		dm.setModelType(modelType);//判断是设备还是设备组
		
		// Every entry goes into channels, whatever its modelType.
		channels.add(dm);
		if(modelType == Constants.GROUP) {
			groups.add(dm);
		}
	}
}
