/*
 * Wraps one group of remote activity operations: creating, editing and removing activities,
 * listing them in several ways, joining or leaving them, marking favourites, choosing joined
 * users, checking city credit and filing complaints. Each public method puts its arguments into a
 * fresh parameter map and posts it with WsCallerPost.call to a fixed endpoint. It then hands an
 * anonymous IWSCallback that turns the WSReturn into a code, a message and, for query methods, a
 * value parsed by AppointmentInfoParse. The methods share no instance state, so they can be called
 * in any order, and each one reports its outcome only through the listener passed to it.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.AppointmentInfoParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method follows the same shape, and its callback always starts from NETWORK_ERROR_CODE and
 * its paired default message. A null WSReturn therefore reaches the listener as a network failure
 * with no data. A non-null reply overwrites the code and message with the server's code and
 * errMsg.
 */
public class AppointmentCall extends BaseCall{

	/**
	 * Creates an activity and reports the new id. Unlike the list queries, the reply is parsed
	 * without first checking that code is 0, and there is no try/catch around the parse.
	 */
	public void addAppointment(long userId, long time, String sign,
			String activityTitle, String activityContent,long activityStartDatetimeMillis,
			int activityType,int activityInviteStyle, int activityObjType, long shopId, int activityCreditCount , double x, double y, long cityId , 
			final XListeners.AddAppoListener addAppoListener) {
		// A new map is built for every call, so concurrent calls never share parameters; the keys
		// are the wire field names the endpoint expects.
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityTitle", activityTitle);
		wsParam.put("activityContent", activityContent);
		wsParam.put("activityStartDatetimeMillis", activityStartDatetimeMillis);
		wsParam.put("activityType", activityType);
		wsParam.put("activityInviteStyle", activityInviteStyle);
		wsParam.put("activityObjType", activityObjType);
		wsParam.put("shopId", shopId);
		wsParam.put("activityCreditCount", activityCreditCount);
		wsParam.put("x", x);
		wsParam.put("y", y);
		wsParam.put("cityId", cityId);
		// The URL is fixed. The callback runs whenever WsCallerPost delivers the reply, so nothing
		// after this call can rely on the result.
		WsCallerPost.call("http://service.example:86/api/activity/add.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						// These defaults are what the listener sees if no reply object arrives.
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						long activityId = 0;
						// wsReturn is null when no usable reply came back; example: null gives
						// (NETWORK_ERROR_CODE, default message, 0).
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							// activityId comes from parseAddAppo whatever the code is; it stays 0
							// only when there was no reply at all.
							activityId = AppointmentInfoParse
									.parseAddAppo(wsReturn.rootObject);
						}
						// The listener is called without a null check, so callers must pass a
						// non-null addAppoListener.
						addAppoListener.callback(code, msg, activityId);
					}
				});
		
	}

	/**
	 * Lists activities the user has published, paged by start and limit, with x and y sent as the
	 * caller's position.
	 */
	public void getPublishAppoList(long userId, long time, String sign, int start, int limit, double x,double y, final XListeners.GetAppoListListener getAppoList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		// -1 is the sentinel for "no user": in that case the userId key is left out of the map
		// entirely instead of being sent as -1. Example: userId -1 produces a request with time,
		// sign, start, limit, x and y only.
		if(userId!=-1)wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		wsParam.put("x", x);
		wsParam.put("y", y);
		WsCallerPost.call("http://service.example:86/api/activity/query_mypublish_list.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						// Stays null unless code is 0 and parsing succeeds, so listeners must
						// handle a null list on every failure path.
						List<AppointmentInfo> appoInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							// A non-zero server code is forwarded as is, together with errMsg, and
							// the parser is not run at all.
							if(code==0){
								// A parse exception is caught here so that the listener is still
								// called; only its stack trace is printed.
								try {
									appoInfos = AppointmentInfoParse
											.parseAppoInfoList(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									// The failure is re-reported as SERVER_ERROR_CODE with a
									// different fixed message. Example: code 0 with a body that
									// makes parseAppoInfoList throw yields (SERVER_ERROR_CODE,
									// server message, null).
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						// Called exactly once per reply on every path, with no null check on
						// getAppoList.
						getAppoList.callback(code, msg, appoInfos);
					}
				});
	}

	/**
	 * Fetches one activity's details. userId is always sent here, even when it is -1.
	 */
	public void queryActivity(long userId, long time, String sign, long activityId, double x, double y,
			final XListeners.GetAppoListener getAppoListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		wsParam.put("x", x);
		wsParam.put("y", y);
		WsCallerPost.call("http://service.example:86/api/activity/query_activity.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						AppointmentInfo appoInfo = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							// parseAppoDetails runs only on code 0, so appoInfo is non-null only
							// when the call succeeded and the parse did not throw.
							if(code==0){
								try {
									appoInfo = AppointmentInfoParse
											.parseAppoDetails(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						// This listener may be null; the request is still sent and the result is
						// simply dropped.
						if(getAppoListener!=null)getAppoListener.callback(code, msg, appoInfo);
					}
				});
		
	}

	/**
	 * Lists visitors page by page, with no position parameters. It uses the same -1 rule for
	 * omitting userId as the activity lists.
	 */
	public void getAppoVisitorList(long userId, long time, String sign,
			int start, int limit,
			final XListeners.GetVisitorListListener getAppoVisitorList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		if(userId!=-1)wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		WsCallerPost.call("http://service.example:86/api/uservisitor/query_uservisitor_list.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<Visitor> visitorInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if(code==0){
								try {
									// This method alone produces Visitor objects instead of
									// AppointmentInfo.
									visitorInfos = AppointmentInfoParse.parseAppoVisitorInfoList(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						// getAppoVisitorList receives null on network, server-code or parse
						// failure.
						getAppoVisitorList.callback(code, msg, visitorInfos);
					}
				});
	}

	/**
	 * Lists activities the user has joined, paged by start and limit with position x and y.
	 */
	public void getParticipateList(long userId, long time, String sign, int start, int limit, double x,double y,
			final XListeners.GetAppoListListener getAppoList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		if(userId!=-1)wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		wsParam.put("x", x);
		wsParam.put("y", y);
		WsCallerPost.call("http://service.example:86/api/activity/query_myjoined_list.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<AppointmentInfo> appoInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if(code==0){
								try {
									// Parses with parseParticipate, unlike the publish and
									// favourite lists, which use parseAppoInfoList.
									appoInfos = AppointmentInfoParse
											.parseParticipate(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						getAppoList.callback(code, msg, appoInfos);
					}
				});
	}

	/**
	 * Same parameters and flow as getParticipateList, but it posts to the join-list endpoint.
	 */
	public void getSignUpList(long userId, long time, String sign, int start, int limit, double x,double y,
			final XListeners.GetAppoListListener getAppoList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		if(userId!=-1)wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		wsParam.put("x", x);
		wsParam.put("y", y);
		WsCallerPost.call("http://service.example:86/api/activity/query_myjoin_list.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<AppointmentInfo> appoInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if(code==0){
								try {
									// It shares parseParticipate with getParticipateList, so both
									// reply bodies must fit that parser.
									appoInfos = AppointmentInfoParse
											.parseParticipate(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						getAppoList.callback(code, msg, appoInfos);
					}
				});
	}

	/**
	 * Signs the user up for an activity. Only a code and a message come back; the success code
	 * value is left for the listener to interpret.
	 */
	public void siginUpAppo(long userId, long time, String sign, long activityId,
			final XListeners.BaseListener baseLinstener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId",userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		WsCallerPost.call("http://service.example:86/api/activityjoinuser/addjoinuser.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						// With no data to parse, there is no SERVER_ERROR_CODE path: the outcome
						// is either the network default or the server's own code and errMsg.
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						// baseLinstener must be non-null, because it is called without a check.
						baseLinstener.callback(code, msg);
					}
				});
	}
	
	/**
	 * Reverses siginUpAppo for the same userId and activityId through the remove endpoint. The
	 * parameters and callback handling are identical.
	 */
	public void removeSiginUpAppo(long userId, long time, String sign, long activityId,
			final XListeners.BaseListener baseLinstener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId",userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		WsCallerPost.call("http://service.example:86/api/activityjoinuser/removejoinuser.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseLinstener.callback(code, msg);
					}
				});
	}

	/**
	 * Lists the users signed up for one activity, paged by start and limit; userId follows the -1
	 * omission rule.
	 */
	public void getSignUpUserList(long userId, long time, String sign,
			int start, int limit, long activityId,
			final XListeners.GetAppoListListener getAppoList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		if(userId!=-1)wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		wsParam.put("activityId", activityId);
		WsCallerPost.call("http://service.example:86/api/activityjoinuser/query_activityjoinuser_list.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<AppointmentInfo> appoInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if(code==0){
								try {
									// parseSignUpUser returns the sign-up entries as
									// AppointmentInfo items, which is why the listener type
									// matches the activity lists.
									appoInfos = AppointmentInfoParse
											.parseSignUpUser(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						getAppoList.callback(code, msg, appoInfos);
					}
				});
		
	}

	/**
	 * The general filtered search. sortType, type, objType, inviteStyle, age, cons and cityId are
	 * all passed through unchanged, and none of them is checked or defaulted here.
	 */
	public void getAppoByTypeList(long userId, long time, String sign, int start, int limit, double x, double y,
			int sortType, int type, int objType, int inviteStyle,
			String age, int cons, long cityId, final XListeners.GetAppoListListener getAppoList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		// Only userId is optional. Every filter is always present in the map, so the server
		// receives whatever value the caller passed.
		if(userId!=-1)wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		wsParam.put("x", x);
		wsParam.put("y", y);
		wsParam.put("sortType", sortType);
		wsParam.put("type", type);
		wsParam.put("objType", objType);
		wsParam.put("inviteStyle", inviteStyle);
		// age is a String, unlike the other numeric filters, and is sent as given, including null.
		wsParam.put("age", age);
		wsParam.put("cons", cons);
		wsParam.put("cityId", cityId);
		WsCallerPost.call("http://service.example:86/api/activity/query_activity_list.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<AppointmentInfo> appoInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if(code==0){
								try {
									appoInfos = AppointmentInfoParse
											.parseAppoInfoList(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						getAppoList.callback(code, msg, appoInfos);
					}
				});
		
	}

	/**
	 * Marks joinUserId as selected for activityId, acting as userId. The result is reported
	 * through the code and message only.
	 */
	public void selectedJoinUser(long userId, long time, String sign, long activityId,
			long joinUserId, final XListeners.BaseListener baseLinstener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId",userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		wsParam.put("joinUserId", joinUserId);
		WsCallerPost.call("http://service.example:86/api/activityjoinuser/addjoinuserselected.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseLinstener.callback(code, msg);
					}
				});
	}
	
	/**
	 * Undoes selectedJoinUser with the same five parameters, posted to the remove-selected
	 * endpoint.
	 */
	public void unselectedJoinUser(long userId, long time, String sign, long activityId,
			long joinUserId, final XListeners.BaseListener baseLinstener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId",userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		wsParam.put("joinUserId", joinUserId);
		WsCallerPost.call("http://service.example:86/api/activityjoinuser/removejoinuserselected.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseLinstener.callback(code, msg);
					}
				});
	}

	/**
	 * Lists the user's favourite activities, paged by start and limit. The reply is parsed with
	 * parseAppoInfoList, like the publish list.
	 */
	public void getFavourAppoList(long userId, long time, String sign, int start,
			int limit, double x, double y, final XListeners.GetAppoListListener getAppoList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		if(userId!=-1)wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		wsParam.put("x", x);
		wsParam.put("y", y);
		WsCallerPost.call("http://service.example:86/api/activity/query_myfavorite_list.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<AppointmentInfo> appoInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if(code==0){
								try {
									appoInfos = AppointmentInfoParse
											.parseAppoInfoList(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						getAppoList.callback(code, msg, appoInfos);
					}
				});
	}

	/**
	 * Lists the activities published by activityUserId as seen by userId. The viewer and the owner
	 * are separate parameters.
	 */
	public void getOtherAppoList(long userId, long time, String sign, int start,
			int limit, double x, double y, long activityUserId,  final XListeners.GetAppoListListener getAppoList) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		if(userId!=-1)wsParam.put("userId", userId);
		wsParam.put("time", time);
		wsParam.put("sign", sign);
		wsParam.put("start", start);
		wsParam.put("limit", limit);
		wsParam.put("x", x);
		wsParam.put("y", y);
		// activityUserId is always sent, while userId may be left out when it is -1.
		wsParam.put("activityUserId", activityUserId);
		WsCallerPost.call("http://service.example:86/api/activity/query_userpublish_list.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<AppointmentInfo> appoInfos = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if(code==0){
								try {
									appoInfos = AppointmentInfoParse
											.parseAppoInfoList(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						getAppoList.callback(code, msg, appoInfos);
					}
				});
		
	}

	/**
	 * Adds activityId to the user's favourites. Only the code and message come back.
	 */
	public void addFavourAppo(long userId, long time, String sign, long activityId,
			final XListeners.BaseListener baseLinstener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		WsCallerPost.call("http://service.example:86/api/activityfavorite/addfavorite.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseLinstener.callback(code, msg);
					}
				});
	}

	/**
	 * Removes activityId from the user's favourites, mirroring addFavourAppo.
	 */
	public void removeFavourAppo(long userId, long time, String sign, long activityId,
			final XListeners.BaseListener baseLinstener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		WsCallerPost.call("http://service.example:86/api/activityfavorite/removefavorite.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseLinstener.callback(code, msg);
					}
				});
		
	}

	/**
	 * Asks how the given credit amount relates to cityId and returns the answer as an
	 * AppointmentInfo filled by parseCredit.
	 */
	public void queryCityCredit(long userId, long time, String sign, long cityId, int credit,
			final XListeners.GetAppoListener listener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("cityId", cityId);
		// credit is sent as an int, and no range check is made on it here.
		wsParam.put("credit", credit);
		WsCallerPost.call("http://service.example:86/api/activity/query_citycreditused_index.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						AppointmentInfo appoInfo = null;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if(code==0){
								try {
									// As in the other queries, this runs only when code is 0; an
									// exception turns the result into SERVER_ERROR_CODE with a
									// null appoInfo.
									appoInfo = AppointmentInfoParse
											.parseCredit(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						// listener is optional, as in queryActivity: a null listener just drops
						// the result.
						if(listener != null)listener.callback(code, msg, appoInfo);
					}
				});
		
	}
	
	/**
	 * Updates the title and content of an existing activity and adds addCreditCount to it. The new
	 * fields are sent as given, so null or empty text is left for the server to handle.
	 */
	public void modifyAppointment(long userId, long time, String sign,
			long activityId, String activityTitle,
			String activityContent, int addCreditCount,
			final XListeners.BaseListener baseLinstener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		wsParam.put("activityTitle", activityTitle);
		wsParam.put("activityContent", activityContent);
		// The key here is addCreditCount, not the activityCreditCount used on creation, so the
		// value is sent as an amount to add.
		wsParam.put("addCreditCount", addCreditCount);
		WsCallerPost.call("http://service.example:86/api/activity/update.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseLinstener.callback(code, msg);
					}
				});
	}

	/**
	 * Deletes activityId on behalf of userId and reports only a code and a message.
	 */
	public void removeAppointment(long userId, long time, String sign,
			long activityId, final XListeners.BaseListener baseLinstener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();  
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		WsCallerPost.call("http://service.example:86/api/activity/remove.json", wsParam,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseLinstener.callback(code, msg);
					}
				});
		
	}

	/**
	 * Unlike every other method, this one takes a ready-built parameter map from the caller. Every
	 * field the endpoint needs, including the userId, time and sign values the other methods add
	 * themselves, must already be in reportUriParams.
	 */
	public void reportAppointment(Map<String, Object> reportUriParams,
			final XListeners.ReporteAppointmentLister reporteAppointmentLister) {
		// The caller's map is passed straight to WsCallerPost.call and is not read or changed in
		// this class.
		WsCallerPost.call("http://service.example:86/api/examine/complain_activity.json", reportUriParams,
				new IWSCallback() {
					@Override
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						// reporteAppointmentLister is called without a null check and receives
						// only the code and message, the same as the BaseListener operations.
						reporteAppointmentLister.callback(code, msg);
					}
				});
		
	}
	
}
