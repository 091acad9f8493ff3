/*
 * Holds the app-wide business logic behind the UI: finding the shop for the connected router, the
 * version and camera-download checks, location and city storage, and proxy ads. Most methods
 * delegate to CommonShared for persisted values. The asynchronous flows each install a one-shot
 * static listener and then start the request. The listener turns the result into a Handler message
 * and clears itself. Router lookup runs on a pool thread and chains through stored auth type, a
 * network router query and node-id resolution before calling ShopBill.getShop.
 */
package com.misavan.xjwifi.bll;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.auth.vo.AuthNetVo;
import com.misavan.xjwifi.call.CommonCall;
import com.misavan.xjwifi.call.NetCall;
import com.misavan.xjwifi.dao.CommonDao;
import com.misavan.xjwifi.file.CommonShared;
import com.misavan.xjwifi.lister.CommonLister;
import com.misavan.xjwifi.lister.InitLister;
import com.misavan.xjwifi.net.http.ThreadPoolUtils;
import com.misavan.xjwifi.service.download.DownLoadService;
import com.misavan.xjwifi.ui.common.dialog.CustomAlertDialog;
import com.misavan.xjwifi.ui.common.dialog.CustomAlertTxtDialog;
import com.misavan.xjwifi.ui.common.imagedown.ImgLoader;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.util.MD5;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.xjwifi.vo.AdPicVO;
import com.misavan.xjwifi.vo.LocationInfo;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.UserInfo;
import com.misavan.xjwifi.vo.nearby.City;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonBill extends BaseBill {

	private NetCall netBll;
	private CommonCall commonCall;
	private CacheManager cacheManager;
	private CommonDao commonDao;
	private CommonShared commonShared;
	private ShopBill shopBill;

	public CommonBill(Context context) {
		cacheManager = new CacheManager(context);
		netBll = new NetCall();
		commonCall = new CommonCall();
		commonShared = new CommonShared();
		shopBill = new ShopBill();
		commonDao = new CommonDao();
	}

	/**
	 * This constructor sets neither netBll nor commonDao, so methods that use them (queryRouter,
	 * the private getXJRouteNodeId, addProxyAd, downProxyAd, getProxyAd) need an instance built
	 * with the Context constructor.
	 */
	public CommonBill() {
		cacheManager = new CacheManager();
		commonCall = new CommonCall();
		commonShared = new CommonShared();
		shopBill = new ShopBill();
	}

	/**
	 * Acts only when isX9 holds and an SSID and a cached user exist. A shop already known for the
	 * SSID just notifies pageChangeLister with 0. Otherwise the lookup moves to a pool thread.
	 */
	public void getXJRouteNodeId(final Context context) {
		if (isX9(context)) {
			final String ssid = getSSID(context);
			if (ssid != null) {
				final UserInfo userInfo = cacheManager.getUserInfo(context);
				if (userInfo != null) {
					ShopInfo shopInfo = shopBill.getShopInfo(context, ssid);
					if (shopInfo != null) {
						if (SystemParams.getInstance().pageChangeLister != null) {
							SystemParams.getInstance().pageChangeLister
									.onChange(0);
						}
					} else {
						ThreadPoolUtils.submit(new Runnable() {

							@Override
							public void run() {
								// Dispatches on the auth type stored for this SSID. Type 1
								// resolves a node id, type 2 keys the shop by the SSID itself, and
								// types 3 to 5 use the stored mid, skipped when absent. Any other
								// value, including no stored type, falls through to a network
								// router query.
								int type = commonShared
										.getRouterFromAuthType(context, ssid);
								UserInfo userInfo = cacheManager.getUserInfo(context);
								if (type == 1) {
									getXJRouteNodeId(context, ssid);
								} else if (type == 2) {
									shopBill.getShop(context,
											ssid, userInfo.getLoginId(), userInfo.getSessionId(), CimUtils
													.getLocalIpAddress(context));
								} else if (type == 3 || type == 4 || type ==5) {
									String mid = commonShared
											.getRouterFromAuthMid(context, ssid);
									if (mid != null) {
										shopBill.getShop(context,
												mid, userInfo.getLoginId(), userInfo.getSessionId(), CimUtils
														.getLocalIpAddress(context));
									}
								} else {
									queryRouter(context, ssid);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Runs on the pool thread started above. It saves the router's auth type, mid and auth URL
	 * under the SSID before dispatching, so the next lookup takes the stored-type path instead of
	 * querying again. A null result does nothing.
	 */
	private void queryRouter(final Context context, final String ssid) {

		AuthNetVo authNetVo = netBll.queryRouter(ssid,
				commonShared.getCmccUId(context));
		if (authNetVo != null) {
			int authType = authNetVo.getAuthType();
			String mid = authNetVo.getMid();
			String authUrl = authNetVo.getAuthUrl();
			commonShared.saveRouter(context, ssid, authType, mid, authUrl);
			UserInfo userInfo = cacheManager.getUserInfo(context);

			// Unlike the stored-type dispatch, type 0 here also resolves a node id. Types 2 to 5
			// save their key (the SSID or mid) as the node id before fetching the shop.
			if (authType == 1 || authType == 0) {
				getXJRouteNodeId(context, ssid);
			} else if (authType == 2) {
				commonShared.saveNodeIdToXml(context, ssid, ssid);
				shopBill.getShop(context, ssid, userInfo.getLoginId(), userInfo.getSessionId(), CimUtils
						.getLocalIpAddress(context));

			} else if (authType == 3 || authType == 4 || authType == 5) {
				commonShared.saveNodeIdToXml(context, ssid, mid);
				shopBill.getShop(context, mid, userInfo.getLoginId(), userInfo
						.getSessionId(), CimUtils.getLocalIpAddress(context));

			}
		}
	}

	public String getNodeIdFromXml(Context context, String ssid) {
		String nodeID = commonShared.getNodeIdFromXml(context, ssid);
		return nodeID;
	}

	/**
	 * A node id cached for the SSID is reused as is. Only on a miss is it fetched, from netBll
	 * when the local IP starts with 172.16. and from commonCall otherwise.
	 */
	private void getXJRouteNodeId(final Context context, String ssid) {

		String nodeID = commonShared.getNodeIdFromXml(context, ssid);
		UserInfo userInfo = cacheManager.getUserInfo(context);
		if (nodeID == null) {
			String ip = CimUtils.getLocalIpAddress(context);
			if (ip != null && ip.startsWith("172.16.")) {
				nodeID = netBll.initRouteEnd2();
			} else {
				nodeID = commonCall.getXJRouteNodeId();
			}
		}

		// A null or empty id is neither cached nor used, so the next call tries the fetch again.
		if (nodeID != null && nodeID.length() != 0) {
			commonShared.saveNodeIdToXml(context, ssid, nodeID);
			shopBill.getShop(context, nodeID, userInfo.getLoginId(), userInfo
					.getSessionId(), CimUtils.getLocalIpAddress(context));
		}
	}

	public void getVersion(final Handler handler, final Context context) {
		// The listener must be in place before the request on the last line, so the result has
		// somewhere to go. A second call made before the result arrives replaces the first
		// handler.
		InitLister.getVersion = new InitLister.GetVersion() {

			@Override
			public void result(int code, String msg, boolean update,
					String version, String softDownloadUrl, String updateTxt) {
				Message message = new Message();
				// Code -99 skips persisting and sends 10002 with msg. Otherwise each non-blank
				// field is saved (blank ones leave the old stored value), then 10001 goes out if
				// an update exists, or 10002 with msg if not.
				if (code == -99) {
					message.obj = msg;
					message.what = 10002;
					handler.sendMessage(message);
				} else {
					if (version != null && !"".equals(version.trim())) {
						commonShared.saveVersion(context, version);
					}

					if (softDownloadUrl != null
							&& !"".equals(softDownloadUrl.trim())) {
						commonShared
								.saveSoftDownloadUrl(context, softDownloadUrl);
					}

					if (updateTxt != null && !"".equals(updateTxt.trim())) {
						commonShared.saveUpdateTxt(context, updateTxt);
					}

					if (update) {
						handler
								.sendEmptyMessage(10001);
					} else {
						message.obj = msg;
						message.what = 10002;
						handler.sendMessage(message);
					}
				}
				InitLister.getVersion = null;
			}

		};
		commonCall.getVersion(context);
	}

	/**
	 * Builds the update prompt from the text saved by getVersion. The two buttons are told apart
	 * by their view ids. Accepting starts DownLoadService with the saved download URL as apkUrl.
	 */
	public void showUpData(final Context context) {
		final CustomAlertTxtDialog ad = new CustomAlertTxtDialog(context);
		ad.setTitle(context.getString(R.string.system_hint));
		ad.setMessage(commonShared.getUpdateTxt(context));
		ad.setNegativeButton(R.id.cancel_butt, context
				.getString(R.string.not_upload), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		}, 0);
		ad.setNegativeButton(R.id.submit_butt, context
				.getString(R.string.now_upload), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				final Intent i = new Intent(context, DownLoadService.class);
				i
						.putExtra("apkUrl",
								commonShared.getSoftDownloadUrl(context));
				context.startService(i);
			}
		}, 0);

	}

	public void getX9Camera(final Handler handler, final Context context) {
		CommonLister.getX9Camera = new CommonLister.GetX9Camera() {

			@Override
			public void result(int code, String msg, String softDownloadUrl) {
				// The result code is not checked. A non-blank URL is saved and gives 10005, and
				// anything else gives 10006 carrying msg.
				Message message = new Message();
				if (softDownloadUrl != null
						&& !"".equals(softDownloadUrl.trim())) {
					commonShared.saveX9CameraDownloadUrl(context,
							softDownloadUrl);
					message.what = 10005;
				} else {
					message.obj = msg;
					message.what = 10006;
				}
				handler.sendMessage(message);
				CommonLister.getX9Camera = null;
			}

		};
		commonCall.getX9Camera(context);
	}

	public void showX9Camera(final Context context) {
		final CustomAlertDialog ad = new CustomAlertDialog(context);
		ad.setTitle(context.getString(R.string.system_hint));
		ad.setMessage(context.getString(R.string.check_x9camera));
		ad.setNegativeButton(R.id.submit_butt, context
				.getString(R.string.now_download), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				final Intent i = new Intent(context, DownLoadService.class);
				// The extra type 1 is set only here, not in showUpData.
				i.putExtra("type", 1);
				i.putExtra("apkUrl",
						commonShared.getX9CameraDownloadUrl(context));
				context.startService(i);
			}
		}, 0);
		ad.setNegativeButton(R.id.cancel_butt, context
				.getString(R.string.not_download), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		}, 0);

	}

	public WifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}

	public void clearSharedPreferences(Context context) {
		// City time and city list survive unless getIsFirsInto is true. Every other removal below
		// runs unconditionally.
		if (getIsFirsInto(context)) {
			commonShared.removeCityTime(context);
			commonShared.removeCityXml(context);
		}
		commonShared.removeIsCityXmlLoad(context);
		commonShared.removeNodeIdFromXml(context);
		commonShared.removeNodeIdFromType(context);
		commonShared.removeClickNodeIdFromXml(context);
		commonShared.removeActivityBase(context);
		shopBill.removeShopInfo(context);
	}

	public void removeNodeIdFromXml(Context context) {
		commonShared.removeNodeIdFromXml(context);
	}

	/**
	 * Starts from the stored location and overlays the network location saved for the current SSID
	 * field by field. City and district are copied only when the city is non-empty, the
	 * coordinates only when both are non-zero, and desc only when non-empty. The stored object is
	 * dereferenced whenever a network location exists, so it must not be null then.
	 */
	public LocationInfo getLocationInfo(Context context) {
		LocationInfo rlocationInfo = commonShared.getLocationInfo(context);
		LocationInfo locationInfo = getNetLocationInfo(context);
		if (locationInfo != null) {
			if (locationInfo.getCity() != null
					&& locationInfo.getCity().length() != 0) {
				rlocationInfo.setCity(locationInfo.getCity());
				rlocationInfo.setDistrict(locationInfo.getDistrict());
			}
			if (locationInfo.getLatitude() != 0
					&& locationInfo.getLongitude() != 0) {
				rlocationInfo.setLatitude(locationInfo.getLatitude());
				rlocationInfo.setLongitude(locationInfo.getLongitude());
			}
			if (locationInfo.getDesc() != null
					&& locationInfo.getDesc().length() != 0) {
				rlocationInfo.setDesc(locationInfo.getDesc());
			}
		}

		return rlocationInfo;
	}

	/**
	 * Stored per SSID and only when isX9 holds. Otherwise the location is dropped.
	 */
	public void saveNetLocationInfo(Context context, LocationInfo locationInfo) {
		if (isX9(context)) {
			commonShared.saveNetLocationInfo(context, getSSID(context),
					locationInfo);
		}
	}

	public LocationInfo getNetLocationInfo(Context context) {
		if (isX9(context)) {
			return commonShared.getNetLocationInfo(context, getSSID(context));
		}
		return null;

	}

	public void saveLocationInfo(Context context, double longitude,
			double latitude, String desc, String cityCode) {
		// Coordinates are stored as decimal strings, e.g. 116.4 becomes "116.4".
		commonShared.saveLocationInfo(context, String.valueOf(longitude),
				String.valueOf(latitude), desc, cityCode);
	}

	public void saveCity(Context context, String city, String district) {
		commonShared.saveCity(context, city, district);
	}

	public void updateCity(final Handler handler, final Context context,
			int type, final String city, final String district) {
		final CustomAlertDialog ad = new CustomAlertDialog(context);
		ad.setTitle(context.getString(R.string.system_hint));
		// Type 1 names the district in the prompt, and any other type names the city. Accepting
		// saves both values either way and sends 10004 only when a handler was given.
		if (type == 1) {
			ad.setMessage("系统定位你现在" + district + "，是否切换到" + district);
		} else {
			ad.setMessage("系统定位你现在" + city + "，是否切换到" + city);
		}

		ad.setNegativeButton(R.id.submit_butt, context
				.getString(R.string.check_new_city_yes), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				commonShared.saveCity(context, city, district);
				if (handler != null) {
					handler.sendEmptyMessage(10004);
				}
			}
		}, 0);

		ad.setNegativeButton(R.id.cancel_butt, context
				.getString(R.string.check_new_city_no), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();

			}
		}, 0);
	}

	public long getServerTimeDec(Context context) {
		return commonShared.getServerTimeDec(context);
	}

	public void saveIsFirsInto(Context context) {
		commonShared.saveIsFirsInto(context);
	}

	public long getExitClickTime(Context context) {
		return commonShared.getExitClickTime(context);
	}

	public void saveExitClickTime(Context context, long exitClickTime) {
		commonShared.saveExitClickTime(context, exitClickTime);
	}

	public boolean getExitClickBanner(Context context) {
		return commonShared.getExitClickBanner(context);
	}

	public void saveExitClickBanner(Context context, boolean exitClickBanner) {
		commonShared.saveExitClickBanner(context, exitClickBanner);
	}

	public void removeActivityBase(Context context) {
		commonShared.removeActivityBase(context);
	}

	public boolean getIsFirsInto(Context context) {
		return commonShared.getIsFirsInto(context);
	}

	public void saveIsCityXmlLoad(Context context, boolean isOpen) {
		commonShared.saveIsCityXmlLoad(context, isOpen);
	}

	public boolean getIsCityXmlLoad(Context context) {
		return commonShared.getIsCityXmlLoad(context);
	}

	public void saveIsOpenMsgSound(Context context, boolean isOpen) {
		commonShared.saveIsOpenMsgSound(context, isOpen);
	}

	public boolean getIsOpenMsgSound(Context context) {
		return commonShared.getIsOpenMsgSound(context);
	}

	public void saveIsOpenMsgShake(Context context, boolean isOpen) {
		commonShared.saveIsOpenMsgShake(context, isOpen);
	}

	public boolean getIsOpenMsgShake(Context context) {
		return commonShared.getIsOpenMsgShake(context);
	}

	/*
	 * 保存点击的x9信息
	 */
	public void saveClickNodeIdToXml(Context context) {
		commonShared.saveClickNodeIdToXml(context, getSSID(context));
	}

	/*
	 * 获取点击的x9信息
	 */
	public String getClickNodeIdFromXml(Context context) {
		return commonShared.getClickNodeIdFromXml(context, getSSID(context));
	}

	/*
	 * 删除点击的x9信息
	 */
	public void removeClickNodeIdFromXml(Context context) {
		commonShared.removeClickNodeIdFromXml(context);
	}

	/**
	 * 获取代理广告
	 */
	public void addProxyAd(final Context context, final Handler handler,
			final String city, final String district) {

		CommonLister.getProxyAd = new CommonLister.GetProxyAd() {

			@Override
			public void result(int code, String msg, List<AdPicVO> adPicList) {
				// The cache key is the city text followed by the district, and a null part appends
				// as "null". Any code but -99 first deletes the old rows for that key. An empty or
				// null list therefore clears the cached ads without sending a message. A non-empty
				// list is inserted row by row and then sent as 10007 carrying the key.
				if (code != -99) {
					commonDao.deldPicUrl(context,
							new StringBuilder(String.valueOf(city)).append(district).toString());
					if (adPicList != null && adPicList.size() != 0) {
						AdPicVO adPicVO;
						for (int i = 0; i < adPicList.size(); i++) {
							adPicVO = adPicList.get(i);
							commonDao.addAdPicUrl(context, new StringBuilder(
									String.valueOf(city)).append(district).toString(), adPicVO);
						}
						Message message = new Message();
						message.what = 10007;
						message.obj = new StringBuilder(String.valueOf(city))
								.append(district).toString();
						handler.sendMessage(message);
					}
				}
				CommonLister.getProxyAd = null;
			}

		};
		commonCall.getProxyAd(city, district);
	}

	/**
	 * 获取城市列表
	 */
	public void getCityXml(final Context context, final String scityTime,
			final String ecityTime) {

		// Merges the downloaded cities into the stored set, so cities already equal by City's
		// equals stay once. It then records ecityTime as the new time and sets the load flag to
		// false. The request itself is made with scityTime. Code -99 or a null set changes
		// nothing.
		CommonLister.getCityXml = new CommonLister.GetCityXml() {

			@Override
			public void result(int code, String msg, Set<City> allCityList) {
				if (code != -99) {
					if (allCityList != null) {
						Set<City> list = commonShared.getCityXml(context);
						if (list == null) {
							list = new HashSet<City>();
						}
						list.addAll(allCityList);
						commonShared.saveCityXml(list);
						commonShared.saveCityTime(context, ecityTime);
						saveIsCityXmlLoad(context, false);
					}
				}
			}

		};
		commonCall.getCityXml(context, scityTime);
	}

	/**
	 * 获取城市列表
	 */
	public Set<City> getCityXml(Context context) {
		return commonShared.getCityXml(context);
	}

	/**
	 * 下载代理广告
	 */
	public void downProxyAd(Context context, String city) {
		// Queues a download of each stored image URL into the ad cache path. getProxyAd later
		// reads these images from the same path.
		String filePath = PicUtils.getAdCachePath();
		List<AdPicVO> list = commonDao.selectdPicUrl(context, city);
		AdPicVO picUrl;
		for (int i = 0; i < list.size(); i++) {
			picUrl = list.get(i);
			ImgLoader.getInstance().loadImg(0, picUrl.getImage(), filePath,
					null);

		}
	}

	/**
	 * lowerBound is the smallest factor keeping the pixel count at or below maxNumOfPixels, and
	 * upperBound the largest keeping both sides at least minSideLength. -1 disables either limit.
	 * For example, 1600x1200 with a 384000 limit gives ceil(sqrt(1920000/384000)) = ceil(2.236) =
	 * 3, and upperBound is 128 because minSideLength is -1, so 3 is returned.
	 */
	public int computeInitialSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public int computeSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Factors up to 8 round up to a power of two (3 gives 4). Larger ones round up to a
		// multiple of 8 (10 gives (10+7)/8*8 = 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * 获取代理广告
	 */
	public List<AdPicVO> getProxyAd(Context context, String city) {
		String filePath = PicUtils.getAdCachePath();
		List<AdPicVO> list = commonDao.selectdPicUrl(context, city);
		AdPicVO adPicVO;
		Bitmap bitmap;
		List<AdPicVO> bitmaps = new ArrayList<AdPicVO>();
		for (int i = 0; i < list.size(); i++) {
			adPicVO = list.get(i);
			// Each file is looked for under the cache path, named as the MD5 of its image URL plus
			// .data.
			String fileName = MD5.toMD5(adPicVO.getImage());
			bitmap = null;
			try {
				String imageFile = new StringBuilder(String.valueOf(filePath)).append(fileName)
						.append(".data").toString();

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the dimensions. The sample size is chosen from them
				// so that the real decode stays near 384000 pixels; 1600x1200 decodes at 1/4, i.e.
				// 400x300.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageFile, opts);

				opts.inSampleSize = computeSampleSize(opts, -1,
						384000);

				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imageFile, opts);

				adPicVO.setBitmap(bitmap);
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
				System.gc();
			}
			// Rows whose file is missing or undecodable also come back null here and are left out,
			// so the result can be shorter than the stored list.
			if (bitmap != null) {
				bitmaps.add(adPicVO);
			}
		}
		return bitmaps;
	}

	/**
	 * 获取代理广告最后查看的下标
	 */
	public int getProxyAdIndex(Context context, String name) {
		return commonShared.getProxyAdIndex(context, name);
	}

	/**
	 * 保存代理广告最后查看的下标
	 */
	public void saveProxyAdIndex(Context context, String name, int index) {
		commonShared.saveProxyAdIndex(context, name, index);
	}
}
