/*
 * Wraps the address requests of AddressCall for the signed-in user. Each public method builds a
 * listener, reads the clock once and signs that time with getSign from BaseBill. It then passes
 * the user id, time, sign and request fields to the matching AddressCall method. The listener
 * turns the returned code and message into an android.os.Message sent to the caller's Handler.
 * Plain operations report 0 or RESULT_SUCCEED_OTHER on code 0, and -1 with the server message
 * otherwise. The list request reports PAGE_GET_LIST_YES with a bundled list, or PAGE_GET_LIST_NO
 * with the message.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.AddressCall;
import com.misavan.jiebuy.bl.vo.AddressInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressBill extends BaseBill {

	/**
	 * Created once in the constructor and reused by every request made through this instance.
	 */
	AddressCall mAddrCall;

	public AddressBill() {
		super();
		mAddrCall = new AddressCall();
	}

	/**
	 * 添加地址
	 * 
	 * @param handler
	 * @param context
	 * @param cityabCode
	 * @param addrStreet
	 *            街道
	 * @param addrPostcode
	 *            邮编
	 * @param addrConsignee
	 *            收货人
	 * @param addrAreaCode
	 *            区号
	 * @param addrTelephone
	 *            电话号码
	 * @param addrExtension
	 *            电话号码分机号
	 * @param addrMobile
	 *            手机号码
	 */
	public void addAddress(final Handler handler, Context context,
			String cityabCode, String addrStreet, String addrPostcode,
			String addrConsignee, String addrAreaCode, String addrTelephone,
			String addrExtension, String addrMobile) {
		// Code 0 becomes what 0 with obj left as the server message; any other code gives what -1
		// and the message, so callers must tell success by what, not by obj.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = 0;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				// With a null handler the request is still sent, but its outcome is dropped.
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		// The same timestamp goes into getSign and into the call, so the sign is computed over the
		// exact time sent with it; reading the clock twice could make them differ.
		long time = System.currentTimeMillis();
		mAddrCall.addAddress(cacheManager.getUserInfo(context).getId(), time,
				getSign(context, time), cityabCode, addrStreet, addrPostcode,
				addrConsignee, addrAreaCode, addrTelephone, addrExtension,
				addrMobile, baseListener);
	}
	
	public void addDefaultAddress(final Handler handler, Context context, long addrId){
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = 0;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		// Only the address id is sent with the signed user fields; on success the handler receives
		// what 0.
		mAddrCall.addDefaultAddress(cacheManager.getUserInfo(context).getId(), time,
				getSign(context, time), addrId, baseListener);
	}

	/**
	 * Success is reported as RESULT_SUCCEED_OTHER instead of the 0 used by addAddress and
	 * addDefaultAddress.
	 */
	public void deleteAddress(final Handler handler, Context context, long addressId) {
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = RESULT_SUCCEED_OTHER;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		mAddrCall.deleteAddress(cacheManager.getUserInfo(context).getId(), time,
				getSign(context, time), addressId,baseListener);
	}
	
	/**
	 * 获取地址列表
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 */
	public void getAddrList(final Handler handler, Context context, int startRecord, int pageSize) {
		XListeners.GetAddrListListener getAddrInfo = new XListeners.GetAddrListListener() {
			@Override
			public void callback(int code, String msg, List<AddressInfo> datalist) {
				Message message = new Message();
				// Success is judged by datalist being non-null, not by code, so an empty list
				// still counts as PAGE_GET_LIST_YES. The list is cast to ArrayList to fit the
				// Bundle, so the call layer must deliver an ArrayList or the cast throws
				// ClassCastException.
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				// handler is dereferenced directly here, so callers of getAddrList must pass a
				// non-null one.
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		mAddrCall.getAddrList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize, getAddrInfo);
	}
	
	/**
	 * 更新地址
	 * @param handler
	 * @param context
	 * @param addressId
	 * @param cityabCode
	 * @param addrStreet
	 * @param addrPostcode
	 * @param addrConsignee
	 * @param addrAreaCode
	 * @param addrTelephone
	 * @param addrExtension
	 * @param addrMobile
	 */
	public void updateAddress(final Handler handler, Context context, long addressId,
			String cityabCode, String addrStreet, String addrPostcode,
			String addrConsignee, String addrAreaCode, String addrTelephone,
			String addrExtension, String addrMobile) {
		
		// Same mapping as deleteAddress: code 0 becomes RESULT_SUCCEED_OTHER, anything else -1
		// with the server message.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = RESULT_SUCCEED_OTHER;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		
		long time = System.currentTimeMillis();
		// The address id goes before the address fields, and the fields keep the same positional
		// order as in addAddress; several are Strings, so a swap would compile and silently send
		// wrong data.
		mAddrCall.updateAddr(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), addressId, cityabCode, addrStreet, addrPostcode, addrConsignee, addrAreaCode, addrTelephone, addrExtension, addrMobile, baseListener);
		
	}


	
}
