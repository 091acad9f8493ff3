/*
 * Shows a web view with one of two pages: a general home page built from the saved city and
 * district, or, when commonBill.isX9 is true and a shop is stored for the current SSID, that
 * shop's page. onCreate builds the helper objects, registers network and page listeners on the
 * SystemParams singleton, loads the page and starts location updates. The first location callback
 * saves the city and position, may post a refresh, and stops updates; a 12-second fallback
 * authenticates and stops location if no callback came. Listener callbacks and async results go
 * through two Handlers, and pageType (1 general, 2 shop) drives the toolbar buttons.
 */
package com.misavan.xjwifi.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.xjwifi.file.ShopShared;
import com.misavan.xjwifi.auth.NetManager;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.xjwifi.ui.common.base.BaseWebViewActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomShareDialog;
import com.misavan.jiebuy.ui.activitys.map.CustomPopupMenu;
import com.misavan.xjwifi.ui.location.AllCityActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.util.ControlUtil;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.misavan.xjwifi.vo.nearby.ShopInfo;
import com.misavan.xjwifi.consts.CommonConsts;
import com.misavan.xjwifi.consts.ShopConsts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*****************************************************************
 * 金智估Activity
 * 
 */
public class ShopActivity extends BaseWebViewActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AMapLocationListener {

	/**
	 * When a result with this request code returns RESULT_OK, the page is reloaded; the city
	 * picker uses the literal code 99 instead.
	 */
	private static final int REQUEST_CODE_PAGE = 2;
	private CacheManager cacheManager;
	private CustomPopupMenu customPopup;
	private ImageButton changeYellomainBtn;
	private ImageButton retrievePsdBtn;
	private TextView selectCityTxt;
	/**
	 * Set only when a shop page is chosen in initShop, and passed to the share dialog together
	 * with shopId, shopName and shopIconUrl.
	 */
	private String shopUrl;
	private NetManager netManager;
	// 用户的service
	private UserBll userBll;
	//商家的Bill
	private ShopBill shopBill;
	//页面类型：1 总首页，2 商家首页
	private int pageType;
	private CommonBill commonBill;
	/**
	 * Nulled by stopLocation, so stopping a second time does nothing.
	 */
	protected LocationManagerProxy aMapLocManager = null;
	/**
	 * Last address handed to the web view; loadShopURl compares against it to skip reloading the
	 * same page.
	 */
	private String oldUrl = null;
	protected Handler localchangeHandler = new Handler();
    /**
     * False until the first address has gone through initLoadUrl; after that, changed addresses
     * use loadUrl.
     */
    boolean isFirst = false;
    boolean isThreadFirst = false;
    /**
     * Becomes true once a location callback has run, which tells the 12-second fallback that no
     * work is left.
     */
    private boolean isExpire = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		this.cacheManager = new CacheManager(this.getApplicationContext());
		this.commonBill = new CommonBill();
		this.shopBill = new ShopBill();
		this.userBll = new UserBll(this.getApplicationContext());
		this.netManager = new NetManager();
		// Reset before initShop so that its first load goes through initLoadUrl.
		isFirst = false;
		initUI();
		// Listeners are registered before the first page load, so a network or page change during
		// startup is already routed to changeListerHandler.
		setChangeLister();
		initShop();
		commonBill.saveIsFirsInto(this.getApplicationContext());
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the location proxy for updates from the "lbs" provider every 2000 ms or every 10 m
		// of movement.
		aMapLocManager.requestLocationUpdates("lbs",
										2000, 10, this);
        localchangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Still false after 12000 ms means no location arrived, so authentication runs
                // (only for a logged-in user) and location updates are stopped here instead.
                if (!isExpire) {
                    // 走一遍认证
                    if (cacheManager.getUserInfo(getApplicationContext()) != null) {
                        netManager.networkAuthentication(getApplicationContext(), false);
                    }
                    stopLocation();
                }

            }
        }, 12000);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The anonymous listeners hold a reference to this activity, so they are cleared from the
		// singleton to stop callbacks reaching a destroyed screen.
		SystemParams.getInstance().networkChangeLister = null;
		SystemParams.getInstance().pageChangeLister = null;
		// Pending messages are dropped so no handler touches views after destruction.
		handler.removeCallbacksAndMessages(null);
		changeListerHandler.removeCallbacksAndMessages(null);
		localchangeHandler.removeCallbacksAndMessages(null);
		stopLocation();
	}
	
	/**
	 * 拦截所有按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key-down is reported as unhandled without calling the base class, so the onKeyDown
		// handling of BaseWebViewActivity is skipped.
		return false;
	}

	public void initUI() {
		changeYellomainBtn = (ImageButton) this.findViewById(R.id.back_button);
		// The back button starts with the home icon; the search button gets its click listener
		// only later, in initShop, when a shop page is chosen.
		changeYellomainBtn.setImageResource(R.drawable.home);
		changeYellomainBtn.setOnClickListener(this);
		retrievePsdBtn = (ImageButton) this.findViewById(R.id.search_button);
		selectCityTxt = ControlUtil.createSelectCity(this);
		selectCityTxt.setOnClickListener(this);
	}

	/**
	 * 加载商家页面
	 */
	private void initShop() {
		// Defaults to the general page with all three header controls hidden; the shop branch
		// below may switch to page 2 and show the buttons again.
		pageType = 1;
		// 隐藏三个按钮
		retrievePsdBtn.setVisibility(View.GONE);
		changeYellomainBtn.setVisibility(View.GONE);
		selectCityTxt.setVisibility(View.GONE);
		String url = getHomeUrl();
		shopName = this.getResources().getString(R.string.app_jzg);
		if (commonBill.isX9(this)) {
			ShopInfo myShop = new ShopShared().getShopInfo(this.getApplicationContext(),
					commonBill.getSSID(this.getApplicationContext()));
			// Rejects a null, empty or literal "null" shop address, in which case the general home
			// URL from getHomeUrl stays in use.
			if (myShop != null && myShop.getShopURrl() != null
					&& ! "".equals(myShop.getShopURrl())
					 && ! "null".equals(myShop.getShopURrl())) {
				url = myShop.getShopURrl();
				this.shopId = myShop.getShopId();
				this.shopName = myShop.getShopName();
				this.shopUrl = myShop.getShopURrl();
				this.shopIconUrl = myShop.getShopImgUrl();
				this.cimlsUserId = myShop.getCimlsUserId();
				this.retrievePsdBtn.setVisibility(View.VISIBLE);
				this.retrievePsdBtn.setOnClickListener(this);
				changeYellomainBtn.setVisibility(View.VISIBLE);
				pageType = 2;
			}
		}

		// 网页导航
		if (pageType == 1) {
			selectCityTxt.setVisibility(View.VISIBLE);
			selectCityTxt.setText(commonBill.getLocationInfo(
					this.getApplicationContext()).getCity());
		}
		setWebTitle(shopName);
		// Because loadShopURl ignores an unchanged address, initShop can be called again from
		// location and page-change events without reloading the same page.
		loadShopURl(url);
	}

	@Override
	public void onStart() {
		super.onStart();
		String ssid = commonBill.getClickNodeIdFromXml(this
				.getApplicationContext());
		// When no clicked node id is stored or it differs from the current SSID, the stored id is
		// removed and the wifi shop query runs again.
		if (ssid == null
				|| !ssid.equals(commonBill.getSSID(this.getApplicationContext()))) {
			new CommonShared().removeClickNodeIdFromXml(this.getApplicationContext());
			commonBill.getQueryWifiShop(this.getApplicationContext());
		}
	}

	/**
	 * 上传交换广告
	 */
	private void addProxyAd() {
		String city = commonBill.getLocationInfo(this.getApplicationContext())
				.getCity();
		String district = commonBill.getLocationInfo(
				this.getApplicationContext()).getDistrict();
		// Without a saved city nothing is requested; otherwise the city name is turned into a code
		// with getCityCode before asking for the ad.
		if (city == null || city.length() == 0) {
			return;
		}
		commonBill.getProxyAd(this.getApplicationContext(),
				commonBill.getCityCode(this.getApplicationContext(), city));
	}

	/**
	 * 加载页面，地址未变时不重新加载
	 * @param url
	 */
	private void loadShopURl(String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		// Example: a first call with A runs initLoadUrl(A); a second call with A does nothing; a
		// call with B runs loadUrl(B) and remembers B. Empty or null addresses are ignored.
		if(!isFirst){
			oldUrl = url;
			initLoadUrl(url,true);
			isFirst = true;
		}else if(!oldUrl.equals(url)){
			loadUrl(url,true);
			oldUrl = url;
		}
	
	}

	/**
	 * 按当前城市、区县拼出总首页地址
	 */
	private String getHomeUrl() {
		String city = commonBill.getLocationInfo(this.getApplicationContext())
				.getCity();
		String district = commonBill.getLocationInfo(
				this.getApplicationContext()).getDistrict();
		// A null city or district becomes an empty parameter, e.g. city X with no district gives
		// "?city=X&district=".
		String url = "http://shop.example/index.html" + "?city="
				+ (city == null ? "" : city) + "&district="
				+ (district == null ? "" : district);
		return url;
	}


	/**
	 * 设置监听
	 */
	private void setChangeLister() {
		// 网络改变通知界面
		SystemParams.getInstance().networkChangeLister = new SystemParams.NetWorkChangeLister() {
			@Override
			public void onChange(int type) {
				// Network changes become message 2 and page changes message 1, carrying the type
				// in obj, so both are processed by changeListerHandler.
				Message mes = new Message();
				mes.what = 2;
				mes.obj = type;
				changeListerHandler.sendMessage(mes);
			}
		};
		// 界面改变通知
		SystemParams.getInstance().pageChangeLister = new SystemParams.PageChangeLister() {
			@Override
			public void onChange(int type) {
				Message mes = new Message();
				mes.what = 1;
				mes.obj = type;
				changeListerHandler.sendMessage(mes);
			}
		};
	}

	/**
	 * 处理网络及界面改变
	 */
	private Handler changeListerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A page change rebuilds the page choice; loadShopURl then reloads only if the
				// address changed.
				initShop();
			} else if (msg.what == 2) {
				// 走一遍认证
				if (cacheManager.getUserInfo(getApplicationContext()) != null)
					netManager.networkAuthentication(getApplicationContext(), false);
				// Network type 1 fires the page listener with 0, which comes back here as message
				// 1 and calls initShop; type 0 reruns the wifi shop query; other types only
				// authenticate.
				if (Integer.parseInt(msg.obj.toString()) == 1) {
					if (SystemParams.getInstance().pageChangeLister != null)
						SystemParams.getInstance().pageChangeLister.onChange(0);
				} else if(Integer.parseInt(msg.obj.toString())==0){
					commonBill.getQueryWifiShop(getApplicationContext());
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Favorite results and camera errors carry their toast text in obj.
			if (msg.what == ShopConsts.ADD_FAVORITES || msg.what == 0 || msg.what == -1) {// 收藏结果 (shopCollect answers 0 or -1)
				Toast.makeText(ShopActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == CommonConsts.UPDATE_CITY_HOMEPAGE) {
				// A city change posts the proxy ad request every time, but the header text and
				// home page refresh only when the general page is shown.
				addProxyAd();// 上传交换广告
				if (pageType == 1) {
					selectCityTxt.setText(commonBill
							.getLocationInfo(ShopActivity.this
									.getApplicationContext()).getCity());
					loadShopURl(getHomeUrl());
				}
			} else if (msg.what == 10) {
				Toast.makeText(ShopActivity.this, "获取商家首页失败", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == CommonConsts.ADD_PROXY_AD) {
				commonBill.getProxyAd(ShopActivity.this.getApplicationContext(), commonBill.getCityCode(
						ShopActivity.this.getApplicationContext(), String.valueOf(msg.obj)));
			}else if (msg.what == CommonConsts.X9CAMERA_NO) {
				Toast.makeText(ShopActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case ControlUtil.R_ID_SELECT_CITY: {
			// 选择城市
			Intent intent = new Intent();
			// The picker result comes back to onActivityResult under request code 99.
			intent.putExtra("type", "1");
			intent.setClass(this, AllCityActivity.class);
			startActivityForResult(intent, 99);
			break;
		}
		case R.id.back_button:
			//商家首页则回到总首页
			if(pageType == 2){
				if(retrievePsdBtn!=null){
					retrievePsdBtn.setVisibility(View.GONE);
				}
				if(changeYellomainBtn!=null){
					changeYellomainBtn.setVisibility(View.GONE);
				}
				changeYellomainBtn.setVisibility(View.VISIBLE);
				changeYellomainBtn.setImageResource(R.drawable.xj_btn_back);
				selectCityTxt.setVisibility(View.VISIBLE);
				selectCityTxt.setText(commonBill
						.getLocationInfo(ShopActivity.this
								.getApplicationContext()).getCity());
				pageType =1;
				this.setWebTitle(this.getResources().getString(R.string.app_jzg));
				commonBill.saveClickNodeIdToXml(getApplicationContext());
				loadShopURl(getHomeUrl());
				//总首页显示返回键则重新加载商家页
			}else if(pageType == 1){
				changeYellomainBtn.setImageResource(R.drawable.home);
				new CommonShared().removeClickNodeIdFromXml(getApplicationContext());
				initShop();
			}
			break;
		case R.id.search_button:
			showPopuDown(v);
			break;
		case R.id.set_edit_button:
			jumpToEditPage();
			break;
		}
	}

	/**
	 * 跳转到编辑状态页面
	 */
	private void jumpToEditPage() {
		// Opens the logged-in user's own shop edit address in WebViewActivity with its toolbar
		// visible.
		ShopInfo shopInfo = cacheManager.getUserInfo(this.getApplicationContext())
				.getShop();
		Intent intent = new Intent();
		intent.putExtra("url", shopInfo.getEditURl());
		intent.putExtra("title", shopInfo.getShopName());
		intent.putExtra("isVisibleToolBar", true);
		intent.putExtra("type", -1);
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
	}

	/**
	 * 弹出分享按钮窗口
	 */
	private void showShareDialog() {
		// Built from the fields that initShop copied from the stored shop record.
		ShopInfo shop = new ShopInfo();
		shop.setShopImgUrl(shopIconUrl);
		shop.setShopId(shopId);
		shop.setShopURrl(shopUrl);
		shop.setShopName(shopName);
		new CustomShareDialog(ShopActivity.this, shop);
	}

	private void stopCustomPopup() {
		if (customPopup != null) {
			customPopup.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled pickers leave the page unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PAGE:
				reload();
				break;
			case 99:
				// 如果选择了城市则刷新上面，只有商家页才刷新
				if (pageType == 1) {
					selectCityTxt.setText(commonBill
							.getLocationInfo(ShopActivity.this
									.getApplicationContext()).getCity());
					loadShopURl(getHomeUrl());
				}
				break;
			}
		}
	}

	/**
	 * 弹出更多菜单
	 * @param v
	 */
	private void showPopuDown(View v) {
		// popup logic
		List<MoreFunction> functions = new ArrayList<MoreFunction>();
		ShopInfo myShop = new ShopShared().getShopInfo(this.getApplicationContext(),
				commonBill.getSSID(this.getApplicationContext()));
		// A shop with at least one camera gets the full care_share_index_all item list, otherwise
		// the care_share_index_call list; each item's position is the index that onItemClick
		// switches on.
		if (myShop != null && myShop.getCameraCount() > 0) {
			for (int i = 0; i < ExpressUtil.care_share_index_all().length; i++) {
				MoreFunction function = new MoreFunction();
				function.setImageIdIntroduced(this.getResources().getString(
						ExpressUtil.care_share_index_all()[i]));
				function.setPosition(i);
				functions.add(function);
			}
		} else {
			for (int i = 0; i < ExpressUtil.care_share_index_call().length; i++) {
				MoreFunction function = new MoreFunction();
				function.setImageIdIntroduced(this.getResources().getString(
						ExpressUtil.care_share_index_call()[i]));
				function.setPosition(i);
				functions.add(function);
			}
		}
		customPopup = new CustomPopupMenu(v, this, functions);
		// The popup is anchored at the top right, offset by 5 and 76 dip converted to pixels.
		customPopup.showAtLocation(
				v,
				Gravity.TOP | Gravity.RIGHT,
				CimUtils.dipChangePx(5, ShopActivity.this
						.getApplicationContext()),
				CimUtils.dipChangePx(76, ShopActivity.this
						.getApplicationContext()));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long arg3) {
		switch (position) {
		case 0:
			// 加入收藏
			shopBill.shopCollect(handler, this.getApplicationContext(), this.shopId);
			break;
		case 1:
			// 分享
			stopCustomPopup();
			showShareDialog();
			break;
		case 2:
			// 联系商家
			shopcall();
			break;
		case 3:
			startX9Camera();
			break;
		}
	}

	private void shopcall() {
		Intent intent = new Intent();
		// The chat screen gets the shop's user id as a string and the shop name as the user name.
		intent.putExtra("id", String.valueOf(this.cimlsUserId));
		intent.putExtra("userName", shopName);
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	}

	/**
	 * 启用X9视频
	 */
	private void startX9Camera() {
		// A session id is needed for the camera app, so nothing happens when no user is logged in.
		if (cacheManager.getUserInfo(this.getApplicationContext()) == null) {
			return;
		}
		try {
			Bundle bundle = new Bundle();
			bundle.putString("sessionId",
					cacheManager.getUserInfo(this.getApplicationContext()).getSessionId());
			bundle.putString("enterPriseId", String.valueOf(shopId));
			bundle.putString("enterPriseName", shopName);
			// The implicit action is limited to one package; if no matching activity is installed,
			// startActivity throws and the catch posts a toast message instead.
			Intent intent = new Intent("xiao9.camera");
			intent.setPackage("com.misavan.xiao9_camera");
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			handler.obtainMessage(CommonConsts.X9CAMERA_NO, "未安装小9摄像头").sendToTarget();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
	
		// A null location only triggers authentication for a logged-in user; either way the
		// callback ends location updates.
		if (location != null) {// 如果有定位信息
			//保存城市
			String city = commonBill.
					getLocationInfo(this.getApplicationContext()).getCity();
			// The fix's city and district are saved only when no city has been saved yet.
			if(city==null || city.length()==0){
				commonBill.saveCity(this.getApplicationContext(),
						location.getCity(), location.getDistrict());
			}
			//更新网络定位 (kept only on an X9 network)
			LocationInfo locationInfo = !commonBill.isX9(this.getApplicationContext()) ? null : commonBill.getLocationInfo(
					this.getApplicationContext());
			if (locationInfo == null || locationInfo.getCity() == null
					|| locationInfo.getCity().length() == 0) {
				city = commonBill.
						getLocationInfo(this.getApplicationContext()).getCity();
				String district = commonBill.
						getLocationInfo(this.getApplicationContext()).getDistrict();
				// Example: saved district A and fix district AB count as the same district; then
				// saved city C with fix city CD saves without refreshing, while fix city E saves
				// and posts UPDATE_CITY_HOMEPAGE.
				if(location.getDistrict()!=null && (district==null
						|| district.length()==0 || !location.getDistrict().startsWith(district))){
					commonBill.saveCity(this.getApplicationContext(),
							location.getCity(), location.getDistrict());
					handler.sendEmptyMessage(CommonConsts.UPDATE_CITY_HOMEPAGE);
				}else if(city!=null && city.length()!=0){
					if(!location.getCity().startsWith(city)){
						commonBill.saveCity(this.getApplicationContext(),
								location.getCity(), location.getDistrict());
						handler.sendEmptyMessage(CommonConsts.UPDATE_CITY_HOMEPAGE);
					}else{
						commonBill.saveCity(this.getApplicationContext(),
								location.getCity(), location.getDistrict());
					}
				}else{
					commonBill.saveCity(this.getApplicationContext(),
							location.getCity(), location.getDistrict());
				}
			} 
		
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// 如果网络定位有经纬度，那就使用网络的经纬度
			if (locationInfo != null && locationInfo.getLatitude() != 0.0
					&& locationInfo.getLongitude() != 0.0) {
				longitude = locationInfo.getLongitude();
				latitude = locationInfo.getLatitude();
			}
			// 表位置名文字
			String poiName = "";
			// 获取定位描述信息
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// The place description comes from the "desc" extra; it stays empty when the fix
				// has no extras.
				poiName = locBundle.getString("desc");
			}
			// 城市Code
			String cityCode = location.getCityCode();
			// 更新本地地址信息
			commonBill.saveLocationInfo(this
					.getApplicationContext(), longitude, latitude, poiName,
							cityCode);
			// 更新用户地址
			updateUserMapPoint(longitude, latitude);
			// After saving the position, the ad request and page choice run again with the new
			// location.
			addProxyAd();
			initShop();
		}else{
			//走一遍认证
			if(cacheManager.getUserInfo(this.getApplicationContext())!=null)
				netManager.networkAuthentication(this.getApplicationContext(), false);
		}

		// Marking the location as handled and stopping updates means only the first callback is
		// processed and the delayed fallback does nothing.
		isExpire = true;
		stopLocation();
		

	}

	public void stopLocation() {
		// 取消监听
		if (aMapLocManager != null) {
			// Removes this listener and destroys the proxy; nulling the field afterwards lets
			// onDestroy, the fallback and the callback all call this method safely in any order.
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * These overrides are required by the listener interface; only the AMapLocation overload does
	 * any work.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * 后台记录用户地址信息
	 */
	private void updateUserMapPoint(final double longitude, final double latitude) {
		// Without a logged-in user no position is sent, since the request needs the session id.
		if (cacheManager.getUserInfo(this.getApplicationContext()) == null) {
			return;
		}
		String sessionId = cacheManager.getUserInfo(this.getApplicationContext()).getSessionId();
		final String url = "http://phoneservice.example//web/index.ashx";
		final HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// The service call is named by fn and carries the chosen longitude and latitude with the
		// session id.
		paramsMap.put("fn", "UpdateUserMapPoint");
		paramsMap.put("lng", longitude);
		paramsMap.put("lat", latitude);
		paramsMap.put("sessionId", sessionId);
		PoWSCaller.call(url, paramsMap, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				// A null reply is ignored, and a reply that cannot be parsed only prints its stack
				// trace.
				if (wsReturn != null) {
					try {
						JSONObject jsonObject = wsReturn.getJsonObject()
								.getJSONObject("result");
						jsonObject.optInt("code");
						jsonObject.optString("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
}
