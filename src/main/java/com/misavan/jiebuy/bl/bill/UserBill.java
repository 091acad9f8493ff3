/*
 * Wraps the user-account requests of UserCall (login, registration, password reset, profile and
 * photos, cards, coupons, wallet, credit, pay password, error logs) for the screens. Each public
 * method builds an XListeners callback and passes it to UserCall. Most callbacks turn the error
 * code, message and payload into an Android Message and send it to the caller's Handler, with what
 * = -1 or a list-failure code on failure and a method-specific success code otherwise. The
 * UserInfo cached through CacheManager is the shared state: login and regist write it, and most
 * other methods read its id to sign their requests, so a user must be cached before they are
 * called. A successful login also starts follow-up work: it stores the server time offset, the
 * collected shop ids, the chat and photo caches, network authentication and a WiFi shop query.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.UserCall;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.bl.vo.WaveCodeInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.servers.CimSocketServer;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.auth.NetManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserBill extends BaseBill {

	/**
	 * Performs the remote requests; results come back only through the listener objects handed to
	 * it.
	 */
	private UserCall userCall = new UserCall();

	private CommonShared commonShared = new CommonShared();

	/**
	 * Holds the cached UserInfo that the listeners below read, modify and save back.
	 */
	public CacheManager cacheManager = new CacheManager();

	private NetManager netManager = new NetManager();
	private CommonBill commonBill = new CommonBill();

	/**
	 * The message starts as failure (-1, server text in obj) and only becomes RESULT_SUCCEED_LOGIN
	 * when errcode is 0 and the returned user has an id above 0; errcode 0 with a null user or id
	 * 0 is still reported as -1.
	 */
	public void login(final Handler handler, final Context context,
			final String loginId, final String password) {
		XListeners.LoginListener loginListener = new XListeners.LoginListener() {

			@Override
			public void callback(int errcode, String errmsg, UserInfo userinfo) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;

				if (errcode == 0) {
					if (userinfo != null && userinfo.getId() > 0) {
						// The typed loginId and password are written into the returned user before
						// caching, so the cached record carries the credentials used for this
						// login.
						userinfo.setLoginId(loginId);
						userinfo.setPassword(password);
						cacheManager.saveUserInfo(context, userinfo);

						msg.what = RESULT_SUCCEED_LOGIN;

						// Stores the local clock minus the server's last login time, e.g. local
						// 1,000,500 ms and lastLoginTime 1,000,000 ms store 500; a lastLoginTime
						// of 0 stores 0.
						commonShared.saveServerTimeDec(context,
								getServerTimeDec(userinfo.getLastLoginTime()));
						// Asks for up to 999 collected shop ids starting at 0; the result is only
						// written to the cache and sends no handler message.
						getShopCollectIdList(context, 0, 999);
						cacheManager.chatReadCacheInit(context, userinfo.getId());

						// 初始化临时头像缓存
						cacheManager.initUserInfoPicCache(context,
								userinfo.getPhotos());
						// 网路验证

						netManager.networkAuthentication(context, false);

						//获取WiFi商店数据
						commonBill.getQueryWifiShop(context);
					}
				}
				// The handler is optional here; with null, the login only updates the caches.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};

		userCall.login(loginId, password, loginListener);
	}
	/**
	 * Stores the CIM session id in the user cached by an earlier login and then starts
	 * CimSocketServer. Any error code or a null session id is dropped without notice.
	 */
	public void loginCim(final Context context,
					final String loginId, final String password) {
		XListeners.LoginCimListener loginCimListener = new XListeners.LoginCimListener() {

			@Override
			public void callback(int errcode, String errmsg, String sessionId) {

				if (errcode == 0) {
					if (sessionId != null) {
						UserInfo userinfo = cacheManager.getUserInfo(context);
						userinfo.setSessionId(sessionId);
						cacheManager.saveUserInfo(context, userinfo);

						// 启动Cim服务
						if (!isServiceRunning(context, CimSocketServer.class.getName())) {
							Intent intentCim = new Intent(context, CimSocketServer.class);
							context.startService(intentCim);
						} else {
							// With the service already running, the cached user is handed straight
							// to the static out_LoginApi callback, if one is set.
							if(XListeners.out_LoginApi != null) XListeners.out_LoginApi.result(userinfo);
						}
						
					}
				}
			}
		};

		userCall.loginCim(loginId, password, loginCimListener);
	}

	/**
	 * Returns 0 for a time of 0 or below; otherwise returns now minus time in milliseconds, which
	 * is negative when the given time is ahead of the device clock.
	 */
	private long getServerTimeDec(long time) {
		long dec = 0;
		if (time > 0) {
			Date date = new Date();
			dec = date.getTime() - time;
		}
		return dec;
	}

	/**
	 * Passes no listener, so nothing from this call is cached or reported to any handler.
	 */
	public void login(final String loginId, final String password) {

		userCall.login(loginId, password, null);
	}

	/**
	 * 验证手机号，获取短信
	 * 
	 * @param handler
	 * @param phone
	 */
	public void registSms(final Handler handler, String phone) {
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int code, String errmsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				// Success is RESULT_SUCCEED_OTHER, while the validate step uses
				// RESULT_SUCCEED_ANOTHER, so one handler can tell the two steps apart.
				if (code == 0) {
					msg.what = RESULT_SUCCEED_OTHER;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		userCall.registSms(phone, listener);
	}

	/**
	 * 验证短信验证码
	 * 
	 * @param handler
	 * @param phone
	 *            验证手机号码
	 * @param safeCode
	 *            短信验证码
	 */
	public void registValidate(final Handler handler, String phone,
			String safeCode) {
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int code, String errmsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				// Success is RESULT_SUCCEED_ANOTHER, unlike the SMS request step.
				if (code == 0) {
					msg.what = RESULT_SUCCEED_ANOTHER;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		userCall.registValidate(phone, safeCode, listener);
	}

	/**
	 * 注册
	 * 
	 * @param handler
	 * @param context
	 * @param phone
	 *            注册手机号
	 * @param password
	 *            密码
	 */
	public void regist(final Handler handler, final Context context,
			final String phone, final String password) {
		// On success with a userId above 0, caches a new UserInfo that holds only the id, the
		// phone as loginId and the password, and reports what = 0. The handler must be non-null.
		XListeners.RegisterListener listener = new XListeners.RegisterListener() {

			@Override
			public void callback(int code, String errmsg, long userId) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				if (code == 0) {
					// errcode 0 with a userId of 0 or below keeps what at -1.
					if (userId > 0) {
						UserInfo userInfo = new UserInfo();
						userInfo.setId(userId);
						userInfo.setLoginId(phone);
						userInfo.setPassword(password);
						cacheManager.saveUserInfo(context, userInfo);

						msg.what = 0;

					}
				} else {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		};
		userCall.regist(phone, password, listener);
	}

	/**
	 * 找回密码验证手机号
	 * 
	 * @param handler
	 * @param phone
	 */
	public void findpassSms(final Handler handler, String phone) {
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int code, String errmsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				if (code == 0) {
					// Same codes as registSms: RESULT_SUCCEED_OTHER for the SMS step.
					msg.what = RESULT_SUCCEED_OTHER;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		userCall.findpassSms(phone, listener);
	}

	/**
	 * 验证找回密码手机验证码
	 * 
	 * @param handler
	 * @param phone
	 *            验证手机号码
	 * @param safeCode
	 *            短信验证码
	 */
	public void findpassValidate(final Handler handler, String phone,
			String safeCode) {
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int errcode, String errmsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				if (errcode == 0) {
					// Same codes as registValidate: RESULT_SUCCEED_ANOTHER for the code check.
					msg.what = RESULT_SUCCEED_ANOTHER;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		userCall.findpassValidate(phone, safeCode, listener);
	}

	/**
	 * 重置密码
	 * 
	 * @param handler
	 * @param context
	 * @param loginId
	 *            手机号
	 * @param password
	 *            新密码
	 */
	public void findpass(final Handler handler, final Context context,
			String loginId, String password) {
		// Reports 0 on success and -1 with the server message otherwise. The local cache is not
		// changed, and the handler must be non-null.
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int errcode, String errmsg) {

				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				if (errcode == 0) {

					msg.what = 0;

				}
				handler.sendMessage(msg);
			}
		};
		userCall.findpass(loginId, password, listener);

	}

	/**
	 * 用户信息修改
	 * 
	 * @param handler
	 * @param context
	 * @param name
	 * @param sexCode
	 * @param signature
	 * @param logo
	 * @param birthday
	 */
	public void update(final Handler handler, final Context context,
			final String name, final String sexCode, final String signature,
			final long logo, final long birthday) {
		// On success the cached user receives only the fields that were sent as set, so a partial
		// update leaves the other cached fields as they were.
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int errcode, String errmsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				if (errcode == 0) {
					UserInfo userInfo = cacheManager.getUserInfo(context);
					if (!StringUtils.isEmpty(name)) {
						userInfo.setName(name);

					}
					// A sexCode other than SEX_MALE or SEX_FEMALE is stored, but the sex text is
					// left unchanged.
					if (!StringUtils.isEmpty(sexCode)) {
						userInfo.setSexCode(sexCode);
						if (SEX_MALE.equals(sexCode))
							userInfo.setSex("男");
						if (SEX_FEMALE.equals(sexCode))
							userInfo.setSex("女");
					}
					// The check is only for null, so an empty signature clears the cached one,
					// while empty name and sexCode are skipped.
					if (signature != null) {
						userInfo.setSignature(signature);
					}
					// A new logo is also appended to the photo list, and its id is returned to the
					// handler under "logo".
					if (logo > 0) {
						userInfo.setLogo(logo);
						userInfo.getPhotos().add(logo);
						Bundle data = new Bundle();
						data.putLong("logo", logo);
						msg.setData(data);
					}
					if (birthday > 0) {
						userInfo.setBirthday(birthday);

					}
					cacheManager.saveUserInfo(context, userInfo);
					msg.what = 0;

				}
				handler.sendMessage(msg);
			}
		};
		// Each signed request uses the cached user id, the current time as joneCode and getSign
		// over that same time; the later methods repeat this pattern.
		long userid = cacheManager.getUserInfo(context).getId();
		long joneCode = System.currentTimeMillis();
		String signCode = getSign(context, joneCode);
		userCall.update(userid, joneCode, signCode, name, sexCode, signature,
				logo, birthday, listener);
	}

	public void updatePhoto(final Handler handler, final Context context,
			final List<Long> photoList) {
		// Joins the ids with commas and no trailing comma, e.g. [11, 22, 33] gives "11,22,33"; an
		// empty list gives "".
		String userphotosId = "";
		for (int i = 0; i < photoList.size(); i++) {

			userphotosId += photoList.get(i);
			if (i < photoList.size() - 1) {
				userphotosId += ",";
			}
		}
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int errcode, String errmsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				if (errcode == 0) {
					UserInfo userInfo = cacheManager.getUserInfo(context);

					// The first photo becomes the logo; an empty list sets logo to 0 and caches
					// the empty list as the photos.
					long lpic = 0;
					if (photoList.size() > 0) {
						lpic = photoList.get(0);
					}
					userInfo.setLogo(lpic);
					userInfo.setPhotos(photoList);
					cacheManager.saveUserInfo(context, userInfo);
					msg.what = RESULT_SUCCEED_OTHER;
				}
				handler.sendMessage(msg);
			}
		};
		long userid = cacheManager.getUserInfo(context).getId();
		long joneCode = System.currentTimeMillis();
		String signCode = getSign(context, joneCode);
		userCall.updatePhoto(userid, joneCode, signCode, userphotosId, listener);
	}

	/**
	 * 获取10点卡数量
	 * 
	 * @param handler
	 * @param context
	 * @param type
	 */
	public void getShopcardCount(final Handler handler, final Context context,
			int type) {
		XListeners.GetNumListener getnumListener = new XListeners.GetNumListener() {

			@Override
			public void callback(int errcode, String errmsg, int result) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				// A count of 0 is reported as -1 even when errcode is 0, so the handler sees
				// success only for a positive count, which is passed in arg1.
				if (errcode == 0 && result > 0) {
					msg.arg1 = result;
					msg.what = 0;
				}
				handler.sendMessage(msg);

			}
		};
		long userid = cacheManager.getUserInfo(context).getId();
		long time = System.currentTimeMillis();
		String sign = getSign(context, time);
		userCall.getShopcardCount(userid, time, sign, type, getnumListener);
	}

	/**
	 * 获取代金券数量
	 * 
	 * @param handler
	 * @param context
	 * @param effect
	 * @param codeType
	 * @param useType
	 */
	public void getCouponCount(final Handler handler, final Context context,
			int effect, int codeType, int useType) {
		XListeners.GetNumListener getnumListener = new XListeners.GetNumListener() {

			@Override
			public void callback(int errcode, String errmsg, final int result) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				// As with shop cards, only a positive count counts as success; the count goes in
				// arg1 with RESULT_SUCCEED_OTHER.
				if (errcode == 0 && result > 0) {
					msg.arg1 = result;
					msg.what = RESULT_SUCCEED_OTHER;
				}
				handler.sendMessage(msg);

			}
		};
		long userid = cacheManager.getUserInfo(context).getId();
		long time = System.currentTimeMillis();
		String sign = getSign(context, time);
		userCall.getCouponCount(userid, time, sign, effect, codeType, useType,
				getnumListener);

	}
	/**
	 * 获取10点卡
	 * 
	 * @param handler
	 * @param context
	 * @param type
	 * @param start
	 * @param limit
	 */
	public void getShopcardList(final Handler handler, final Context context,
			int type, int start, int limit) {
		XListeners.GetCardList listener = new XListeners.GetCardList() {

			@Override
			public void callback(int errcode, String errmsg,
					List<CardInfo> datalist) {
				Message msg = new Message();
				// Success is decided by a non-null list, not by errcode; an empty list still gives
				// PAGE_GET_LIST_YES. The cast requires UserCall to deliver an ArrayList, or a
				// ClassCastException is thrown.
				if (datalist != null) {
					Bundle data = new Bundle();
					data.putSerializable("datalist", (ArrayList<CardInfo>) datalist);

					msg.setData(data);
					msg.what = PAGE_GET_LIST_YES;
				} else {
					msg.obj = errmsg;
					msg.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(msg);

			}
		};
		long userid = cacheManager.getUserInfo(context).getId();
		long time = System.currentTimeMillis();
		String sign = getSign(context, time);
		userCall.getShopcardList(userid, time, sign, type, start, limit, listener);
	}

	/**
	 * 获取代金券
	 * 
	 * @param handler
	 * @param context
	 * @param codeType
	 * @param start
	 * @param limit
	 */
	public void getMyCouponList(final Handler handler, final Context context,
			int codeType, int start, int limit) {
		XListeners.GetCardList listener = new XListeners.GetCardList() {

			@Override
			public void callback(int errcode, String errmsg,
					List<CardInfo> datalist) {
				Message msg = new Message();
				// Same list handling as getShopcardList, under the "datalist" key.
				if (datalist != null) {
					Bundle data = new Bundle();
					data.putSerializable("datalist", (ArrayList<CardInfo>) datalist);

					msg.setData(data);
					msg.what = PAGE_GET_LIST_YES;
				} else {
					msg.obj = errmsg;
					msg.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(msg);

			}
		};
		long userid = cacheManager.getUserInfo(context).getId();
		long time = System.currentTimeMillis();
		String sign = getSign(context, time);
		userCall.getMyCouponList(userid, time, sign, codeType, start, limit,
				listener);
	}

	// 领取现金券
	public void getWave(final Context context, String columnId, String codeRec,
			final Handler handler) {

		Map<String, Object> params = initParam(context);
		// Unlike the other methods, errcode is passed through unchanged as what, and waveCodeInfo,
		// which may be null, is always attached under "waveCodeInfo". The handler must be
		// non-null.
		userCall.getWave(params, columnId, codeRec, new XListeners.WaveListener() {

			@Override
			public void callback(int errcode, String errmsg,
					WaveCodeInfo waveCodeInfo) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("waveCodeInfo", waveCodeInfo);
				msg.setData(data);
				msg.obj = errmsg;
				msg.what = errcode;

				handler.sendMessage(msg);
			}
		});
	}
    //获取收藏的商店id
	public void getShopCollectIdList(final Context context, int start, int limit) {
		XListeners.GetShopIdListListener listener = new XListeners.GetShopIdListListener() {

			@Override
			public void callback(int errcode, String errmsg,
								 List<Long> shopIds) {
				// The cached collected ids are replaced only on errcode 0 with a non-null list;
				// failures leave the old cache in place.
				if (errcode == 0) {
					if (shopIds != null) {
						cacheManager.saveShopCollectIds(shopIds);
					}
				}
			}
		};
		long userid = cacheManager.getUserInfo(context).getId();
		long time = System.currentTimeMillis();
		String sign = getSign(context, time);
		userCall.getShopCollectIdList(userid, time, sign, start, limit, listener);
	}

	public void uploadImgs(final Handler handler, final Context context, long uid, final String files) {
		// Defaults to two image sizes, 104x104 and 500x500.
		uploadImgs(handler, context, uid, files, "[{height:104,width:104},{height:500,width:500}]");
	}


	public void uploadImgs(final Handler handler, final Context context, long uid, final String files, String imgParams) {
		XListeners.UploadImgsListener uploadImgsListener = new XListeners.UploadImgsListener() {

			@Override
			public void callback(int errcode, String errmsg, long fileId) {

				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				// errcode 0 with a fileId of 0 keeps what at -1 and replaces the server text with
				// a fixed upload-failure message. On success the new fileId is mapped to the local
				// files string in the photo cache.
				if (errcode == 0) {
					if (fileId > 0l) {
						msg.what = RESULT_SUCCEED_UPLOAD;
						Bundle data = new Bundle();
						data.putLong("fileId", fileId);
						cacheManager.saveUserInfoPicMap(context, fileId, files);

						msg.setData(data);
					} else {
						msg.obj = "上传失败";
					}
				}
				handler.sendMessage(msg);
			}
		};
		userCall.uploadImgs(uid, files, imgParams, uploadImgsListener);

	}
	
	//获取我的钱包
	public void getMyPurse(final Handler handler, final Context context) {
		XListeners.GetMyPurse getMyPurse = new XListeners.GetMyPurse() {
			
			@Override
			public void callback(int errcode, String errmsg, UserPurse userPurse) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				// Only the balance is passed on, as a double under "balance"; a null purse with
				// errcode 0 is reported as -1.
				if (errcode == 0) {
					if (userPurse != null) {
						msg.what = 0;
						Bundle data = new Bundle();
						data.putDouble("balance", userPurse.getBalance());

						msg.setData(data);
					}
				}
				handler.sendMessage(msg);				
			}
		};
		long time = System.currentTimeMillis();
		String sign = getSign(context, time);
		long userId = cacheManager.getUserInfo(context).getId();
		userCall.getMyPurse(userId, time, sign, getMyPurse);
	}
	
	//校验支付密码
	public void validatePaypass(final Handler handler, final Context context,
			String paypass) {
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int errcode, String errmsg) {

				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				if (errcode == 0) {

					msg.what = 0;

				}
				handler.sendMessage(msg);
			}
		};
		// Reports 0 when the server accepts the pay password, and -1 with its message otherwise.
		// The local cache is not changed.
		userCall.validatePaypass(initParam(context, true), 
				paypass, listener);
	}

	//设置、修改支付密码
	public void setPaypass(final Handler handler, final Context context,
			String paypass, String oldPassword) {
		XListeners.BaseListener listener = new XListeners.BaseListener() {

			@Override
			public void callback(int errcode, String errmsg) {

				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				if (errcode == 0) {
                    // Records locally that the user now has a pay password, so later reads of the
                    // cached user reflect it without another request.
                    UserInfo userInfo = cacheManager.getUserInfo(context);
                    userInfo.setHasPayPassword(true);
                    cacheManager.saveUserInfo(context, userInfo);
					msg.what = 0;

				}
				handler.sendMessage(msg);
			}
		};
		
		userCall.setPaypass(initParam(context, true),
				paypass, oldPassword, listener);
	}

	// 获取积分数量
	public void getCreditNum(final Handler handler, final Context context) {
		XListeners.GetMyPurse listener = new XListeners.GetMyPurse() {

			@Override
			public void callback(int errcode, String errmsg, UserPurse userPurse) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				// Reuses the purse listener but passes only the credit, as an int under "credit",
				// with RESULT_SUCCEED_CREDIT.
				if (errcode == 0 && userPurse != null) {
					msg.what = RESULT_SUCCEED_CREDIT;
					Bundle data = new Bundle();
					data.putInt("credit", userPurse.getCredit());

					msg.setData(data);
				}
				handler.sendMessage(msg);
			}
		};
		long userid = cacheManager.getUserInfo(context).getId();
		long time = System.currentTimeMillis();
		String sign = getSign(context, time);
		userCall.getCreditNum(userid, time, sign, listener);
	}
	    
	//查询我的交易列表
	public void queryMyWalletList(final Handler handler, final Context context, int paytree,
			int srvType, int drcat, int payMode, int start, int limit){
		XListeners.GetWalletDetailsList listener = new XListeners.GetWalletDetailsList() {
			
			@Override
			public void callback(int errcode, String errmsg, List<WalletInfo> datalist) {
				Message msg = new Message();
				// Same list handling as the card lists: a non-null WalletInfo list goes under
				// "datalist", and null gives PAGE_GET_LIST_NO.
				if (datalist != null) {

					Bundle data = new Bundle();
					data.putSerializable("datalist", (ArrayList<WalletInfo>) datalist);

					msg.setData(data);
					msg.what = PAGE_GET_LIST_YES;
				} else {
					msg.obj = errmsg;
					msg.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(msg);
			}
		};
		long userid = cacheManager.getUserInfo(context).getId();
		long time = System.currentTimeMillis();
		String sign = getSign(context, time);
		userCall.queryMyWalletList(userid, time, sign, paytree, srvType, drcat, payMode, start, limit, listener);
	}

	public void getCashcouponlogList(final Handler handler, final Context context, int customerType, int start, int limit){
		XListeners.GetCashcouponlogList listener = new XListeners.GetCashcouponlogList() {

			@Override
			public void callback(int code, String msg, boolean hasNext, List<Cashcoupon> datalist) {
				Message message = new Message();
				// Besides the list, the server's hasNext flag is passed under "hasNext" so the
				// caller can decide whether to request another page.
				if (datalist != null) {

					Bundle data = new Bundle();
					data.putSerializable("datalist", (ArrayList<Cashcoupon>) datalist);
					data.putBoolean("hasNext", hasNext);
					message.setData(data);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		userCall.getCashcouponlogList(initParam(context, true), customerType, start, limit, listener);

	}

	//查询会员现金券
	public void queryCashcoupon(final Handler handler, final Context context){
		XListeners.QueryCashcoupon listener = new XListeners.QueryCashcoupon() {
			@Override
			public void callback(int errcode, String errmsg, int cashcoupon) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errmsg;
				// The cash coupon value is returned in arg1 with what = 0. The handler is optional
				// here.
				if (errcode == 0) {

					msg.what = 0;
                    msg.arg1 = cashcoupon;
				}
				if(handler != null) handler.sendMessage(msg);
			}
		};
		userCall.queryCashcoupon(initParam(context, true), listener);
	}

	/**
	 * Sends the error text with type under the "appId" key and ignores the result; no handler is
	 * involved.
	 */
	public void uploadErrorlog(final Context context, String errorText, long type) {
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int errcode, String errmsg) {
			}
		};
		Map<String, Object> params = initParam(context, true);
		params.put("appId", type);
		params.put("errorText", errorText);
		userCall.upErrorLog(params, baseListener);
	}
}
