/*
 * Sends contact-related requests through ConnectCall and reports each outcome to the caller's
 * Handler as a Message. Every call except updatePoint sends the cached user's id, the current time
 * in milliseconds and a getSign signature for that same time, so a user must be cached first. List
 * results travel in the message bundle under "datalist" with PAGE_GET_LIST_YES; failures carry the
 * server message in obj. updatePoint sends its parameters and reports nothing back.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.ConnectCall;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectBill extends BaseBill {

	private ConnectCall connectCall = new ConnectCall() ;

	public void getNearbyUser(final Handler handler,final Context context,int pageNo,int pageSize,double x,double y,String age,int cons,int sexCode){
		XListeners.GetNearbyUserListener listener = new XListeners.GetNearbyUserListener() {

			@Override
			public void callback(int code, String msg, List<UserInfo> list) {
				// Only a null list counts as failure; the code is not checked, so a non-null list
				// is reported with PAGE_GET_LIST_YES whatever the code.
				Message message = new Message();
				if(list != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<?>) list);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				}else{
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		// The same st is sent as the timestamp and signed by getSign, so the signature matches the
		// time sent.
		long st = System.currentTimeMillis();
		connectCall.getNearbyUser(cacheManager.getUserInfo(context).getId(), st,
				getSign(context, st), pageNo, pageSize, x, y, age, cons,
				sexCode, listener);
	}
	public void getContactsUser(final Handler handler,final Context context,int pageNo,int pageSize,String userName,int queryType){
		XListeners.GetNearbyUserListener listener = new XListeners.GetNearbyUserListener() {

			@Override
			public void callback(int code, String msg, List<UserInfo> list) {
				Message message = new Message();
				if(list != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<?>) list);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				}else{
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		long st = System.currentTimeMillis();
		connectCall.getContactsUser(cacheManager.getUserInfo(context).getId(), st,
				getSign(context, st), pageNo, pageSize, userName, queryType, listener);
	}
	
	public void getContactsUserById(final Handler handler,final Context context,final long lookUserId) {
		// Fills in queryType 0 and coordinates -1.0, -1.0.
		getContactsUserById(handler, context, lookUserId, 0, -1.0, -1.0);
	}
	
	public void getContactsUserById(final Handler handler,final Context context,final long lookUserId,int queryType,double x,double y){
		// For this one fixed id nothing is requested and the handler gets no message.
		if(lookUserId!=282895745624584L){
			XListeners.GetNearbyUserByIdListener listener = new XListeners.GetNearbyUserByIdListener() {
				
				@Override
				public void callback(int code, String msg, UserInfo data) {
					Message message = new Message();
					// A found user is saved as friend info in the cache before the handler is told
					// with GET_USERINfO; failures use what = -1 and the server message.
					if(data != null){
						cacheManager.saveFriendInfo(context, data);
						message.obj = data;
						message.what = GET_USERINfO;
					}else{
						message.obj = msg;
						message.what = -1;
					}
					handler.sendMessage(message);
				}
			};
			long st = System.currentTimeMillis();
			connectCall.getContactsUserById(cacheManager.getUserInfo(context).getId(), st, getSign(context, st), lookUserId, queryType, x, y,listener);
		}
	}
	
	public void addcontacts(final Handler handler,final Context context,long contactsUserId){
		XListeners.BaseListener addcontactsListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				// Starts as failure (-1 with the server message) and switches to
				// RESULT_SUCCEED_OTHER only on code 0; obj keeps msg either way.
				message.what = -1;
				message.obj = msg;
				if(code == 0){
					message.what = RESULT_SUCCEED_OTHER;
				}
				handler.sendMessage(message);
			}
		};
		long st = System.currentTimeMillis();
		connectCall.addcontacts(cacheManager.getUserInfo(context).getId(), st, getSign(context, st), contactsUserId, addcontactsListener);
	}
public void removecontacts(final Handler handler,final Context context,long contactsUserId){
		
		XListeners.BaseListener removecontactsListener = new XListeners.BaseListener() {
			
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				// Same pattern as addcontacts, but success uses RESULT_SUCCEED_ANOTHER so one
				// handler can tell removal from adding.
				if(code == 0){
					message.what = RESULT_SUCCEED_ANOTHER;
				}
				handler.sendMessage(message);
				
			}
		};
		long st = System.currentTimeMillis();
		connectCall.removecontacts(cacheManager.getUserInfo(context).getId(), st, getSign(context, st), contactsUserId, removecontactsListener);
	}
	
	public void changeContactState(final Handler handler,final Context context,long contactsUserId,final int contactIsShield){
		
		XListeners.BaseListener updateContactStateListener = new XListeners.BaseListener() {
			
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				// On success what is 0 and arg1 echoes the requested contactIsShield, so the
				// handler learns the new state without another query.
				if(code==0){
					message.arg1 = contactIsShield;
					message.what = 0;
					
				}
				handler.sendMessage(message);
			}
		};
		long st = System.currentTimeMillis();
		connectCall.changeContactState(cacheManager.getUserInfo(context).getId(), st, getSign(context, st), contactsUserId, contactIsShield,updateContactStateListener);
	}

	 public void updatePoint(Context context,double x, double y, String cityName,String areaName,String hardEquiId){
		Map<String,Object> param = initParam(context,true);
		param.put("x", x);
		param.put("y", y);
		param.put("cityName", cityName);
		param.put("areaName", areaName);
		// hardEquiId is added only when non-empty; coordinates, city and area names are always
		// put, even if null.
		if (!StringUtils.isEmpty(hardEquiId)) {
			param.put("hardEquiId", hardEquiId);
		}
		// The empty listener discards the result.
		connectCall.updatePoint(param,
				new XListeners.BaseListener() {

					@Override
					public void callback(int code, String msg) {
					}
				});
	}
	
}
