/*
 * Reloads device lists over HTTP for Parameters.gCustomerID and signals the handler with an empty
 * message 0 when done.
 */
package com.dranenia.hy.handler;

import android.os.Handler;

import com.dranenia.config.Constants;
import com.dranenia.config.Parameters;
import com.dranenia.http.HttpClientHelper;

/**
 * 获取设备列表信息
 * 
 */
public class RequestChannelHandler extends Thread {
	private Handler handler;

	public RequestChannelHandler(Handler handler) {
		this.handler = handler;
		// These shared lists are cleared on the thread that constructs this object, before
		// start(), so they are already empty while the requests run.
		Parameters.devices.clear();
		Parameters.groups.clear();
		Parameters.onlinedevices.clear();
		// 移动终端设备集合
		Parameters.mobiledevices.clear();
		// PC客户端客户设备集合
		Parameters.pcdevices.clear();
		// 移动终端在线客户
		Parameters.mobileOnlinedevices.clear();
		// PC客户端在线客户
		Parameters.pcOnlinedevices.clear();
	}

	@Override
	public void run() {
		// Raised before the requests start. The failure path resets it to false; the success path
		// leaves it set.
		Constants.ISDEVICELOADING = true;
		try {
			// 获取移动终端在线信息
			HttpClientHelper.requestUserDeviceList(Parameters.gCustomerID, 1);
			// 获取PC客户端在线信息
			HttpClientHelper.requestUserDeviceList(Parameters.gCustomerID, 2);
			// 获取分组下设备列表信息
			HttpClientHelper.requestDeviceList(Parameters.gCustomerID);
		} catch (Exception e) {
			// On failure ISDEVICELOADING is reset and the caller still gets its completion signal.
			e.printStackTrace();
			Constants.ISDEVICELOADING = false;
			handler.sendEmptyMessage(0);
			return;
		}
		// Success and failure both send what 0, so the receiver cannot tell them apart by the
		// message code.
		handler.sendEmptyMessage(0);
	}
}
