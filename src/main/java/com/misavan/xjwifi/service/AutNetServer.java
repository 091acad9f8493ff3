/*
 * Background Android service that keeps network authentication running. While the service lives,
 * it listens for connectivity and Wi-Fi state broadcasts and registers a call-state listener.
 * Every minute it reruns network authentication, but only when a cached user exists. onCreate
 * builds the cache, the NetManager, the receiver, the timer and the telephony listener. onDestroy
 * unregisters the receiver, detaches the listener and cancels the timer. onBind returns null, so
 * clients can start the service but cannot bind to it.
 */
package com.misavan.xjwifi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.receiver.NetworkConnectChangedReceiver;
import com.misavan.xjwifi.auth.NetManager;

import java.util.Timer;
import java.util.TimerTask;

public class AutNetServer extends Service {
	private NetworkConnectChangedReceiver receiver;
	private Timer checkNetWorkTime = null;
	private CacheManager cacheManager;
	private NetManager netManager;
	private PhoneStateListener phoneStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		cacheManager = new CacheManager(getApplicationContext());
		netManager = new NetManager();
		registerReceiver();
		startCheckNetWorkTime();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The base PhoneStateListener overrides nothing, so its call-state callbacks do nothing
		// here.
		phoneStateListener = new PhoneStateListener();
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		if (phoneStateListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		if (checkNetWorkTime !=null) {
			checkNetWorkTime.cancel();
			checkNetWorkTime = null;
		}
	}

	/**
	 * 进行后台网络检测
	 */
	private void startCheckNetWorkTime() {
		if (checkNetWorkTime == null) {
			checkNetWorkTime = new Timer();
			// The first run waits 60000 ms and then repeats every 60000 ms on the Timer's own
			// background thread. The null check stops a second call from creating another timer.
			checkNetWorkTime.schedule(new TreeTaskCheckNetWorkTime(), 60000L, 60000L);
		}
		
	}

	public void registerReceiver() {
		receiver = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(receiver, filter);
	}
	
	public void unregisterReceiver() {
		// This must follow registerReceiver. Unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}
	
	private class TreeTaskCheckNetWorkTime extends TimerTask{
		@Override
		public void run() {
			// Authentication is attempted only when the cache holds user info.
			if (cacheManager != null && cacheManager.getUserInfo(getApplicationContext())  != null) {
				netManager.networkAuthentication(getApplicationContext(), false);
			}
		}
	}

	

}
