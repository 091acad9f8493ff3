/*
 * Keeps shop data per SSID in shared storage and runs shop requests whose answers come back
 * through static ShopLister slots. Each request method first stores a callback in its slot and
 * then fires the ShopCall request. The callback posts a numbered Message to the caller's Handler
 * and clears the slot, so a second call made before the reply replaces the first call's callback.
 * getShop also stores the shop and, under isX9, its location, then notifies the page-change
 * listener.
 */
package com.misavan.xjwifi.bll;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.xjwifi.call.ShopCall;
import com.misavan.xjwifi.file.CommonShared;
import com.misavan.xjwifi.file.ShopShared;
import com.misavan.xjwifi.lister.ShopLister;
import com.misavan.xjwifi.vo.LocationInfo;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

public class ShopBill extends BaseBill {
	private ShopShared shopShared;
	private ShopCall shopCall;
	private CommonShared commonShared;

	public ShopBill() {
		shopShared = new ShopShared();
		shopCall = new ShopCall();
		commonShared = new CommonShared();
	}

	public void saveShopInfo(Context context, String ssid, ShopInfo shopInfo) {
		shopShared.saveShopInfo(context, ssid, shopInfo);
	}
	
	public ShopInfo getShopInfo(Context context, String ssid) {
		return shopShared.getShopInfo(context, ssid);
	}
	
	public void removeShopInfo(Context context) {
		shopShared.removeShopInfo(context);
	}
	
	public int getShareType(Context context) {
		return shopShared.getShareType(context);
	}
	
	public long getShareShopId(Context context) {
		return shopShared.getShareShopId(context);
	}

	public void getShop(final Context context, String authNodeId,
			String loginId, String sessionId, String ip) {
		// The SSID is read when the request starts, and the location below is stored under this
		// value, while the shop itself is saved under the SSID the server returns.
		final String ssid = getSSID(context);
		ShopLister.getShop = new ShopLister.GetShop() {

			@Override
			public void result(int state, String msg, ShopInfo shopInfo) {
				// State -99 skips all storing and the notification, and only the slot is cleared.
				if (state != -99) {
					if (shopInfo == null) {
						// A null shop becomes an empty ShopInfo, so the save and the location
						// checks below always have an object to read.
						shopInfo = new ShopInfo();
					}
					saveShopInfo(context, shopInfo.getSsid(), shopInfo);

					// Location is only kept under isX9. A zero latitude removes any stored
					// location for this SSID, and so does a zero longitude.
					if (isX9(context)) {
						if (shopInfo.getLatitude() != 0.0
								&& shopInfo.getLongitude() != 0.0 ) {
							LocationInfo locationInfo = new LocationInfo();
							locationInfo.setLatitude(shopInfo.getLatitude());
							locationInfo
									.setLongitude(shopInfo.getLongitude());
							locationInfo.setCity(shopInfo.getArea2());
							locationInfo.setDistrict(shopInfo.getArea3());
							locationInfo.setDesc(shopInfo.getShopAddr());
							commonShared.saveNetLocationInfo(context, ssid,
									locationInfo);
						}else {
							commonShared.removeNetLocationInfo(context, ssid);
						}
					}

					// The listener hears onChange(0) only after the shop and location are stored.
					if (SystemParams.getInstance().pageChangeLister != null) {
						SystemParams.getInstance().pageChangeLister
								.onChange(0);
					}
				}
				ShopLister.getShop = null;
			}
		};
		shopCall.getShop(ssid, authNodeId, loginId, sessionId, ip);
	}

	public void getOrderCount(final Handler handler, String sessionId) {
		ShopLister.getOrderCount = new ShopLister.GetOrderCount() {

			@Override
			public void result(int ongoing, int member, int coupon) {
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("ongoing", ongoing);
				bundle.putInt("member", member);
				bundle.putInt("coupon", coupon);
				message.setData(bundle);
				message.what = 30001;
				handler.sendMessage(message);
				// After the Handler message is sent, the same three counts also go to any outside
				// listener held in out_GetOrderCount.
				if (ShopLister.out_GetOrderCount != null) {
					ShopLister.out_GetOrderCount.result(ongoing, member, coupon);
				}
				ShopLister.getOrderCount = null;
			}
		};
		shopCall.getOrderCount(sessionId);
	}
	
	public void sendCoupons(final Handler handler, long shopId, int type, String sessionId) {
		ShopLister.sendCoupons = new ShopLister.SendCoupons() {
			
			@Override
			public void result(String msg) {
				Message message = new Message();
				// The coupon reply and the favorite reply each carry only the server message in
				// obj; 30002 marks coupons and 30003 marks favorites.
				message.what = 30002;
				message.obj = msg;
				handler.sendMessage(message);
				ShopLister.sendCoupons = null;
			}
		};
		shopCall.sendCoupons(shopId, type, sessionId);
	}
	
	public void addFavorites(final Handler handler, long shopId, String sessionId) {
		ShopLister.addFavorites = new ShopLister.AddFavorites() {
			
			@Override
			public void result(String msg) {
				Message message = new Message();
				message.what = 30003;
				message.obj = msg;
				handler.sendMessage(message);
				ShopLister.addFavorites = null;
			}
		};
		shopCall.AddFavorites(shopId, sessionId);
	}
}
