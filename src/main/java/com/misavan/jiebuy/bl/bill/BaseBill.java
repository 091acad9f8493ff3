/*
 * Shared base for the bill classes. It holds a CacheManager for the cached signed-in user and
 * builds request signs from that user's id, password hash, a fixed key and a timestamp. It also
 * offers helpers that inspect the Wi-Fi SSID and the running services. Subclasses sign right
 * before each call so that the signed time matches the time they send.
 */
package com.misavan.jiebuy.bl.bill;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.MD5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseBill implements IErrorCode {
	/**
	 * Each bill instance creates its own CacheManager; every user lookup below goes through it.
	 */
	public CacheManager cacheManager = new CacheManager();
	/**
	 * Fixed key placed between the password hash and the timestamp in every sign.
	 */
	private static final String signKey = "SIGN_KEY_PLACEHOLDER";

	/**
	 * True when the connected SSID, with quotes removed, contains "X9" or "1X9" or equals
	 * "ruijie"; a missing Wi-Fi service, connection info or SSID gives false.
	 */
	public boolean isX9(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {// 无线网卡是否被识别
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) { // 无线网是否已经连接
				if (wifiInfo.getSSID() != null) {
					// Android reports SSIDs wrapped in double quotes, so the quotes are stripped
					// before matching.
					String ssid = wifiInfo.getSSID().replace("\"", "");
					if (ssid.indexOf("X9") != -1 || ssid.indexOf("1X9") != -1 || ssid.equals("ruijie")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取签名
	 * @param context
	 * @param time
	 * @return
	 */
	public String getSign(Context context, long time){
		UserInfo userInfo = cacheManager.getUserInfo(context);
		StringBuffer signBuffer = new StringBuffer(50);
		// Input is id, then uppercase MD5.toMD5(password), then signKey, then time; e.g. id 42 and
		// time 1000 give "42", the hash, the key, then "1000". The whole string is hashed again
		// and uppercased, so any change of order or case changes every sign.
		signBuffer.append(userInfo.getId()).append(MD5.toMD5(userInfo.getPassword()).toUpperCase()).append(signKey).append(String.valueOf(time));
		String sign = MD5.toMD5(signBuffer.toString()).toUpperCase();
		return sign;
	}

	/**
	 * 初始化Map参数
	 * 
	 * @param context
	 * @param isSign
	 *            是否签名判断
	 * @return
	 */
	public Map<String, Object> initParam(Context context,boolean isSign) {
		Map<String, Object> params = new HashMap<String, Object>();
		if(isSign){
			// Reads the clock itself, so the map's time and sign always agree; with isSign false
			// the map stays empty.
			long time = System.currentTimeMillis();//获取时间戳
			UserInfo userInfo = cacheManager.getUserInfo(context);
			long id = userInfo.getId();
			StringBuffer signBuffer = new StringBuffer(50);
			signBuffer.append(id).append(MD5.toMD5(userInfo.getPassword()).toUpperCase()).append(signKey).append(time); //获取sign
			String sign = MD5.toMD5(signBuffer.toString()).toUpperCase();
			params.put("userId", id);
			params.put("time", time);
			params.put("sign", sign);
		}
		return params;
	}

	/**
	 * 初始化Map参数
	 * 
	 * @param context
	 * @return
	 */
	public Map<String, Object> initParam(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		return params;
	}
	
	public String getSSID(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {// 无线网卡是否被识别
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) { // 无线网是否已经连接
				if (wifiInfo.getSSID() != null) {
					String ssid = wifiInfo.getSSID().replace("\"", "");
					// Same SSID test as isX9, but returns the cleaned SSID on a match and null
					// otherwise.
					if (ssid.indexOf("X9") != -1 || ssid.indexOf("1X9") != -1 || ssid.equals("ruijie")) {
						return ssid;
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 测试service是否已经启动
	 * @param mContext
	 * @param className
	 * @return
	 */
	public boolean isServiceRunning(Context mContext,String className) {
	    boolean isRunning = false;
	    ActivityManager activityManager = (ActivityManager)
	    		mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> serviceList 
	            = activityManager.getRunningServices(100);
	    if (serviceList.size() <= 0) {
	        return false;
	    }
	    for (int i = 0; i < serviceList.size(); i++) {
	        // Requires an exact match on the fully qualified class name; the first hit ends the
	        // loop.
	        if (serviceList.get(i).service.getClassName().equals(className) == true) {
	            isRunning = true;
	            break;
	        }
	    }
	    return isRunning;
	}
	
	/**
	 * 获得当前用户详情
	 * @param context
	 * @return
	 */
	public UserInfo getUserInfo(Context context){
		UserInfo userInfo = cacheManager.getUserInfo(context);
		return userInfo;
	}
	
}
