/*
 * Drives a web-view home page whose URL comes from the stored or located city and district, a city
 * picked elsewhere, an area picked in a popup, or stored Wi-Fi query data. Every path writes the
 * shared url field and hands it to loadShopURl, which ignores empty URLs and the URL already
 * loaded (tracked in oldUrl). buildListeners installs global callbacks in CommonLister and
 * XListeners, and onDestroy clears them. Network and page callbacks are turned into messages for
 * changeListerHandler, which calls initShop or re-queries Wi-Fi data. After a location fix, city
 * details arrive on the second handler and trigger an ad request.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.misavan.jiebuy.bl.CommonLister;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.CityBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.LocalBill;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragmentWebView;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.ui.activitys.home.fragment.shoplist.AreaPopupWindow;
import com.misavan.jiebuy.ui.activitys.location.ChooseCityActivity;
import com.misavan.jiebuy.ui.activitys.location.LocationTool;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchActivity;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.auth.NetManager;

public class HomeFragment extends BaseFragmentWebView {

	// 购物
	private TextView tv_waves;
	// 城市
	private TextView tv_city;
	// 搜索
	private EditText et_search;

	private CommonBill commonBill = new CommonBill();

	private LocalBill localBill = new LocalBill();

	private NetManager netManager = new NetManager();

	/**
	 * Last URL actually passed to loadUrl, used by loadShopURl to skip reloading the same page.
	 */
	private String oldUrl = INIT_NODATA_NULL;
	/**
	 * Starting at -1 lets the first real shop id open ShopFragmentActivity. After that, the same
	 * id seen again does not reopen it.
	 */
	private long oldShopId = -1;

	private CityBill mCityBill = new CityBill();

	// 区域缓存
	private CacheManager cacheManager;

	// 是否是点击城市重新更新地址
	private boolean isCityChange = false;
	// 选择城市弹框常用城市
	private AreaPopupWindow areaPopupWindow = new AreaPopupWindow();

	private String nowCity;
	
	// 定位
	private LocationTool locationTool;
	private String nowDistrict;
	
	@Override
	public int onMyCreateView() {
		return R.layout.main_home_lay;
	}

	@Override
	protected void init() {
		super.init();
		title = "首页";
		cacheManager = new CacheManager(getApplicationContext());
		initLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// locationTool is null if initLocation never ran.
		if (locationTool != null) {
			locationTool.stopLocation();
		}
		// These listener fields are static and would otherwise keep calling into this destroyed
		// fragment. Removing queued messages also stops pending handler work from touching
		// released views.
		XListeners.networkChangeLister = null;
		XListeners.pageChangeLister = null;
		CommonLister.cityChange = null;
		changeListerHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// 城市
		case R.id.tv_city:
			showAreaPopupWindowInit(getFragmentActivity());
			break;
		// 搜索
		case R.id.et_search:
			Intent searchIntent = new Intent();
			searchIntent.putExtra("type", "2");
			startActivity(ShopSearchActivity.class, searchIntent);
			break;
		// 购物
		case R.id.tv_waves:
			startActivity(WavesMainActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void buildConvertView(View convertView) {
		super.buildConvertView(convertView);
		tv_city = (TextView) convertView.findViewById(R.id.tv_city);
		tv_waves = (TextView) convertView.findViewById(R.id.tv_waves);
		et_search = (EditText) convertView.findViewById(R.id.et_search);
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();

		LocationInfo locationInfo = commonBill.getLocationInfo(getApplicationContext());
		if (locationInfo != null && !StringUtils.isEmpty(locationInfo.getCity())) {
			nowDistrict = locationInfo.getDistrict();
			tv_city.setText(nowDistrict);
			// nowCity has the 市 suffix stripped for the area popup, while the URL keeps the city
			// exactly as stored.
			nowCity = locationInfo.getCity().replace("市", "");
			url = "http://portal.example:86/app/index.html?cityName=" + locationInfo.getCity() + "&district=" + nowDistrict;
		} else {
			// With no stored city, a fixed default city and district are shown and loaded.
			tv_city.setText("渝中区");
			nowCity = "重庆";
			url = "http://portal.example:86/app/index.html?cityName=重庆&district=渝中区";
		}
		// initShop can replace url with Wi-Fi-derived data before it loads it.
		initShop();
	}

	/**
	 * The parameter shadows the url field, and callers pass that field.
	 */
	private void loadShopURl(final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		// A page-change message that leads to initShop with an unchanged url triggers no reload.
		if (url.equals(oldUrl)) {
			return;
		}
		loadUrl(url);
		oldUrl = url;
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
		tv_city.setOnClickListener(this);
		tv_waves.setOnClickListener(this);
		et_search.setOnClickListener(this);
		// 选择城市
		CommonLister.cityChange = new CommonLister.CityChange() {
			@Override
			public void cityInfo(com.misavan.jiebuy.ui.activitys.location.CityInfo cityInfo) {
				if (cityInfo != null && !StringUtils.isEmpty(cityInfo.getName())) {
					tv_city.setText(cityInfo.getName());
					nowCity =  cityInfo.getName();
					isCityChange = true;
					// A city picked this way loads by name only, with no district. It is saved
					// with all three codes set to 0.
					url = "http://portal.example:86/app/index.html?cityName=" + cityInfo.getName();
					localBill.saveSearchLocationInfo(getApplicationContext(), cityInfo.getName(), 0, 0, 0);
 
					// 加载
					loadShopURl(url);
				}
			}
		};

		// 连接上WiFi
		XListeners.networkChangeLister = new XListeners.NetWorkChangeLister() {
			@Override
			public void onChange(int state) {
				// Posting through changeListerHandler moves the work onto that handler's thread.
				// what 2 marks a network change and obj holds the state as a boxed int.
				Message mes = new Message();
				mes.what = 2;
				mes.obj =  state;
				changeListerHandler.sendMessage(mes);
			}
		};

		// 切换页面回来
		XListeners.pageChangeLister= new XListeners.PageChangeLister() {
			@Override
			public void onChange(int page) {
				// what 1 marks a page change, which leads to initShop.
				Message mes = new Message();
				mes.what = 1;
				mes.obj =  page;
				changeListerHandler.sendMessage(mes);
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// 不是重复的SSID 重新获取
		String ssid = commonBill.getClickNodeIdFromXml(getApplicationContext());
		// Wi-Fi shop data is re-queried when no clicked node id is saved or it differs from the
		// current SSID. initShop saves that id once it uses the query result.
		if (ssid == null || !ssid.equals(commonBill.getSSID(getApplicationContext()))) {
			commonBill.getQueryWifiShop(getApplicationContext());
		}
	}

	// 接收用
	@SuppressLint("HandlerLeak")
	private Handler changeListerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 切换过来
				initShop();
			} else if (msg.what == 2) {
				// 连接WiFi
				netManager.networkAuthentication(getFragmentActivity(), false);
				// State 1 calls pageChangeLister.onChange(0), which posts a what-1 message that
				// runs initShop. State 0 re-queries Wi-Fi shop data. Any other state only runs the
				// authentication call above.
				if (Integer.parseInt(msg.obj.toString()) == 1) {
					// 定位本地
					if (XListeners.pageChangeLister != null) {
						XListeners.pageChangeLister.onChange(0);
					}
				} else if (Integer.parseInt(msg.obj.toString()) == 0) {
					commonBill.getQueryWifiShop(getApplicationContext());
				}
			}
		}
	};

	// 用于显示当前主窗口要显示什么店铺
	private void initShop() {
		// Only when isX9 returns true is stored QueryWifi data consulted. Otherwise the current
		// url is loaded unchanged.
		if (commonBill.isX9(getApplicationContext())) {
			// 操作了
			QueryWifi queryWifi = commonBill.getQueryWifi(getApplicationContext());
			if (queryWifi != null) {
				// 保存当前已结点击的SSID;
				commonBill.saveClickNodeIdToXml(getApplicationContext());
				// Code types other than 1, 2 or 3 leave url untouched. Type 1 opens the shop
				// screen but still reloads the current url at the end.
				int type = queryWifi.getCodeType();
				/**
				 * 1为店铺2位城市CODE3为商圈
				 */
				if (type == 1) {
					// 如果是店铺直接显示
					startShopFragmentActivity(queryWifi.getShopId(), queryWifi.getName());
				} else if (type == 2) {
					// 城市
					String code = queryWifi.getName();
					// An empty name falls back to a default city label.
					if(StringUtils.isEmpty(code)){
						code = "重庆";
					}
					
					tv_city.setText(code);
					// 加载地址
					try {
						// A non-numeric code only skips saving the location. The URL below is
						// still built from the raw code string.
						long cityCode = Long.parseLong(queryWifi.getCode());
						localBill.saveSearchLocationInfo(getApplicationContext(), code, cityCode, 0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					url = "http://portal.example:86/app/index.html?cityCode=" + queryWifi.getCode();
				} else if (type == 3) {
					// 商圈
					String code = queryWifi.getName();
					if(StringUtils.isEmpty(code)){
						code = "重庆";
					}
					tv_city.setText(code);
					// 保存商圈地址
					try {
						long areaDistrict = Long.parseLong(queryWifi.getCode());
						localBill.saveSearchLocationInfo(getApplicationContext(), code, 0, 0, areaDistrict);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The business-area URL carries the raw code, even when parsing it for saving
					// failed.
					url = "http://portal.example:86/app/index.html?busiCode=" + queryWifi.getCode();
				}
			} 
		}
		// 加载
		loadShopURl(url);
	}

	// 启动ShopFragmentActivity
	public void startShopFragmentActivity(long shopId, String shopName) {
		// This skips reopening the shop screen when the same shop id repeats, for example on every
		// initShop after one Wi-Fi type-1 result.
		if (oldShopId != shopId) {
			ShopInfo shopInfo = new ShopInfo();
			shopInfo.setId(shopId);
			shopInfo.setShopName(shopName);
			Intent shopIntent = new Intent();
			shopIntent.putExtra("shopInfo", shopInfo);
			StartActivityUtils.startActivity(getFragmentActivity(), ShopFragmentActivity.class, shopIntent);
			oldShopId = shopId;
		}
	}

	/**
	 * 显示
	 * 
	 * @param context
	 */
	public void showAreaPopupWindowInit(final Context context) {
		// The popup is rebuilt if it does not exist yet, has no adapter, the city changed, or it
		// is currently showing. Otherwise the existing popup is shown again. If nowCity is empty,
		// the rebuild branch does nothing except reset isCityChange.
		if (!areaPopupWindow.isExit() || areaPopupWindow.getTextListAdapterOne() == null || isCityChange || areaPopupWindow.isShowing()) {
			isCityChange = false;
			if (!StringUtils.isEmpty(nowCity)) {
				areaPopupWindow.init(context, nowCity.replace("市", ""), new AreaPopupWindow.AreaPopupWindowOnClickListener() {
					@Override
					public void onClickListener(View v) {
						// 切换城市
						startActivity(ChooseCityActivity.class);
						
					}

					@Override
					public void onItemClickListenerArea(TreeNodeSimple treeNodeSimple) {
						if (treeNodeSimple != null) {
							// 加载一个地址
							if (treeNodeSimple.getId() > 0) {
								// A positive id takes priority and loads by business id. Otherwise
								// a positive code loads by city code, and if neither is positive
								// the name is used. For example, id 0 and code 5 gives cityCode=5.
								url = "http://portal.example:86/app/index.html?busiId=" + treeNodeSimple.getId();
								localBill.saveSearchLocationInfo(getApplicationContext(), treeNodeSimple.getName(), 0, treeNodeSimple.getId(), treeNodeSimple.getCode());
							} else if (treeNodeSimple.getCode() > 0) {
								url = "http://portal.example:86/app/index.html?cityCode=" + treeNodeSimple.getCode();
								localBill.saveSearchLocationInfo(getApplicationContext(), treeNodeSimple.getName(), treeNodeSimple.getCode(), 0, 0);
							} else {
								url = "http://portal.example:86/app/index.html?cityName=" + treeNodeSimple.getName();
								localBill.saveSearchLocationInfo(getApplicationContext(), treeNodeSimple.getName(), 0, 0, 0);
							}
							loadShopURl(url);
							tv_city.setText(treeNodeSimple.getName());
						}
					}
				});
			}
		} else {
			areaPopupWindow.show();
		}
	}

	// 定位所用
	private void initLocation() {
		// The tool and its callback are created once, but startLocation runs on every call.
		if (null == locationTool) {
			locationTool = new LocationTool(getApplicationContext(), commonBill, new LocationTool.LocationProxy() {
				@Override
				public void onLocationError() {
					
				}
				
				@Override
				public void onRegeocodeSearched(String result) {
					Log.d("jiebuy",  result);
				}
				
				@Override
				public void onLocationChanged(AMapLocation result) {
					// Fixes that are null or lack a city are ignored and leave the current page as
					// it is.
					if (result != null && !StringUtils.isEmpty(result.getCity())) {
						// 市
						String city = result.getCity().replace("市", "");
						// 区
						nowDistrict = result.getDistrict();

						// 初始化地区
						initAreaCache(city);

						// 定位到区
						tv_city.setText(nowDistrict);

						// 加载地址
						url = "http://portal.example:86/app/index.html?cityName=" + city + "&district=" + nowDistrict;
						
						// url is set before this call, so Wi-Fi query data in initShop can still
						// override the location-based page.
						initShop();
						// City details come back through handler, where message
						// RESULT_SUCCEED_OTHER with a non-empty city code triggers the ad request.
						mCityBill.getCityDetails(handler,getApplicationContext(), city, nowDistrict);
					}
				}
			});
		}
		locationTool.startLocation();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only RESULT_SUCCEED_OTHER is handled, and other message codes are ignored.
			switch (msg.what) {
				// 更新地址接口
				case RESULT_SUCCEED_OTHER:
					// 广而告知
					CityInfo cityInfo =(CityInfo) msg.obj;
					// A missing city code means no ad request is made.
					if (cityInfo != null && !StringUtils.isEmpty( cityInfo.getCityCode())) {
						commonBill.getProxyAd(getApplicationContext(),cityInfo.getCityCode());
					}
					break;
			}

		}
	};

	/**
	 * 区域更新缓存
	 * @param city
	 */
	private void initAreaCache(final String city) {
		// The area cache setup is handed to ThreadPoolUtils.submit rather than run inside the
		// location callback.
		ThreadPoolUtils.submit(new Runnable() {
			@Override
			public void run() {
				cacheManager.initAreaCache(getApplicationContext(), city);
			}
		});
	}
}
