/*
 * Receives WeChat SDK callbacks after a share. onCreate and onNewIntent pass the incoming Intent
 * to IWXAPI.handleIntent, which calls onResp. onResp shows a toast for denial, cancel or any other
 * code. On success it either requests coupons for the shop stored in ShopShared or uploads a share
 * record for the logged-in user, then finishes the activity. The coupon reply comes back through
 * handler, which shows it as a toast and asks UserBill for coupon counts.
 */
package com.misavan.xjwifi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.file.ShopShared;
import com.misavan.xjwifi.ui.weibo.ShareInfo;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.data.vo.UserInfo;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private CacheManager cacheManager;

	private ShopShared shopShared;

	private IWXAPI api;

	// 返回优惠券张数和会员天数
	private final static int GET_COUPON_MEMBER = 2000001;

	/**
	 * This is the message code that the sendCoupons listener posts, carrying the result text as
	 * msg.obj.
	 */
	private final static int SHARE_WX_LOTTERY = 30002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cacheManager = new CacheManager(getApplicationContext());
		shopShared = new ShopShared();
		// The API object must exist and be registered before handleIntent, because handleIntent is
		// what dispatches to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// 处理微信传入的Intent
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// -4 发送被拒绝
			result = "发送被拒绝";
			StringUtils.toast(this, result);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// -2 发送取消
			result = "发送取消";
			StringUtils.toast(this, result);
			break;
		case BaseResp.ErrCode.ERR_OK: // 0 发送成功
			int type = shopShared.getShareType(getApplicationContext());
			long shopId = shopShared.getShareShopId(getApplicationContext());
			// A shop id of -1 means no shop is stored. For any other id, coupons are requested and
			// the break skips the share upload.
			if (shopId != -1) {
				SystemParams.getInstance().sendCoupons(getApplicationContext(), shopId, type, new SystemParams.GetCouponsLister() {

					@Override
					public void result(String message) {
						handler.obtainMessage(SHARE_WX_LOTTERY, message).sendToTarget();
					}
				});
				break;
			}
			// The default is 5. Type 5 becomes WEIXIN_TYPE, type 6 becomes PYQ_TYPE, and any other
			// type, for example 7, is sent as 5.
			int wxType = 5;
			if (type == 5) {
				wxType = CimConsts.ShareType.WEIXIN_TYPE;
			} else if (type == 6) {
				wxType = CimConsts.ShareType.PYQ_TYPE;
			}
			doShareInfo(wxType);
			break;
		default:
			result = "发送返回";
			StringUtils.toast(this, result);
			break;
		}
		finish();
	}
	
	/**
	 * The user is stored as JSON under "user" in the "user_sessionId" preferences. A missing entry
	 * gives "", which Gson parses to null, so the method returns without uploading.
	 */
	private void doShareInfo(int type){
		SharedPreferences sharedPreferences = getSharedPreferences(
				"user_sessionId", Activity.MODE_PRIVATE);
		Gson gson = new Gson();
		UserInfo userInfo = gson.fromJson(
				sharedPreferences.getString("user", ""), UserInfo.class);
		if (userInfo == null) {
			return;
		}
		long userId = userInfo.getId();
		int shareType = type;
		ShareInfo shareInfo = new ShareInfo(this);
		shareInfo.uploadShareInfo(userId,shareType);
	}

	/**
	 * Created during field initialisation on the main thread, so it is bound to that thread's
	 * Looper. It may receive messages after finish(), which is why the toast uses the application
	 * context.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_COUPON_MEMBER:
			case -1:
				// Global flag: 1 when the user holds coupons (the main version counts no member days), otherwise 0.
				if (msg.what == GET_COUPON_MEMBER) {
					CimConsts.WXType.WX_SHARE = 1;
				} else {
					CimConsts.WXType.WX_SHARE = 0;
				}
				break;
			case SHARE_WX_LOTTERY:
				getNum();
				StringUtils.toast(getApplicationContext(), (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 得到会员、优惠券数量
	 */
	private void getNum() {
		// handler is passed in so that the count reply arrives in handleMessage.
		new UserBill().getCouponCount(handler, getApplicationContext(), 1, 0, 0);
	}

	/**
	 * setIntent makes getIntent return the new Intent. A reused instance still has to hand the new
	 * Intent to the SDK so that onResp runs again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

}
