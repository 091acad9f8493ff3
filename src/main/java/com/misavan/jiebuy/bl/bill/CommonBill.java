/*
 * Business-layer facade that mostly forwards preference reads and writes to a CommonShared
 * instance, and sends network requests through CommonCall and NetCall whose results it caches.
 * WiFi merchant lookup runs as a chain: getQueryWifiShop checks the cache keyed by the current
 * SSID; on a miss it submits a background task. That task asks queryRouter for a record whose mid
 * then drives queryWifi, which fetches and caches the merchant data. Version checking saves
 * server-supplied fields and posts VERSION_YES or VERSION_NO to a Handler, and showUpData later
 * builds the update dialog from those saved fields. XListeners.pageChangeLister gets onChange(0)
 * when WiFi data is found in the cache or freshly saved.
 */
package com.misavan.jiebuy.bl.bill;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavan.jiebuy.bl.ImageLoadingAdapterListener;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.CommonCall;
import com.misavan.jiebuy.bl.call.NetCall;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.VersionInfo;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.dialog.UpDataDialog;
import com.misavan.jiebuy.ui.servers.DownLoadService;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.auth.vo.AuthNetVo;

import java.math.BigInteger;
import java.util.Map;

/**
 * Relies on BaseBill for initParam, getSSID, isX9, cacheManager and the VERSION_YES and VERSION_NO
 * codes used below.
 */
public class CommonBill extends BaseBill {

	private CommonShared commonShared = new CommonShared();
	private CommonCall commonCall = new CommonCall();
	//正在运行的
	private SharedPreferences runningShared;
	private NetCall netCall = new NetCall();
	
	
	
	/**
	 * Keys the first-entry flag by the given user id, apart from the no-argument overload.
	 */
	public boolean getIsFirsInto(Context context, String userid) {
		return commonShared.getIsFirsInto(context, userid);
	}

	/**
	 * Uses the fixed key "isFirsInto", the same key saveIsFirsInto writes, so these two form a
	 * pair separate from the per-user variant.
	 */
	public boolean getIsFirsInto(Context context) {
		return commonShared.getIsFirsInto(context, "isFirsInto");
	}

	public void saveIsFirsInto(Context context) {
		commonShared.saveIsFirsInto(context, "isFirsInto");
	}

	public void saveIsOpenMsgSound(Context context, boolean isOpen) {
		commonShared.saveIsOpenMsgSound(context, isOpen);
	}

	public boolean getIsOpenMsgSound(Context context) {
		return commonShared.getIsOpenMsgSound(context);
	}

	public void saveIsOpenSysMsgSound(Context context, boolean isOpen) {
		commonShared.saveIsOpenSysMsgSound(context, isOpen);
	}

	public boolean getIsOpenSysMsgSound(Context context) {
		return commonShared.getIsOpenSysMsgSound(context);
	}

	public void saveIsOpenMsgShake(Context context, boolean isOpen) {
		commonShared.saveIsOpenMsgShake(context, isOpen);
	}

	public boolean getIsOpenMsgShake(Context context) {
		return commonShared.getIsOpenMsgShake(context);
	}

	public boolean getIsFirsX9Team(Context context) {
		return commonShared.getIsFirsX9Team(context);
	}

	public void saveIsFirsX9Team(Context context) {
		commonShared.saveIsFirsX9Team(context);
	}
	/**
	 * 获取最前面运行程序的packageName
	 * @param context
	 * @return
	 */
	public String getRunningPackName(Context context){
		// Asks for just one running task, the foreground one, and returns the package of its base
		// activity, the first activity of that task rather than its top one.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		ComponentName cn = info.baseActivity;
		String str = cn.getPackageName();
		return str;
	}
	
	/**
	 * 保存是否在后台运行的状态
	 * @param context
	 * @param isRunning
	 */
	public void isBackstageRunning(Context context,boolean isRunning){
		// Writes key "running" into the private "Backstage_Running" preferences; commit() writes
		// synchronously and its boolean result is ignored.
		runningShared = context.getSharedPreferences("Backstage_Running", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = runningShared.edit();
		edit.putBoolean("running", isRunning);
		edit.commit();
	}
	/**
	 ********************************************************************************************
	 * 缓存定位信息入口
	 ********************************************************************************************
	 *
	 */
	public LocationInfo getLocationInfo(Context context){
		return commonShared.getLocationInfo(context);
	}
	public void saveLocationInfo(Context context,double x,double y,String address,String cityName){
		// Coordinates are stored as text from String.valueOf, e.g. 116.4 is saved as "116.4".
		commonShared.saveLocationInfo(context, String.valueOf(x),String.valueOf(y),address,cityName);				
	}

	public void saveCity(Context context,String province,String city){
		commonShared.saveCity(context,province,city);				
	}
	
	public void saveAddress(Context context,String address){
		commonShared.saveAddress(context,address);
	}
	public long getServerTimeDec(Context context){
		return commonShared.getServerTimeDec(context);
	}
	
	public void removeSearchLocationInfo(Context context) {
		commonShared.removeSearchLocationInfo(context);
	}
	public long getCityId(Context context,String cityName){
		return commonShared.getCityId(context, cityName);
	}
	public String getCityCode(Context context,String cityName){
		return commonShared.getCityCode(context, cityName);
	}
	/**
	 * 根据hardEquiId查询Wifi所属商户
	 */
	public void queryWifi(final Context context,String hardEquiId){
		final String ssid = getSSID(context);
		XListeners.QueryWifiListener queryWifiListener = new XListeners.QueryWifiListener() {
			@Override
			public void callback(int code, String msg, QueryWifi data) {
				// A null payload is replaced by an empty QueryWifi, so a success is always cached.
				// The cache key is the ssid read before the call, not the ssid carried in the
				// response.
				if(code==0){
					if(data==null){
						data=new QueryWifi();
					}
					commonShared.saveQueryWifi(context, ssid, data);
					if(XListeners.pageChangeLister!=null){
						XListeners.pageChangeLister.onChange(0);
					}
				}
			}
		};
		// initParam(context, true) supplies the common parameters; a non-zero code in the reply
		// leaves the cache untouched and sends no page change.
		commonCall.queryWifi(initParam(context,true), ssid, hardEquiId, queryWifiListener);
	}
	public void getQueryWifiShop(final Context context) {
		// Does nothing unless isX9 is true, an SSID is known and a user is cached.
		if (isX9(context)) {
			final String ssid = getSSID(context);
			if (ssid != null) {
				final UserInfo userinfo = cacheManager.getUserInfo(context);
				if (userinfo != null) {
					QueryWifi queryWifiEd = commonShared.getQueryWifi(context, ssid);
					// A cache hit only notifies the page listener; a miss moves the lookup to the
					// thread pool because getQueryWifiCall gets its router result directly from
					// netCall rather than by callback.
					if (queryWifiEd != null) {
						if(XListeners.pageChangeLister!=null){
							XListeners.pageChangeLister.onChange(0);
						}
					}else{
						ThreadPoolUtils.submit(new Runnable() {
							@Override
							public void run() {
								getQueryWifiCall(context, ssid);
							}
						});
					}
				}
			}
		}
	}
	public QueryWifi getQueryWifi(Context context){
		return commonShared.getQueryWifi(context, getSSID(context));
	}
	/**
	 * Runs on a pool thread. When queryRouter finds a record, its mid is used both as the
	 * hardEquiId for queryWifi and as the node id saved for this SSID; a null result ends the
	 * chain with nothing cached.
	 */
	private void getQueryWifiCall(Context context,final String ssId){
		UserInfo userinfo = cacheManager.getUserInfo(context);
		AuthNetVo vo = netCall.queryRouter(context, true, ssId, userinfo.getLoginId());
		if (vo != null) {
			queryWifi(context, vo.getMid());
			commonShared.saveNodeIdToXml(context,ssId,vo.getMid());
		}
	}
	public String getNodeIdFromXml(Context context, final String ssId){
		return commonShared.getNodeIdFromXml(context, ssId);
	}
	
	
	/**
	 * 清空QueryWifi、搜索位置和点击节点的缓存信息
	 */
	public void clearSharedPreferences(Context context){
		// Clears the WiFi merchant cache, the search location and the clicked node id in one call.
		commonShared.removeQueryWifi(context);
		commonShared.removeSearchLocationInfo(context);
		commonShared.removeClickNodeIdFromXml(context);
	}
	public void saveClickNodeIdToXml(Context context){
		// The clicked node id is keyed by the current SSID, so saving and reading on different
		// networks touch different entries.
		commonShared.saveClickNodeIdToXml(context, getSSID(context));
	}
	public String getClickNodeIdFromXml(Context context){
		return commonShared.getClickNodeIdFromXml(context, getSSID(context));
	}
	
	/**
	 ********************************************************************************************
	 * 代理广告
	 ********************************************************************************************
	 *
	 */
	public void getProxyAd(final Context context,final String cityCode){
		XListeners.GetProxyAd loginListener = new XListeners.GetProxyAd() {
			
			@Override
			public void callback(int code, String msg, long phoId) {
				// Non-zero codes change nothing. A phoId above 0 is cached for this city code and
				// its image is prefetched with an empty listener whose results are ignored; zero
				// or negative removes the stored ad.
				if(code == 0){
					if(phoId > 0){
						commonShared.saveProxyAd(context, cityCode, phoId);
						ImageUtils.displayImage(ImageUtils.getImgUrl(phoId), new ImageLoadingAdapterListener() {
						});
					}else{
						commonShared.removeProxyAd(context);
					}
				}
			}
		};
		commonCall.getProxyAd(initParam(context,true), cityCode, loginListener);
	}
	public boolean isExistProxyAd(Context context,long phoId){
		// Checks ImageLoader's disk cache for the file behind this photo's URL; the context
		// argument is not used.
		return ImageLoader.getInstance().getDiskCache().get(ImageUtils.getImgUrl(phoId)).exists();
	}
	/**
	 * Returns 0 when the city name is empty or no city code is found for it, e.g. an empty city
	 * skips both lookups; otherwise returns the ad id saved for that code.
	 */
	public long getProxyAdLocal(Context context,String city){
		long phoId = 0;
		if(!StringUtils.isEmpty(city)){
			String cityCode = getCityCode(context, city);
			if(!StringUtils.isEmpty(cityCode)){
				phoId = commonShared.getProxyAd(context, cityCode);
			}
		}
		return phoId;
	}
	
	public boolean getExitClickBanner(Context context){
		return commonShared.getExitClickBanner(context);
	}
	public void saveExitClickBanner(Context context,boolean tag){
		commonShared.saveExitClickBanner(context, tag);
	}
	
	/**
	 ********************************************************************************************
	 * 检查版本更新
	 ********************************************************************************************
	 *
	 */
	public void getVersion(final Handler handler,final Context context) {
		XListeners.GetVersion versionUpdateListener = new XListeners.GetVersion() {
			@Override
			public void callback(int code, String msg, VersionInfo data) {
				// A non-zero code or a null body sends no message at all. Blank version, URL or
				// text fields are not saved, so earlier saved values stay in place.
				if (code == 0 && data!=null) {
					if(data.getVersion()!=null && !"".equals(data.getVersion().trim())){
						commonShared.saveVersion(context, data.getVersion());
					}
					if(data.getDownUrl()!=null && !"".equals(data.getDownUrl())){
						commonShared.saveSoftDownloadUrl(context, data.getDownUrl());
					}
					if(data.getContent()!=null && !"".equals(data.getContent().trim())){
						commonShared.saveUpdateTxt(context, data.getContent());
					}
					String version = CimUtils.getAppVersionName(context);
					// The update branch runs only when the server version differs from the
					// installed version name and is higher when compared part by part. The need-update flag
					// and the update type are saved only in this branch.
					if (data.getVersion()!=null && !data.getVersion().equals(version)&&compareVersion(data.getVersion(), version)>0) {
						commonShared.saveNeedUpdate(context, data.isNeedUpdate());
						commonShared.saveUpdateType(context, data.getUpdateType());
						handler.sendEmptyMessage(VERSION_YES);
					} else {
						handler.sendEmptyMessage(VERSION_NO);
					}
				}
			}
		};
		Map<String, Object> param = initParam(context,true);
		// The installed version name is sent as "version" along with the common parameters.
		param.put("version",CimUtils.getAppVersionName(context));
		commonCall.getVersion(param, versionUpdateListener);
	}
	
	/**
	 * Splits both versions on dots and pads the shorter one with "0". All-digit parts are compared
	 * as BigInteger, so long digit runs cannot overflow and leading zeros do not matter; any other
	 * part falls back to String.compareTo. The first non-zero result is returned. Example: "1.10"
	 * vs "1.9" gives 1 = 1, then 10 > 9, so the result is positive; "1.0" vs "1" pads to 0 = 0 and
	 * returns 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			if (p.matches("\\d+") && q.matches("\\d+")) {
				c = new BigInteger(p).compareTo(new BigInteger(q));
			} else {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Builds the dialog from the text, version and update type that getVersion saved. In both
	 * branches the install button starts DownLoadService with the saved download URL as "apkUrl".
	 */
	public void showUpData(final Context context,boolean isUserClick){
		final UpDataDialog ad =new UpDataDialog(context);
		ad.setMessage(commonShared.getUpdateTxt(context));		
		ad.setVersionNum(commonShared.getVersion(context));
		// 如果是强制更新
		if(commonShared.getUpdateType(context)==3 && !isUserClick){
			// Update type 3 without a user click hides the cancel button and sets null_view_dialog
			// to GONE, leaving install as the only choice.
			ad.setNegativeButtonHidden(R.id.updatecancel_btn_dialog);
			ad.setViewHidden(R.id.null_view_dialog,View.GONE);
			ad.setNegativeButton(R.id.updatesure_btn_dialog, context.getString(R.string.now_upload),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
							Intent it = new Intent(context,DownLoadService.class);
							it.putExtra("apkUrl", commonShared.getSoftDownloadUrl(context));
							context.startService(it);
						}
					},0);
		}else{
			ad.setNegativeButton(R.id.updatecancel_btn_dialog,
					context.getString(R.string.not_upload),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					},0);
			// The same view is made VISIBLE here, the opposite of the branch above, while both
			// cancel and install are offered.
			ad.setViewHidden(R.id.null_view_dialog,View.VISIBLE);
			ad.setNegativeButton(R.id.updatesure_btn_dialog,
					context.getString(R.string.now_upload),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ad.dismiss();
							Intent it = new Intent(context,DownLoadService.class);
							it.putExtra("apkUrl", commonShared.getSoftDownloadUrl(context));
							context.startService(it);
						}
					},0);
		}
		
	}
}
