/*
 * Runs the account requests (login, mobile binding and profile fetch) and turns each answer into a
 * Handler message. A request first parks a callback in a static UserLister slot and then calls the
 * server. The network callback, or loginListener for logins, passes the parsed result to that
 * slot, and the slot's callback posts the message and clears itself. A successful login also
 * caches the user and records the clock offset; under isX9 it also starts network authentication
 * and a wifi shop query.
 */
package com.misavan.xjwifi.bll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.NetManager;
import com.misavan.jiebuy.bl.call.UserCall;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.XJUploadFile;
import com.misavan.xjwifi.file.UserShared;
import com.misavan.xjwifi.lister.UserLister;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.misavan.xjwifi.util.Config;
import com.misavan.xjwifi.consts.BaseInfo;
import com.misavan.xjwifi.consts.UserConsts;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBll {

	private UserCall userCall;
	private CacheManager cacheManager;
	private UserShared userShared;
	private CommonBill commonBill;
	private CommonShared commonShared;
	private NetManager netManager;
	private Context context;

	/**
	 * Hands the main version's login answer to whatever UserLister.loginApi currently holds.
	 */
	private XListeners.LoginListener loginListener = new XListeners.LoginListener() {

		@Override
		public void callback(int code, String msg, UserInfo userInfo) {
			if (UserLister.loginApi != null) {
				UserLister.loginApi.result(code, msg, userInfo);
			}
		}
	};

	public UserBll(Context context) {
		this.context = context;
		cacheManager = new CacheManager(context);
		userCall = new UserCall();
		commonBill = new CommonBill();
		userShared = new UserShared();
		commonShared = new CommonShared();
		netManager = new NetManager();
	}
	
	/**
	 * Handler codes: LOGIN_YES login done, LOGIN_PHONE_UNBIND no bound mobile, LOGIN_NO null user,
	 * LOGIN_NET_FAIL state CODE_ERROR.
	 */
	public void login(final Handler handler, final Context context, String loginId,
			String password) {
		UserLister.loginApi = new UserLister.LoginApi() {

			@Override
			public void result(int state, String msg, UserInfo userInfo) {
				Message message = new Message();
				if (state != BaseInfo.CODE_ERROR) {
					if (userInfo != null) {
						message.what = UserConsts.LOGIN_YES;
						// The user is cached as soon as it arrives, before the loginId check, so
						// the LOGIN_PHONE_UNBIND path still leaves the user in the cache.
						cacheManager.saveUserInfo(context, userInfo);

						// A null or "0" loginId returns early, so no clock offset is saved and no
						// network authentication starts.
						if (userInfo.getLoginId() == null
								|| userInfo.getLoginId().equals("0")) {
							message.what = UserConsts.LOGIN_PHONE_UNBIND;
							handler.sendMessage(message);
							UserLister.loginApi = null;
							return;
						}
						
						commonShared.saveServerTimeDec(context,getServerTimeDec(userInfo.getLastLoginTime()));

						if (commonBill.isX9(context)) {
							netManager.networkAuthentication(context, false);
							commonBill.getQueryWifiShop(context);
						}
					} else {
						message.obj = msg;
						message.what = UserConsts.LOGIN_NO;
					}
				} else {
					message.obj = msg;
					message.what = UserConsts.LOGIN_NET_FAIL;
				}
				handler.sendMessage(message);
				UserLister.loginApi = null;
			}
		};
		userCall.login(loginId, password, loginListener);
	}
	
	public void bindMobile(final Handler handler, final Context context, String loginId, String bindMoblie) {
		UserLister.bindMobile = new UserLister.BindMobile() {
			
			@Override
			public void result(int state, String msg) {
				Message message = new Message();
				if (state == 0) {
					message.what = UserConsts.BIND_PHONE_YES;
				}else{
					message.obj = msg;
					message.what = UserConsts.BIND_PHONE_NO;
				}
				handler.sendMessage(message);
				UserLister.bindMobile = null;	
			}
		};
		// This request goes straight through PoWSCaller, and its JSON answer is read as
		// result.code and result.message.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("fn", "BindMobile");
		param.put("loginId", loginId);
		param.put("bindMoblie", bindMoblie);
		PoWSCaller.call(Config.phoneservice, param, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson wsReturn) {
				// The defaults cover a null reply, a missing result object or missing keys:
				// {"result":{"code":0}} gives code 0 with the MESSAGE_ERROR text, so the handler
				// gets BIND_PHONE_YES.
				int code = BaseInfo.CODE_ERROR;
				String message = BaseInfo.MESSAGE_ERROR;
				if (wsReturn != null && wsReturn.getJsonObject() != null) {
					JSONObject resultJson = wsReturn.getJsonObject().optJSONObject("result");
					if (resultJson != null) {
						code = resultJson.optInt("code", code);
						message = resultJson.optString("message", message);
					}
				}
				if (UserLister.bindMobile != null) {
					UserLister.bindMobile.result(code, message);
				}
			}
		});
	}
	
	/**
	 * Device time minus server time. For example, a device at 12:00:05 with a server login time of
	 * 12:00:00 gives 5000. loginTime is in milliseconds.
	 */
	private long getServerTimeDec(long loginTime) {
		Date dtNow = new Date();
		return dtNow.getTime() - loginTime;
	}

	/**
	 * Fires a login without registering a callback, so the answer goes to whatever
	 * UserLister.loginApi holds and is dropped when that is null.
	 */
	public void login(String loginId, String password) {
		userCall.login(loginId, password, loginListener);
	}

	public int getOfflineSign(Context context) {
		return userShared.getOfflineSign(context);
	}
	
	public void saveOfflineSign(int offlineSign, Context context) {
		userShared.saveOfflineSign(offlineSign, context);
	}

	public void getUserInfo(final Handler handler,long userId, String sessionId) {
		UserLister.getUserInfo = new UserLister.GetUserInfo() {

			@Override
			public void result(UserInfo userInfo) {
				// A failed fetch sends nothing to the handler, and the slot is cleared in either
				// case.
				if (userInfo != null) {
					cacheManager.saveFriendInfo(context, userInfo);
					
					// The handler is optional, so a caller can fetch only to fill the friend
					// cache.
					if (handler != null) {
						handler.sendEmptyMessage(UserConsts.GET_USERINfO);
					}
				}
				UserLister.getUserInfo = null;
			}
		};
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("fn", "GetUserInfo");
		param.put("sessionId", sessionId);
		param.put("userId", userId);
		XJUploadFile.call(Config.phoneservice, param, new IWSCallback() {

			@Override
			public void callback(WSReturn wsReturn) {
				UserInfo userInfo = null;
				JSONObject json = wsReturn == null ? null : wsReturn.rootObject;
				// Only code 0 together with a user object builds a UserInfo; otherwise null goes
				// to the slot. The id comes from the request, not from the reply.
				if (json != null && json.optInt("code", -1) == 0 && json.optJSONObject("user") != null) {
					JSONObject obj = json.optJSONObject("user");
					userInfo = new UserInfo();
					userInfo.setId(userId);
					userInfo.setSignature(obj.optString("idiograph"));
					userInfo.setName(obj.optString("nickName"));
					userInfo.setSex(obj.optString("sex"));
					userInfo.setLogo(obj.optLong("faceIndex"));
					JSONArray array = obj.optJSONArray("photos");
					List<Long> photos = new ArrayList<Long>();
					// For example, photos [{big:11}, {big:22,isFace:true}] add 11 at index 0 and
					// then 22 at index 0, giving [22, 11].
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject ob = array.optJSONObject(i);
						// The main version keeps a user's photos as picture ids, the head picture first.
						photos.add(ob.optBoolean("isFace") ? 0 : photos.size(), ob.optLong("big"));
					}
					userInfo.setPhotos(photos);
				}
				if (UserLister.getUserInfo != null) {
					UserLister.getUserInfo.result(userInfo);
				}
			}
		});
	}

	public int getUserType(Context context) {
		// Needs a cached user: getUserInfo reloads the cache when it is empty, and that user's
		// loginId selects the stored type.
		return userShared.getUserType(context, cacheManager
				.getUserInfo(context).getLoginId());
	}

}
