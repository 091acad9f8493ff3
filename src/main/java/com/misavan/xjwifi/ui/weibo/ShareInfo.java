/*
 * Reports a shop share to the web service and shows the server's reply as a toast. uploadShareInfo
 * posts fn ShareShop with the user id and type through PoWSCaller. The callback reads result.code
 * and result.message and posts them as a Message to handler, which shows the toast on the thread
 * the handler is bound to.
 */
package com.misavan.xjwifi.ui.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareInfo {
private Context context;

public ShareInfo(Context context) {
	super();
	this.context = context;
}

/**
 * 提交
 */
public void uploadShareInfo(long userId,int type) {
	HashMap<String, Object> params = new HashMap<String, Object>();
	params.put("fn", "ShareShop");
	params.put("userId", userId);
	params.put("type", type);
	PoWSCaller.call("http://phoneservice.example//web/index.ashx", params,new IWSCallBackJson() {
		
		
		@Override
		public void callback(CimWSReturnJson wsReturn) {
			if(wsReturn!=null){
				try {
					JSONObject result = wsReturn.getJsonObject().getJSONObject(
							"result");
					int code = result.getInt("code");
					String message = result.getString("message");
					// Moves the result to handler's thread, because the callback may run on a
					// different thread.
					handler.sendMessage(sendMessage(code, message));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	});
	
}

/**
 * A Handler built without a Looper binds to the thread that creates ShareInfo, so ShareInfo must
 * be created on a thread that has a Looper, such as the main thread.
 */
private Handler handler = new Handler() {
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int mCode = msg.what;
		String message = (String) msg.obj;
		// Code 0 and every other code show the message the same way.
		switch (mCode) {
		case 0:
			StringUtils.toast(context, "" + message);
			break;
		default:
			
			StringUtils.toast(context, "" + message);
			break;
		}
	}
};

private Message sendMessage(int code, String message) {
	Message msg = new Message();
	msg.what = code;
	msg.obj = message;
	return msg;
}
}
