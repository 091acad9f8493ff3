/*
 * Reacts to Wi-Fi state and connectivity broadcasts by reconnecting the CimSocket link, notifying
 * the listener held in XListeners and sometimes opening an activity. onReceive sends Wi-Fi
 * network-state changes to changeWifi, gated by recentOp under the "netchange" key, and
 * connectivity changes to changeNet, after which isSec is set. changeWifi relies on
 * getWifiHoldResultCode, which keeps the last SSID and time in the "wifiInfo" preferences, to pick
 * the action. Socket reconnects run on ThreadPoolUtils and only when CimSocketServer appears among
 * the running services.
 */
package com.misavan.jiebuy.data.net.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.data.net.socket.CimSocket;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.jiebuy.ui.servers.CimSocketServer;
import com.misavan.jiebuy.uitl.CimLog;
import com.misavan.jiebuy.uitl.RecentOpExt;
import com.misavan.xjwifi.auth.NetManager;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;

import java.util.Date;
import java.util.List;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	/**
	 * False until the first connectivity broadcast has been handled, because onReceive sets it
	 * after changeNet returns; so the first changeNet call never fires onChange(1).
	 */
	private boolean isSec = false;
	private NetManager netManager = new NetManager();
	/**
	 * Used only with the "netchange" key to gate Wi-Fi state broadcasts.
	 */
	private RecentOpExt recentOp = new RecentOpExt(1000,2000,1);
	@Override
	public void onReceive(final Context context, Intent intent) {
		// 监听wifi的连接状态即是否连上了一个有效无线路由
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// When find returns true for "netchange" at the current time, this broadcast is
			// ignored and changeWifi does not run.
			if(!recentOp.find("netchange", new Date().getTime()))
			changeWifi(context);
		} 
		// 监听网络连接，包括wifi和移动数据的打开和关闭,.
		else if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			changeNet(context);
			isSec = true;
		}
	}
	
	/**
	 * The connect history is reset before postReconnect(false) is requested, and both run on the
	 * pool instead of the broadcast thread; nothing happens if the socket service is not running.
	 */
	private void reConnSocket(final Context context){
		if (isServiceRunning(context,CimSocketServer.class.getName())) {
			 ThreadPoolUtils.submit(new Runnable() {
				
				@Override
				public void run() {
					CimSocket.getInstance().resetConnectHistory();
					CimSocket.getInstance().postReconnect(false);
				}
			});
			
		}
	}
	
	private void changeNet(Context context) {
		State wifiState = null;
		State mobileState = null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNet != null) {
			wifiState = wifiNet.getState();
		}
		NetworkInfo mobuleNet = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobuleNet != null) {
			mobileState = mobuleNet.getState();
		}
		// The mobile branch needs both infos present, Wi-Fi not connected and mobile connected. If
		// Wi-Fi is connected the second branch runs whatever the mobile state, and when neither is
		// connected nothing happens.
		if (wifiState != null && mobileState != null
				&& State.CONNECTED != wifiState
				&& State.CONNECTED == mobileState) {
			// 手机网络连接成功
			if(isSec &&XListeners.networkChangeLister!=null)
			XListeners.networkChangeLister.onChange(1);
			
			reConnSocket(context);
			
		} else if (wifiState != null && State.CONNECTED == wifiState) {
			// WiFi网络连接成功
			reConnSocket(context);
		}
	}
	private void changeWifi(Context context){
		State netState = null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNet != null) {
			netState = wifiNet.getState();
		}
		
		// Only a connected Wi-Fi state is acted on; result code 0 leads to no action.
		if (netState != null && State.CONNECTED == netState) {
			int code = getWifiHoldResultCode(context);
			if(code==1){
				if(XListeners.networkChangeLister!=null)
				XListeners.networkChangeLister.onChange(code);
			}else if(code==2){
				// Code 2 acts only while CimConsts.isActive. FLAG_ACTIVITY_NEW_TASK is required
				// because the receiver's context is not an activity; InitActivity opens when the
				// socket service is not running, MainFragmentActivity otherwise.
				if (CimConsts.isActive) {
					
					if (!isServiceRunning(context,CimSocketServer.class.getName())) {
						context.startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.setClass(context, InitActivity.class));
					}else{
						context.startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.setClass(context, MainFragmentActivity.class));
					}
			
				if(XListeners.networkChangeLister!=null)
						XListeners.networkChangeLister.onChange(0);
				}
			}
		}
		
	}
	/**
	 * Returns 1 when netManager.isX9 is false. Otherwise it calls networkAuthentication and
	 * returns 2 if the stored SSID differs from the current one or the stored time is at least 20
	 * minutes old, else 0. Example: same SSID stored 25 minutes ago gives 25*60000 = 1500000 >=
	 * 1200000, so code 2.
	 */
	private int getWifiHoldResultCode(Context context){
		int code = 0;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		boolean bl = netManager.isX9(context);
		
		if(bl){
			CimLog.d("wifiChange", "wifi变化------");
			netManager.networkAuthentication(context, true);
			SharedPreferences sharedPreferences = context.getSharedPreferences("wifiInfo", Context.MODE_PRIVATE);
			String ssid = sharedPreferences.getString("ssid", "");
			// A missing time reads as 0, which is always more than 20 minutes ago.
			long lastTime = sharedPreferences.getLong("lastTime", 0);
			if(!ssid.equals(wifiInfo.getSSID()))
			{
				code = 2;
			}
			else{
				long currentTime = System.currentTimeMillis();
				if((currentTime-lastTime)>=1000*60*20){//时隔20分钟
					code = 2;
				}else{
					code=0;
				}
			}
			
		}else{
			code=1;
		}
		// Only codes 1 and 2 store the SSID and time, so a code 0 leaves the timestamp alone and
		// the 20-minute window counts from the last reported change.
		if(code==1||code==2){
			this.setWifiSSID(context, wifiInfo.getSSID());
		}
		return code;
		
	}
	
	/**
	 * commit writes synchronously, so the next broadcast reads the new SSID and time.
	 */
	private void setWifiSSID(Context context,String wifi){
		SharedPreferences sharedPreferences = context.getSharedPreferences(  
        		"wifiInfo", Context.MODE_PRIVATE);  
        Editor editor = sharedPreferences.edit();
        editor.putString("ssid", wifi);  
        editor.putLong("lastTime", System.currentTimeMillis());
        editor.commit();
	}
	
	

	/**
	 * Scans at most 100 running services and compares each one's class name with className
	 * exactly; an empty list returns false.
	 */
	public boolean isServiceRunning(Context mContext, String className) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
