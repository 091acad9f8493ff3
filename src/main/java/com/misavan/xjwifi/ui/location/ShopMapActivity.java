/*
 * Shows member cards, nearby shops or coupons as markers on an AMap 2D map around the current or
 * panned-to position. The intent extra "mainType" picks the mode; a location fix, a finished
 * camera move, a refresh tap or an industry pick each update the shared request state and call
 * freshShop, which hands paramsMap to ShopNearbyData. ShopNearbyData holds the activity's handler:
 * message 5 carries a JSONObject to be parsed, and message 3 redraws the markers from the parsed
 * tree nodes. A tap on a marker's info window opens either a web page or the shop detail screen,
 * depending on the mode.
 */
package com.misavan.xjwifi.ui.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.CommonBill;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.ui.common.base.BaseActivity;
import com.misavan.xjwifi.ui.common.dialog.ScanRadarDialog;
import com.misavan.xjwifi.ui.common.popup.CustomPopupMenu;
import com.misavan.xjwifi.ui.common.tree.TreeNode;
import com.misavan.xjwifi.ui.shop.ShopInfoActivity;
import com.misavan.xjwifi.ui.web.WebViewActivity;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.vo.MoreFunction;
import com.misavan.xjwifi.vo.nearby.ShopInfo;
import com.misavan.xjwifi.vo.nearby.TreeNodeSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity is itself the listener for map, marker, location, location-source and popup-list
 * events, so every callback shares its fields; several callbacks are left empty.
 */
public class ShopMapActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AdapterView.OnItemClickListener, LocationSource, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener {

	private MapView mapView;
	private AMap aMap;// 地图控制器
	/**
	 * Sent as "raidus" only in the shop-list branch of freshShop.
	 */
	private int DISTANCE = 5000;
	/**
	 * Fixed once in initUI; any value other than 1 or 3 takes the shop-list branch in freshShop.
	 */
	private int mainType;// 搜索条件 1：会员卡 2：周边商家 3：优惠券
	/**
	 * Paging bounds sent with every request; nothing here changes them.
	 */
	private int start = 1, end = 100;
	/**
	 * Last position queried; starting at 0,0 means the first real fix or camera move always
	 * differs and triggers a fetch.
	 */
	private double longitude = 0d, latitude = 0d;
	/**
	 * Industry filter; 0 means none, otherwise onItemClick sets it and freshShop sends it as
	 * "trade2".
	 */
	private long tradeId = 0;
	private CacheManager cacheManager;
	/**
	 * Maps a popup row position, as a string, to an industry id; j always equals i, so keys run
	 * "0" to size-1.
	 */
	private Map<String,Long> industriesMap=new HashMap<String,Long>();
	private CustomPopupMenu customPopup;
	private ImageButton retrievePsdBtn,mapfresh_button;
	private ScanRadarDialog progressDialog;
	private CommonBill commonBill;
	private Timer timer;
	private String method;
	private Map<String, Object> paramsMap;
	private ShopNearbyData shopNearbyData;
	private List<TreeNode> treeNodes;
	private WindowManager mWindowManager;
	private View convertView;
	/**
	 * 标识是否是雷达扫描，不是不显示遮罩层
	 */
	private boolean isScanRadar;
	/**
	 * Runs on the main thread, so marker changes and parsing callbacks touch the map safely.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:// 数据加载完成
				JSONObject jsonObject = (JSONObject) msg.obj;
				Bundle bundle2 = msg.getData();
				// The Bundle from the message is passed through to the parser along with the
				// current mode.
				shopNearbyData.parseJson(jsonObject, bundle2, mainType);
				break;
			case 3:// 数据解析完成
				// Old markers are removed first so each result set replaces the previous one
				// rather than adding to it.
				aMap.clear();
				treeNodes = shopNearbyData.getTreeNodes();
				if (treeNodes != null) {
					List<ShopInfo> moList = new ArrayList<ShopInfo>();
					for (TreeNode treeNode : treeNodes) {
						moList.add((ShopInfo) treeNode.getData());
					}
					addMarkers(moList);
				}
				// Each parse completion starts a new Timer; 5000 ms later TreeTask closes the
				// radar dialog, so the scan animation stays up for at least that long after the
				// markers are drawn.
				timer = new Timer();
				timer.schedule(new TreeTask(), 5000);
				break;
			}
		}

	};
	private TextView topTile;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Timer task whose only job is to close the radar progress dialog.
	 */
	public class TreeTask extends TimerTask {
		@Override
		public void run() {
			stopProgressDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopmap);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the saved state before the map is used, or it will not render.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		cacheManager=new CacheManager(getApplicationContext());
		commonBill=new CommonBill(getApplicationContext());

		// initUI must run before init, so that mainType is set before any map callback can reach
		// freshShop.
		initUI();
		init();
	}
	
	public void initUI() {

		topTile = (TextView) findViewById(R.id.topTile);
		// Missing extras or a mainType of 0 both fall back to mode 2, nearby shops.
		if(this.getIntent().getExtras()!=null && this.getIntent().getExtras().getInt("mainType", 0)!=0){
			mainType = this.getIntent().getExtras().getInt("mainType");
		}else{
			mainType = 2;
		}
		
		if (mainType == 3) {
			isScanRadar=true;
			topTile.setText(getResources().getString(R.string.coupons));// 优惠券
		} else if (mainType == 1) {
			topTile.setText(getResources().getString(R.string.vip_card));// 会员卡
		} else if (mainType == 2) {
			topTile.setText(getResources().getString(R.string.nearby_shop));// 附近商家
		}

		retrievePsdBtn = (ImageButton) findViewById(R.id.search_button);
		retrievePsdBtn.setVisibility(View.VISIBLE);
		retrievePsdBtn.setOnClickListener(this);

		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		// Only coupon mode gets the floating refresh button, added to the window manager at the
		// bottom left and not focusable; onDestroy removes it.
		if(mainType==3){
			// 悬浮的刷新按钮
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
	                WindowManager.LayoutParams.WRAP_CONTENT,
	                WindowManager.LayoutParams.WRAP_CONTENT,
	                WindowManager.LayoutParams.TYPE_APPLICATION,
	                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	                PixelFormat.TRANSLUCENT);

	        param.gravity = Gravity.BOTTOM | Gravity.LEFT;
	        
	        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.suspend_window, null);
	        mapfresh_button=(ImageButton) convertView.findViewById(R.id.mapfresh_button);
	        
	        mWindowManager.addView(convertView, param);
	        mapfresh_button.setOnClickListener(this);
		}
	}

	/**
	 * paramsMap is reused across calls, so keys put earlier stay in it: once "trade2" or "raidus"
	 * is set, later requests still carry it. The radar dialog is created only in coupon mode, and
	 * only while isScanRadar is true.
	 */
	private void freshShop() {
		
		// 会员卡
		if (mainType == 1) {
			paramsMap.put("fn", "GetMembers");
			method = "GetMembers";
		}else if (mainType == 3) {
			if(isScanRadar){
				progressDialog = new ScanRadarDialog(this);
			}
			paramsMap.put("fn", "GetCouponList");
			method = "GetCouponList";
		} else {
			paramsMap.put("fn", "GetPointCompanyNotRaidus");
			paramsMap.put("raidus", DISTANCE);
			method = "GetPointCompanyNotRaidus";
		}
		// Reads the session from the cache on every request, so a re-login is picked up.
		paramsMap.put("sessionId", cacheManager.getUserInfo(getApplicationContext()).getSessionId());
		if (tradeId != 0) {
			paramsMap.put("trade2", tradeId);
		}
		paramsMap.put("lng", longitude);
		paramsMap.put("lat", latitude);
		paramsMap.put("start", start);
		paramsMap.put("end", end);
		shopNearbyData.getShopList(paramsMap, method, "1");
	}

	private void init() {
		// The guard ensures listeners, map setup and the data loader are wired only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
			aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
			aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
			aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
			aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
			// The map is centred at 0,0 until the first location fix moves it.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(0, 0)));// 设置中心点
			setUpMap();// 画地图和地图控件
			
			initShopNearbyData();
		}
	}
	
	/**
	 * A fresh empty parameter map; ShopNearbyData is kept if it already exists.
	 */
	private void initShopNearbyData() {
		paramsMap = new HashMap<String, Object>();
		if (shopNearbyData == null) {
			shopNearbyData = new ShopNearbyData(handler);
		}
	}

	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		aMap.setLocationSource(this);// 设置定位listener
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Enabling the location layer makes the map call activate, which starts the location
		// request.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		 // When the camera stops at a new centre, results are re-queried for that point with
		 // isScanRadar false, so no radar dialog appears for pans.
		 aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
		
			 @Override
			 public void onCameraChange(CameraPosition arg0) {
		
			 }
			
			 @Override
			 public void onCameraChangeFinish(CameraPosition arg0) {
				 CameraPosition camer = aMap.getCameraPosition();//获取在目前地图状态下的手机视角坐标位置,以便后续进行查询操作。
				 LatLng latLng=camer.target;
				 double tempLongitude=latLng.longitude;
				 double tempLatitude=latLng.latitude;
				 // Exact comparison: any change in the centre, however small, causes a new
				 // request.
				 if(longitude!=tempLongitude||latitude!=tempLatitude){
					 longitude=tempLongitude;
					 latitude=tempLatitude;
					 isScanRadar=false;
					 freshShop();
				 }
			 }
			
		 });
	}
	/**
	 * Each marker carries its ShopInfo via setObject, which onInfoWindowClick reads back.
	 */
	private void addMarkers(List<ShopInfo> moList)
	{
		for (ShopInfo shopInfo : moList) {
			LatLng latlng = new LatLng(shopInfo.getLatitude(), shopInfo.getLongitude());
			Marker marker = aMap.addMarker(new MarkerOptions()
					.position(latlng)
					.title(shopInfo.getShopName())
					.snippet(shopInfo.getShopBusiness())
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
					.draggable(true));
			marker.setObject(shopInfo);
			marker.showInfoWindow();// 设置默认显示一个infowinfow
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the click to the map's default handling.
		return false;
	}
	
	public void drawMarkers() {
		

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the screen is paused, and the location manager is
		// destroyed.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops a pending TreeTask from running after the activity is gone.
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		// mWindowManager is set only in coupon mode, so only then is there a floating view to
		// remove.
		if(mWindowManager!=null){
			mWindowManager.removeView(convertView);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	// 启用定位后，定位中心点移动到当前位置之后的回调函数
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Forwarding the fix to the map's listener moves the blue location dot.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			double tempLongitude = aLocation.getLongitude();
			double tempLatitude = aLocation.getLatitude();
			// A fix at the same coordinates as the last query does not trigger a request.
			if (longitude != tempLongitude || latitude != tempLatitude) {
				longitude = tempLongitude;
				latitude = tempLatitude;
				freshShop();
			}
		}
		// Updates stop after the first callback, so each activation gives a single fix.
		deactivate();
	}

	// 激活定位
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The location manager is created only when none is active.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);// 设置是否使用卫星定位数据优先。
			// 发起网络定位请求，间隔2000毫秒，最小距离10米
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	// 停止定位
	@Override
	public void deactivate() {
		// Clearing mListener makes any later location callback skip the map update.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Returning null from both adapter methods keeps the map's default info window showing the
	 * title and snippet.
	 */
	@Override
	public View getInfoContents(Marker arg0) {
		
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
		
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The object was set in addMarkers, so the cast holds for the markers created here.
		ShopInfo shopInfo=(ShopInfo) marker.getObject();
		
		Intent intent = new Intent();
		// Member cards and coupons open their URL in a web view; shops open the detail screen with
		// their id, icon, camera count and WiFi data.
		if (mainType == 1 || mainType == 3) {
			intent.putExtra("title", shopInfo.getShopName());
			intent.putExtra("url", shopInfo.getShopURrl());
			intent.setClass(ShopMapActivity.this, WebViewActivity.class);
		} else {
			intent.putExtra("shopId", shopInfo.getShopId());
			intent.putExtra("shopName", shopInfo.getShopName());
			intent.putExtra("shopIcon", shopInfo.getShopImgUrl());
			intent.putExtra("CameraCount", shopInfo.getCameraCount());
			intent.putExtra("wifiNum", shopInfo.getWifiNum());
			intent.putExtra("shopUrl", shopInfo.getShopURrl());
			intent.putExtra("CimlsUserId", shopInfo.getCimlsUserId());
			intent.setClass(ShopMapActivity.this, ShopInfoActivity.class);
		}
		ShopMapActivity.this.startActivity(intent);
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {

	}

	@Override
	public void onMarkerDragStart(Marker arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mapfresh_button:
			// The refresh button clears the map and sets isScanRadar, so freshShop shows the radar
			// dialog again.
			aMap.clear();
			isScanRadar=true;
			freshShop();
			break;
		case R.id.back_button:
			stopProgressDialog();
			this.finish();
			break;
		case R.id.search_button:
			// Outside coupon mode, search opens the industry popup; in coupon mode it opens the
			// coupon list page at the cached location and closes this screen.
			if (mainType != 3) {
				showPopuDown(v);
			} else {
				Intent couponsIntent = new Intent();
				couponsIntent.putExtra("title", getResources().getString(R.string.coupons));
				couponsIntent.putExtra("url", "http://shop.example/couponsList.html?" + "lat=" + commonBill.getLocationInfo(getApplicationContext()).getLatitude() + "&lng=" + commonBill.getLocationInfo(getApplicationContext()).getLongitude() + "&start=1&end=10");
				couponsIntent.putExtra("mainType", 3);
				couponsIntent.setClass(ShopMapActivity.this, WebViewActivity.class);
				startActivity(couponsIntent);
				ShopMapActivity.this.finish();
			}
			break;

		default:
			break;
		}
	}

	private void showPopuDown(View v) {
		// The popup is rebuilt from the cached industry tree each time; an empty tree shows no
		// popup.
		List<TreeNodeSimple> industries = cacheManager.getIndustryTree().getChildren();
		
		List<MoreFunction> functions = new ArrayList<MoreFunction>();
		for (int i=0,j=0;i< industries.size();i++) {
			TreeNodeSimple tpIndustry=industries.get(i);
				MoreFunction function = new MoreFunction();
				function.setImageIdIntroduced(tpIndustry.getName());
				function.setPosition(i);
				functions.add(function);
				industriesMap.put(String.valueOf(j++), tpIndustry.getId());
		}
		if(functions.size()!=0){
			customPopup = new CustomPopupMenu(v, ShopMapActivity.this, functions);
			customPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, CimUtils.dipChangePx(5, this.getApplicationContext()), CimUtils.dipChangePx(76, this.getApplicationContext()));
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false after showing the popup suppresses the system menu.
		showPopuDown(retrievePsdBtn);
		return false;
	}
	
	// 监听列表点击
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position must be a key stored by showPopuDown, which uses each row's index.
		long tradeId = industriesMap.get(String.valueOf(position));
		
		this.tradeId = tradeId;
		// Filter changes re-query without the radar dialog.
		isScanRadar=false;
		freshShop();
		closeCustomPopup();
	}

	/**
	 * 关闭列表
	 */
	private void closeCustomPopup() {
		// 关闭列表
		if (customPopup != null && customPopup.isShowing()) {
			customPopup.dismiss();
		}
	}
	/**
	 * 关闭进度条
	 */
	private void stopProgressDialog() {
		// Setting the field to null lets later calls, from the timer or from the back button, run
		// without effect.
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog=null;
		}
	}

}
