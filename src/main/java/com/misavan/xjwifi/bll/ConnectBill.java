/*
 * Fetches the users connected over the same network, caches them, and posts them to a UI Handler.
 * getWifiConnImUser first puts a callback in the static ConnectLister slot and then sends the
 * ConnectCall request, so the reply can find the callback. The callback merges the list into the
 * cached friend map, posts 10003 with the list or 10004 with the message, and then empties the
 * slot. Two private checks, one on the active network type and one on the SSID, set a flag that
 * goes out with the request.
 */
package com.misavan.xjwifi.bll;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.call.ConnectCall;
import com.misavan.xjwifi.lister.ConnectLister;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.vo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectBill extends BaseBill {
	
	private ConnectCall connectCall;
	private CacheManager cacheManager;
	private Context context;

	public ConnectBill(Context context) {
		this.context = context;
		cacheManager = new CacheManager(context);
		connectCall = new ConnectCall();
	}

	public void getWifiConnImUser(final Handler handler, String sessionId,
			int actType, int sex, double longitude, double latitude) {
		ConnectLister.getWifiConnImUser = new ConnectLister.GetWifiConnImUser() {

			@Override
			public void result(int state, String msg, List<UserInfo> userInfoList) {
				Message message = new Message();
				// A non-null list counts as success even when it is empty, and the cast below
				// requires it to be an ArrayList.
				if (userInfoList != null) {
					cacheManager
					.saveFriendInfoMap(getUserInfoMap(userInfoList));
					Bundle data = new Bundle();
					data.putParcelableArrayList("datalist",
							(ArrayList<UserInfo>) userInfoList);
					message.setData(data);
					message.what = 10003;
				}else{
					message.obj = msg;
					message.what = 10004;
				}
				handler.sendMessage(message);
				ConnectLister.getWifiConnImUser = null;
			}
		};
		connectCall.getWifiConnImUser(sessionId, actType, sex, longitude,
				latitude, is3GNetwork()||isCMCC());
	}

	/**
	 * Merges into the cached map, keyed by the user id as text, with new entries replacing old
	 * ones: a cache of {"7":A} plus a list [7:B, 9:C] gives {"7":B, "9":C}.
	 */
	private Map<String, UserInfo> getUserInfoMap(List<UserInfo> userInfoList) {
		Map<String, UserInfo> tempMap = cacheManager.getFriendInfoMap();
		if (tempMap == null) {
			tempMap = new HashMap<String, UserInfo>();
		}
		for (int i = 0; i < userInfoList.size(); i++) {
			tempMap.put(String.valueOf(userInfoList.get(i).getUserId()),
					userInfoList.get(i));
		}

		return tempMap;
	}

	private boolean is3GNetwork() {
		NetworkInfo info = CimUtils.getNetWorkInfo(context.getApplicationContext());
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}
	
	private boolean isCMCC() {
		String ssid=getSSID(context);
		// The flag is true when the SSID contains "CMCC" anywhere, and a null SSID gives false.
		if (ssid!=null&&ssid.indexOf("CMCC") !=-1) {
			return true;
		}
		return false;
	}

}
