/*
 * Java front for the native client library, reached through one shared instance. Loading the class
 * loads the native libraries. After that, every call here goes straight into native code: setup
 * and registration, device control, live and history playback, recording, download, audio, and
 * picture settings. Several getters only read progress or error codes back, so the results of
 * earlier calls are seen through them.
 */
package com.dranenia.jni;

public class NativeMethodSet {
	static {
		// The ten libraries load in this order when the class is first initialized. If any one
		// cannot be found, initialization fails with UnsatisfiedLinkError and none of the native
		// methods below can be used.
		System.loadLibrary("echoCancel");
		System.loadLibrary("osip");
		System.loadLibrary("eXosip");
		System.loadLibrary("expat");
		System.loadLibrary("iconv");
		System.loadLibrary("nanohttp");
		System.loadLibrary("msgio");
		System.loadLibrary("mediasip");
		System.loadLibrary("CameraShooting");
		System.loadLibrary("sipnat");
	}

	/**
	 * Created on the first getInstance call and returned unchanged after that.
	 */
	private static NativeMethodSet instance;

	/**
	 * Builds the instance lazily, so the static block runs no later than this first call.
	 */
	public static NativeMethodSet getInstance() {
		if (instance == null)
			instance = new NativeMethodSet();

		return instance;
	}

	/**
	 * set decodeType
	 */
	public native void setDecodeType(int decodetype);

	/**
	 * init the main Client
	 */
	public native int init();

	public native void destory();
	
	public native void setIpPort(String ip, int port);
	
	public native void setUserNameOrPwd(int name, String username,String pwd);
	
	public native int register(String username,String userid,int printLog,String local_host,String local_port);

	/**
	 * DeviceRespService calls this with the sn it received and result 1 to acknowledge command
	 * 0x1C.
	 */
	public native void sendDeviceControlResponseWithSn(int sn, int command,
			int result);

	public native int sendDeviceControlRequest(int sn, int iCmdType,
			String pucPUID, String pucDomain);

	public native void sendMedia(int sn, byte[] data, int datalen);

	public native void setPwd(String pwd);

	public native void getWifiNetInfo();

	public native void setWifiNetInfo(String name, String mode, String key,
			String ip);

	public native void getWifiScanningInfo();
	
	public native void getVideoStatus(String puId);
	
	public native void getPicPara(String puId);
	
	
	public native long getFirstTs();

	public native long getCurrentTs();

	public native void pasueVideo();
	
	public native void continueVideo(int index,int videostatus);

	public native void queryVideo(String fileName,String beginTime,String endTime);

	public native void setAllowInvite(int allow);
	
	/**
	 * Real-time play;
	 * parameter puId, the unique channel identifier; 
	 * fileName, file path to save the video; 
	 * parameter channelNo, channel number; 
	 * parameter streamType, 0 main stream, 1 sub stream
	 */
	public native void playRealTimeVedio(String puId,String fileName,int channelNo,int streamType);
	
	/**
	 * History video play;
	 * parameter puId, the unique channel identifier; 
	 * fileName, file path to save the video; 
	 * parameter beginTime, begin time; 
	 * parameter endTime, end time; 
	 * parameter streamType, 0 main stream, 1 sub stream
	 */
	public native void playHistoryVedio(String puId,String fileName,long beginTime,long endTime,int streamType);
	
	public native int immediatelyPlayBack(String audioPuid,int channelNo,int streamType);
	
	public native void stopRealTimeVedio();
	
	public native void stopVedio(int index);

	public native void startrecordingtofile(String fileName);

	public native void stoprecordingtofile();

	public native int getframecount();

	public native int getframedatalen();

	public native void stopDownload();

	public native long getDownloadFirstTs();
	
	public native long getDownloadCurrentTs();

	public native long getRateOfProgressForDownload();

	public native int getAudioErrorCode();

	public native void askAudio(String userid);

	public native void stopAudio();

	public native void downloadVideo(String userid,String filename,String fileName,String channelName);

	/**
	 * The nine values after puId follow the field order of VideoPara.
	 */
	public native int setPicPara(String puId, int encodeMode,
			int picQuality, int bitRate, int bitRateType, int frameRate,
			int imageSize, int streamType, int iFrameInterval,
			int channelMode);

	public native int TrackVideoProgress(String strVideoIP, String strVideoName);

	public native void setDeviceName(String userid,String userName);

	public native void setPuExtraInfo(String puid, String puExtraInfo, String devAccount);

	public native void setPlaybackType(int type);

	public native int getMsgCallbackCode();

	public native int getUsererrorCode();

	public native void addOrDelDevice(int addOrdel, String puId,String puName);

	public native void sendAudioData(byte[] data,int datelen,byte[] pts,int ptslen);

	public native void setTransType(int type);

	public native int getQueryVideoErrorCode();

	public native int sendPTZcontrol(String puid,String devaccount,int command, int channelNo,int value1,int vaule2);
	
	/**
	 * 注销
	 * 
	 * @return
	 */
	public native boolean logout();
}
