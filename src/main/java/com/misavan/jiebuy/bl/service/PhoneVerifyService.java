package com.misavan.jiebuy.bl.service;

import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.BaseBill;
import com.misavan.jiebuy.bl.call.UserCall;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;

import java.util.Map;

/**
 * 更换绑定手机：先用短信验证原手机，再验证并绑定新手机。
 * Each result reaches the handler as a Message: RESULT_SUCCEED_OTHER (2000001) when a code was
 * sent, RESULT_SUCCEED_ANOTHER (2000003) when a code was verified or the new phone is bound,
 * RESULT_FAILURE (-1) otherwise, with the server's message in obj.
 */
public class PhoneVerifyService extends BaseBill {

	private UserCall userCall = new UserCall();

	/**
	 * 向原手机发送验证码（手机号须已注册）
	 */
	public void sendOldPhoneCode(Handler handler, String phone) {
		userCall.findpassSms(phone, toHandler(handler, RESULT_SUCCEED_OTHER));
	}

	/**
	 * 验证原手机验证码
	 */
	public void verifyOldPhone(Handler handler, String phone, String code) {
		userCall.findpassValidate(phone, code, toHandler(handler, RESULT_SUCCEED_ANOTHER));
	}

	/**
	 * 向新手机发送验证码（手机号不能已被注册）
	 */
	public void sendNewPhoneCode(Handler handler, String phone) {
		userCall.registSms(phone, toHandler(handler, RESULT_SUCCEED_OTHER));
	}

	/**
	 * 验证新手机验证码并绑定到当前用户
	 */
	public void bindNewPhone(Handler handler, String phone, String code) {
		final XListeners.BaseListener listener = toHandler(handler, RESULT_SUCCEED_ANOTHER);
		if (cacheManager.getUserInfo() == null) {
			listener.callback(RESULT_FAILURE, "请先登录");
			return;
		}
		// The signed parameters come from the cached user, so no context is needed here.
		Map<String, Object> param = initParam(null, true);
		param.put("phone", phone);
		param.put("code", code);
		WsCallerPost.call("http://auth.service.example:86/api/me/bind_phone.json", param, new IWSCallback() {

			@Override
			public void callback(WSReturn wsReturn) {
				if (wsReturn != null) {
					listener.callback(wsReturn.code, wsReturn.errMsg);
				} else {
					listener.callback(NETWORK_ERROR_CODE, NETWORK_ERROR_MSG);
				}
			}
		});
	}

	private XListeners.BaseListener toHandler(final Handler handler, final int succeedWhat) {
		return new XListeners.BaseListener() {

			@Override
			public void callback(int code, String errmsg) {
				Message msg = new Message();
				msg.what = code == 0 ? succeedWhat : RESULT_FAILURE;
				msg.obj = errmsg;
				handler.sendMessage(msg);
			}
		};
	}
}
