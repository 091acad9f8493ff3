/*
 * Fetches area and city data through LocalCall and reports it to a Handler, and passes
 * search-location reads and writes to CommonShared. queryAreaBusiList sends the node list in obj
 * with what 0, or what -1 with no payload. queryCityByName caches the returned string as temporary
 * location info for that city before signalling 0.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.LocalCall;
import com.misavan.jiebuy.bl.vo.CityInfoVo;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.List;
import java.util.Map;

public class LocalBill extends BaseBill {
	private LocalCall localCall = new LocalCall();
	private CommonShared commonShared = new CommonShared();

	public void queryAreaBusiList(Context context,String cityName,final Handler handler){
		Map<String,Object> param = initParam(context,true);
		param.put("cityName", cityName);
		localCall.queryAreaBusiList(param,new LocalCall.QueryAreaBusiListListListener() {
			
			@Override
			public void callback(int code, String msg, List<TreeNodeSimple> data) {
				// Success passes the node list as given, which may be null; failure sends only
				// what = -1 and drops msg.
				if(code==0){
						Message m=new Message();
						m.obj=data;
						m.what=0;
						handler.sendMessage(m);
				}else{
					Message m=new Message();
					m.what=-1;
					handler.sendMessage(m);
				}
			}
		});
	}

	/**
	 * 根据名称获取城市信息
	 */
	public  void queryCityByName(final Handler handler,final Context context,final String cityName){
		XListeners.QueryCityByNameListener queryCityByNameListener = new XListeners.QueryCityByNameListener() {
			@Override
			public void callback(int code, String msg, String data) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				// Empty data counts as failure even with code 0 and nothing is cached then; obj
				// holds msg in both cases.
				if (code == 0 && !StringUtils.isEmpty(data)) {
					commonShared.saveTempLocationInfo(context, cityName,data);
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		};
		localCall.queryCityByName(cityName, queryCityByNameListener);
	}
	
	public void saveSearchLocationInfo(Context context,String locationCiyName,long cityId,long businessId,long businessIdState){
		commonShared.saveSearchLocationInfo(context, locationCiyName, cityId, businessId, businessIdState);
	}
	
	public CityInfoVo getSearchLocationInfo(Context context){
		return commonShared.getSearchLocationInfo(context);
	}
}
