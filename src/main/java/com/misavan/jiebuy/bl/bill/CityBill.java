/*
 * Wraps the asynchronous CityCall lookups, turning each callback into a Handler message: a city
 * detail search, the full city list, the areas under a parent id and the hot cities. Lists travel
 * in the message data under "datalist", and failures carry the server message as obj. A successful
 * detail lookup with a city code is also saved through CommonShared before the message is sent.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.CityCall;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 城市业务bill类
 * 
 */
public class CityBill extends BaseBill {

	CityCall cityCall = new CityCall();
	// 常规数据的存储
	private CommonShared commonShared = new CommonShared();

	public void getCityDetails(final Handler handler, final Context context,
			String cityKey) {
		// A null parentName is handed on to queryCityByName as is.
		getCityDetails(handler, context, cityKey, null);
	}

	public void getCityDetails(final Handler handler, final Context context,
			String cityKey, String parentName) {
		final XListeners.GetCityListener lister = new XListeners.GetCityListener() {

			@Override
			public void callback(int code, String msg, CityInfo cityInfo) {

				Message message = new Message();
				message.what = -1;
				message.obj = msg;

				// Success is judged by code alone, so obj can be a null cityInfo; such a result,
				// or one with an empty city code, is not saved but is still sent as
				// RESULT_SUCCEED_OTHER.
				if (code == 0) {
					message.obj = cityInfo;
					// 本地保存
					if (cityInfo != null
							&& !StringUtils.isEmpty(cityInfo.getCityCode())) {
						commonShared.saveCityInfo(context, cityInfo);
					}
					message.what = RESULT_SUCCEED_OTHER;
				} else {
					message.obj = msg;
					message.what = -1;
				}

				// With a null handler the lookup still saves the city locally and simply sends no
				// message.
				if (handler != null) {
					handler.sendMessage(message);
				}

			}

		};

		cityCall.queryCityByName(cityKey, parentName, lister);
	}

	public void getCityList(Handler handler, Context context) {

		final XListeners.GetCityListListener getCityInfo = new XListeners.GetCityListListener() {

			@Override
			public void callback(int code, String msg,
					List<CityInfo> cityInfoList) {
				Message message = new Message();
				if (cityInfoList != null) {
					Bundle data = new Bundle();
					data.putSerializable("datalist",
							(ArrayList<CityInfo>) cityInfoList);
					message.setData(data);
					// Success here is what 0, while getAreaList uses RESULT_SUCCEED_OTHER for the
					// same listener type. Handlers must check the code that belongs to the call
					// they made.
					message.what = 0;
				} else {
					message.obj = msg;
					message.what = -1;
				}
				handler.sendMessage(message);

			}
		};

		cityCall.getCityList(getCityInfo);

	}

	public void getAreaList(Handler handler, Context context, long parentId) {

		final XListeners.GetCityListListener getAreaInfo = new XListeners.GetCityListListener() {

			@Override
			public void callback(int code, String msg,
					List<CityInfo> cityInfoList) {
				Message message = new Message();
				if (cityInfoList != null) {
					Bundle data = new Bundle();
					data.putSerializable("datalist",
							(ArrayList<CityInfo>) cityInfoList);
					message.setData(data);
					message.what = RESULT_SUCCEED_OTHER;
				} else {
					message.obj = msg;
					message.what = -1;
				}
				handler.sendMessage(message);
			}
		};

		cityCall.getAreaList(getAreaInfo, parentId);

	}

	/**
	 * 获取热门城市
	 * 
	 * @param handler
	 * @param context
	 */
	public void getHotAreaList(Handler handler, Context context) {

		final XListeners.GetHotCityListener hotCityListener = new XListeners.GetHotCityListener() {

			@Override
			public void callback(
					int code,
					String msg,
					List<com.misavan.jiebuy.ui.activitys.location.CityInfo> hotCityList) {
				Message message = new Message();
				// Unlike the other list methods, success is decided by code rather than by a
				// non-null list, and the list is placed directly in obj, so handlers read it from
				// obj instead of from "datalist".
				if (code == 0) {
					message.what = 0;
					message.obj = hotCityList;
				} else {
					message.what = -1;
					message.obj = msg;
				}
				handler.sendMessage(message);
			}
		};

		cityCall.getHotCityList(hotCityListener);

	}

}
