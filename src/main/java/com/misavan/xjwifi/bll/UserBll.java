package com.misavan.xjwifi.bll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.cache.NetManager;
import com.misavan.xjwifi.call.UserCall;
import com.misavan.xjwifi.file.CommonShared;
import com.misavan.xjwifi.file.UserShared;
import com.misavan.xjwifi.lister.UserLister;
import com.misavan.xjwifi.util.DateUtil;
import com.misavan.xjwifi.vo.UserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserBll {

	private UserCall userCall;
	private CacheManager cacheManager;
	private UserShared userShared;
	private CommonBill commonBill;
	private CommonShared commonShared;
	private NetManager netManager;

	public UserBll(Context context) {
		cacheManager = new CacheManager(context);
		userCall = new UserCall();
		commonBill = new CommonBill(context);
		userShared = new UserShared();
		commonShared = new CommonShared();
		netManager = new NetManager();
	}
	
	/**
	 * Handler codes: 20001 login done, 20009 no bound mobile, 20002 null user, 20008 state -99.
	 */
	public void login(final Handler handler, final Context context, String loginId,
			String password) {
		UserLister.loginApi = new UserLister.LoginApi() {

			@Override
			public void result(int state, String msg, UserInfo userInfo) {
				Message message = new Message();
				if (state != -99) {
					if (userInfo != null) {
						message.what = 20001;
						cacheManager.saveUserInfo(context, userInfo);

						// The user is already cached at this point. Returning here skips the time
						// offset, network authentication and city update.
						if (userInfo.getBindMobileTel() == null
								|| userInfo.getBindMobileTel().equals("0")) {
							message.what = 20009;
							handler.sendMessage(message);
							UserLister.loginApi = null;
							return;
						}
						
						// The offset is saved before authentication starts, so later requests can
						// use it.
						commonShared.saveServerTimeDec(context,getServerTimeDec(userInfo.getLoginTime()));

						if (commonBill.isX9(context)) {
							// Reads the login id back from the cache. This relies on saveUserInfo
							// above having run first.
							netManager.networkAuthentication(context, cacheManager
									.getUserInfo(context).getLoginId(), false);
							commonBill.getXJRouteNodeId(context);
						}
						
						// 地址对比信息处理
						String scityTime = commonShared.getCityTime(context);
						// City data is refetched only when a stored city time exists and differs.
						// A null stored time skips the fetch.
						if (scityTime!=null&&!scityTime.equals(userInfo.getCityTime())) {
							commonBill.getCityXml(context, scityTime, userInfo.getCityTime());
						}
					} else {
						message.obj = msg;
						message.what = 20002;
					}
				} else {
					message.obj = msg;
					message.what = 20008;
				}
				handler.sendMessage(message);
				UserLister.loginApi = null;
			}
		};
		userCall.loginApi(loginId, password);
	}
	
	/**
	 * State 0 sends 20006. Any other state sends 20007 with the message.
	 */
	public void bindMobile(final Handler handler, final Context context, String loginId, String bindMoblie) {
		UserLister.bindMobile = new UserLister.BindMobile() {
			
			@Override
			public void result(int state, String msg) {
				Message message = new Message();
				if (state == 0) {
					message.what = 20006;
				}else{
					message.obj = msg;
					message.what = 20007;
				}
				handler.sendMessage(message);
				UserLister.bindMobile = null;	
			}
		};
		userCall.bindMobile(loginId, bindMoblie);
	}
	
	/**
	 * Device time minus server time. For example, a device at 12:00:05 with a server login time of
	 * 12:00:00 gives 5000. loginTime must match the pattern below.
	 */
	private long getServerTimeDec(String loginTime) {
		Date serverDt = DateUtil.strToDate(loginTime, "yyyy-MM-dd HH:mm:ss");
		Date dtNow = new Date();
		return dtNow.getTime() - serverDt.getTime();
	}

	/**
	 * Sets no listener. The result goes to whatever UserLister.loginApi currently holds.
	 */
	public void login(String loginId, String password) {
		userCall.loginApi(loginId, password);
	}

	public int getOfflineSign(Context context) {
		return userShared.getOfflineSign(context);
	}
	
	public void saveOfflineSign(int offlineSign, Context context) {
		userShared.saveOfflineSign(offlineSign, context);
	}

	/**
	 * The handler may be null. A null user leaves the cache unchanged and sends nothing.
	 */
	public void getUserInfo(final Handler handler,long userId, String sessionId) {
		UserLister.getUserInfo = new UserLister.GetUserInfo() {

			@Override
			public void result(UserInfo userInfo) {
				if (userInfo != null) {
					Map<String, UserInfo>  userInfoMap = cacheManager.getFriendInfoMap();
					if (userInfoMap == null) {
						userInfoMap = new HashMap<String, UserInfo>();
					}
					userInfoMap.put(String.valueOf(userInfo.getUserId()),
							userInfo);
					cacheManager.saveFriendInfoMap(userInfoMap);
					
					if (handler != null) {
						handler.sendEmptyMessage(20003);
					}
				}
				UserLister.getUserInfo = null;
			}
		};
		userCall.getUserInfo(userId, sessionId);
	}

	/**
	 * Requires a logged-in user in the cache or in storage. Otherwise getLoginId is called on
	 * null.
	 */
	public int getUserType(Context context) {
		return userShared.getUserType(context, cacheManager
				.getUserInfo(context).getLoginId());
	}

}
