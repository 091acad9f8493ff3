/*
 * Holds the app's shared constants and its mutable global session state. Fixed codes cover list
 * entry types, call results, login and registration results, pan-tilt commands, save modes, file
 * and transfer types, and download states. Static fields carry the current login, the selected
 * device and stream options, and the DAO classes read them through SERVER_IP, USER_NAME and
 * nameAndIp. Loading the class also creates the download and temp directories on external storage.
 */
package com.dranenia.config;

import android.os.Environment;

import com.dranenia.hy.model.DeviceListModel;

import java.io.File;

public class Constants {
	/**
	 * UNKOWN and CHANNEL are both 0, so a stored 0 cannot tell them apart.
	 * Parameters.addDeviceOrGroup also adds entries whose type is GROUP to its groups list.
	 */
	public static final int UNKOWN = 0;//未知
	public static final int CHANNEL = 0;//视频通道
	public static final int DEVICE = 1;//设备
	public static final int GROUP = 2;//设备组
	
	//call state
	public static final int MIO_NO_STREAM = 501;//服务器无流
	public static final int MIO_SOCKET_FAILED = 500;//Socket 错误
	public static final int MIO_DECLINE = 603; //拒绝
	public static final int MIO_BYE = 208; //通话结束
	public static final int MIO_NOT_FOUND = 404;//设备离线
	public static final int MIO_SERVICE_UNAVAILABLE = 503;//服务不可用
	public static final int MIO_UNSUPPORTED_MEDIA_TYPE = 415;//不支持的媒体类型
	
	/**
	 * Each array lists six codes in order, 501 to 506 and 401 to 406. The values 503 and 404 also
	 * appear in MIO_ERROR_SET.
	 */
	public static final int[] ERRORCODE_50X = {501,502,503,504,505,506}; 
	public static final int[] ERRORCODE_40X = {401,402,403,404,405,406};
	/**
	 * Six of the call-state codes are in this set. MIO_BYE (208) is not, so a normal call end is
	 * not counted as an error.
	 */
	public static final int[] MIO_ERROR_SET = {MIO_NO_STREAM, MIO_SOCKET_FAILED, MIO_NOT_FOUND,
			MIO_UNSUPPORTED_MEDIA_TYPE, MIO_SERVICE_UNAVAILABLE, MIO_DECLINE};
	
	public static final String LOGIN_PARAMS = "login_params";
	
	/**
	 * The misspelled key must stay equal to the literal string that Parameters.saveParameters
	 * passes to SharedPreferenceUtil.
	 */
	public static final String COMMUNICATION_PARAMETERS = "communication_pararmeters";
	public static final String APP_STATUS_PARAMS = "status_params";
	//登录状态
	public static final int LOGIN_SUCCESS = 0;//登录成功
	public static final int LOGIN_USER_NO_EXIT = 1;//用户不存在
	public static final int LOGIN_TIMEOUT = 100;//登录超时
	//注册
	public static final int ADD_SUCCESS = 0;//注册成功
	/**
	 * ADD_SUCCESS is 0, the same value as LOGIN_SUCCESS, so code that tests the value alone cannot
	 * tell which result it is.
	 */
	public static final int ADD_FAILED = 1;//注册失败
	
	//登陆状态码
	public static final int LOGIN_NAME_ILLEGAL = 24;//用户名非法
	public static final int LOGIN_PASSWORD_ERROR = 25;//密码错误
	public static final int LOGIN_STATUS_ALDREARY = 31;//已经登陆

	/*
	 *云台控制的参数
	 */
	public static final int PU_OPERATE_PARAM2 = 0;

	/*
	 *云台控制各种控制动作,这里为云台向上转
	 */
	public static final int PU_OPERATE_TURN_UP = 1;
	/*
	 *云台控制各种控制动作,这里为云台向下转
	 */
	public static final int PU_OPERATE_TURN_DOWN = 2;
	/*
	 *云台控制各种控制动作,这里为云台向左转
	 */
	public static final int PU_OPERATE_TURN_LEFT = 3;
	/*
	 *云台控制各种控制动作,这里为云台向右转
	 */
	public static final int PU_OPERATE_TURN_RIGHT = 4;
	/*
	 *云台控制各种控制动作,这里为开启光圈
	 */
	public static final int PU_OPERATE_OPEN_IRIS = 5;
	/*
	 *云台控制各种控制动作,这里为关闭光圈
	 */
	public static final int PU_OPERATE_CLOSE_IRIS = 6;
	/*
	 *云台控制各种控制动作,这里为缩小
	 */
	public static final int PU_OPERTAE_ZOOM_OUT = 7;
	/*
	 *云台控制各种控制动作,这里为放大
	 */
	public static final int PU_OPERATE_ZOOM_IN = 8;
	/*
	 *云台控制各种控制动作,这里为调近
	 */
	public static final int PU_OPERATE_FOCUS_NEAR = 9;
	/*
	 *云台控制各种控制动作,这里为调远
	 */
	public static final int PU_OPERATE_FOCUS_FAR = 10;
	/*
	 *云台控制各种控制动作,这里为左上
	 */
	public static final int PU_OPERATE_TURN_LEFTUP = 11;
	/*
	 *云台控制各种控制动作,这里为左下
	 */
	public static final int PU_OPERATE_TURN_LEFTDOWN = 12;
	/*
	 *云台控制各种控制动作,这里为右上
	 */
	public static final int PU_OPERATE_TURN_RIGHTUP = 13;
	/*
	 *云台控制各种控制动作,这里为右下
	 */
	public static final int PU_OPERATE_TURN_RIGHTDOWN = 14;
	/*
	 *云台控制各种控制动作,这里为停止
	 */
	public static final int PU_OPERATE_STOP = 15;

	/** 保存方式 0 不保存，1保存，2历史 */
	public static final int UNSAVE = 0;
	public static final int SAVE_FOR_STORE = 1;
	public static final int SAVE_FOR_HISTORY = 2;
	
	
	/** 业务类型，1图片，2:视频 */
	public static final int PICTURE = 1;
	public static final int VIDEO = 2;
	/** 设备类型：3手机，4 PC客户端 */
	public static final int MOBILE = 3;
	public static final int PcUSER = 4;

	/** Http 传输时图片业务类型,实时浏览和照片资源，手机拍照 */
	public static final int PIC_REALPLAY = 11;
	public static final int PIC_PLAYBACK = 12;
	public static final int PIC_PHONE = 13;

	/** Http 传输时视频业务类型,实时浏览和视频资源，手机实况 */
	public static final int VIDEO_REALPLAY = 14;
	public static final int VIDEO_PLAYBACK = 15;
	public static final int VIDEO_PHONE = 16;
	public static final int VIDEO_DOWNLOAD = 17;

	public static final String[] PIC_POSTFIX_ARRAY = new String[] { "jpg" };
	public static final String[] VIDEO_POSTFIX_ARRAY = new String[] { "mp4",
			"3gp" };
	
	//解码方式：(0软件，1硬件) 默认为软件解码
	public static final int SOFT_DECODER = 0;
	public static final int HARD_DECODER = 1;
	/** 传输协议类型，1：TCP，2：UDP（缺省UDP） 默认为UDP */
	public static final int TCP_PROTOCL = 1;
	public static final int UDP_PROTOCL = 2;

	/** 传输速率 视频传输速率分为 低速（100K）:102400，高速（500K）:524288 */
	public static final int VIDEO_LOW_RATE = 102400;
	/**
	 * 102400 is 100 × 1024 and 524288 is 512 × 1024.
	 */
	public static final int VIDEO_HIGH_RATE = 524288;

	/** 传输质量：1：高清（缺省）;0：流畅度为优先 默认为质量优先 */
	public static final int PICTURE_FLUENCY = 0;
	public static final int PICTURE_CLARITY = 1;

	/**
	 * Shared selection state. intent_data starts as an empty model rather than null, while
	 * intent_puid and pu_name stay null until they are assigned.
	 */
	public static DeviceListModel intent_data = new DeviceListModel();
	public static String intent_puid;
	public static String pu_name;
	
	public static int intent_channelno = 0;
	//通信方式默认UDP
	public static int TransType = UDP_PROTOCL;
	/**
	 * TransType and TransType_h are separate fields that both default to UDP, so assigning one
	 * leaves the other unchanged.
	 */
	public static int TransType_h = UDP_PROTOCL;
	//画质默认高清
	public static int pictureQuality = PICTURE_CLARITY;
	//码流默认500K
	public static int videoBitRate = VIDEO_HIGH_RATE;
	//解码方式默认软解
	public static int videoDecoder = SOFT_DECODER;
	//录像
	public static final int SHOUCHANG = 0;
	public static final int LISHIBOFANG = 1;
	
	public static final int DOWNLOAD_STOP = 0;
	public static final int DOWNLOAD_DURING = 1;
	public static final int DOWNLOAD_WAIT = 2;
	public static final int DOWNLOAD_OVER = 3;
	public static final int DOWNLOAD_FAILURE = 4;
	

	/** 透明度 0%～100% */
	public static final int TRANSPARENCY_20 = 0x33;
	/**
	 * These are alpha bytes out of 255: 0x33 is 51 (20%), 0x7F is 127 (about 50%) and 0xCC is 204
	 * (80%).
	 */
	public static final int TRANSPARENCY_50 = 0x7F;
	public static final int TRANSPARENCY_80 = 0xCC;

	/**
	 * Both fields are 0 until something assigns them.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	
	//frame 宽高
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	/**
	 * The frame size starts at 0, and both flags start false.
	 */
	public static boolean isgetframecount = false;
	public static boolean isgetframedatalength = false;
	
	//登陆信息
	public static String SERVER_IP = "203.0.113.10";
	public static String SERVER_PORT = "5090";
	public static String USER_NAME = "Guest";
	public static String USER_PWD = "GUEST_PASSWORD";
	public static boolean ISLOGIN = false;
	//设备列表视图信息
	public static boolean ISDEVICELOADING = true;
	

	/**
	 * Built once, when the class loads, from the initial USER_NAME and SERVER_IP. Assigning either
	 * field later leaves this string unchanged unless it is rebuilt as well. The values are joined
	 * in without escaping quotes.
	 */
	public static String nameAndIp = "userName='"+USER_NAME+"' and serverIp='"+SERVER_IP+"'";

	/**
	 * Fixed at class load. The path ends with a slash so a file name can be appended directly.
	 */
	public static final String mCardPath = Environment
			.getExternalStorageDirectory().getPath() + "/bwsj/download/";
	public static final String mCardPath_temp = Environment
			.getExternalStorageDirectory().getPath() + "/bwsj/temp/";

	static {
		// Runs once, on first use of Constants. mkdirs also creates missing parent directories,
		// and its result is not checked.
		File mCardDir = new File(mCardPath);
		if (!mCardDir.exists()) {
			mCardDir.mkdirs();
		}
		File mCardTempDir = new File(mCardPath_temp);
		if (!mCardTempDir.exists()) {
			mCardTempDir.mkdirs();
		}
	}
	
}
