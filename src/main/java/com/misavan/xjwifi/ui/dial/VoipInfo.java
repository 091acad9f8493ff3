/*
 * Requests the VoIP account for a phone number from a web service and hands the parsed outcome to
 * a static listener. getVoipInfo posts the "GetVoip" call through PoWSCaller, and its callback
 * reads result.code. On code 0 it copies data fields into a new VoipInfo and saves userName, money
 * and tel in shared preferences. Any other code, or any exception, puts a code and message on that
 * object instead. The listener is called only when the service returns a non-null response.
 */
package com.misavan.xjwifi.ui.dial;

import android.content.Context;
import android.content.SharedPreferences;

import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

import java.util.HashMap;

import org.json.JSONObject;

public class VoipInfo {
	String userName;
	String userPass;
	String callUrl;
	String money;
	int code;
	String message;
	/**
	 * saveVoipInfo uses this context, so only an instance built with the one-argument constructor
	 * can save a successful response.
	 */
	private Context context;
	
	public VoipInfo(Context context) {
		this.context = context;
	}
	
	public VoipInfo() {
		
	}

	public void getVoipInfo(final String tel) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("fn", "GetVoip");
		paramsMap.put("tel", tel);
		PoWSCaller.call("http://voip-api.example//web/index.ashx",
				paramsMap, new IWSCallBackJson() {
					@Override
					public void callback(CimWSReturnJson wsReturn) {
						// A null response ends the callback without notifying the listener.
						if (wsReturn != null) {
							// The result is a new object, not this instance, so the fields of the
							// instance that made the call are never filled.
							VoipInfo info = new VoipInfo();
							try {
								JSONObject json1 = wsReturn.getJsonObject()
										.getJSONObject("result");
								int code = json1.getInt("code");
								String message = json1.getString("message");
								// On success the code field keeps its default of 0, and message
								// stays unset.
								if (code == 0) {
									JSONObject json = wsReturn.getJsonObject()
											.getJSONObject("data");
									String callUrl = json.optString("callUrl");
									String userName = json.optString("userName");
									String userPass = json.optString("userPass");
									String money = json.optString("money");
									info.setCallUrl(callUrl);
									info.setMoney(money);
									info.setUserName(userName);
									info.setUserPass(userPass);
									// Only the user name, balance and phone number are saved; the
									// password and call URL live only in the object passed to the
									// listener.
									saveVoipInfo(userName, money,tel);
									
								} else {
									info.setCode(code);
									info.setMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure, such as a missing result object or code, is
								// reported as code -1 with the exception's message.
								info.setCode(-1);
								info.setMessage(e.getMessage());
							}finally{
								// Running in finally, the listener gets the object on success, on
								// a non-zero code and after an exception.
								if(voipInfoLister!=null){
									voipInfoLister.result(info);
								}
							}
						}
					}
				});
	}
	
	/**
	 * Description:存储网络电话账号信息
	 * 
	 * @param userName 账号
	 * @param money 余额
	 * @param tel 电话号码
	 */
	private void saveVoipInfo(String userName,String money,String tel) {
		SharedPreferences preferences = context.getSharedPreferences(
				"sharedPreferences_voipInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editUser = preferences.edit();
		editUser.putString("userName", userName);
		editUser.putString("money", money);
		editUser.putString("tel", tel);
		// commit writes the preferences synchronously on the calling thread.
		editUser.commit();
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getCallUrl() {
		return callUrl;
	}

	public void setCallUrl(String callUrl) {
		this.callUrl = callUrl;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}



	/**
	 * Static, so one listener is shared by every VoipInfo, and it must be set before a response
	 * arrives in order to receive it.
	 */
	public static VoipInfoLister voipInfoLister;
		/**访问服务器时的监听接口*/

	    public interface VoipInfoLister {

	        public void result(VoipInfo voipInfo);
	    }
}
