/*
 * Fills shared Wi-Fi state from scalar arguments. getWifiInfo overwrites every field of the one
 * shared WifiInfo. getWifiList appends one Wifi per call to a shared list.
 */
package com.dranenia.config;

import android.util.Log;

import com.dranenia.hy.model.Wifi;
import com.dranenia.hy.model.WifiInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiFromJni {
	
	public static List<Wifi> wifiList = new ArrayList<Wifi>();
	public static WifiInfo wifiInfo = new WifiInfo();
	
	public static void getWifiInfo(String name,String mode,int quality,String key,String ip,
			String mask,String gw,String pwd,int connectStatus,int autoIp) {
		
		wifiInfo.name =  name;
		wifiInfo.mode = mode;
		wifiInfo.quality = quality;
		wifiInfo.key = key;
		wifiInfo.ip = ip;
		wifiInfo.mask = mask;
		wifiInfo.gw = gw;
		wifiInfo.pwd = pwd;
		wifiInfo.connectStatus =  connectStatus;
		wifiInfo.autoIp = autoIp;
		
		Log.e("WifiFromJni", "getWifiInfo "+"name="+name+" mode="+mode+" ip="+ip+" quality="+quality);
	}
	
	public static void getWifiList(String name, String mode, int quality, String key) {
		
		Wifi wifi = new Wifi();
		
		wifi.name = name;
		wifi.mode = mode;
		wifi.quality = quality;
		wifi.key = key;
		
		// An entry whose name is empty is dropped, and a null name throws NullPointerException
		// here. Nothing in this class clears the list, so repeated calls add up.
		if(wifi.name.length()>0) {
			wifiList.add(wifi);
		}
	}
	
	
}
