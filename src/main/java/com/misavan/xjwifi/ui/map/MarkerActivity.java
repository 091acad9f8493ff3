/*
 * Shows a shop's position and the user's cached position as two markers on a map, and offers a
 * route search between them. onCreate reads latitude, longitude, address and title from the intent
 * extras, fills the header views and adds both markers. Once the map has loaded, the camera
 * centers on the shop at zoom 16. The route button passes both positions, the address and the
 * received extras to MapActivity, and every lifecycle callback is forwarded to the MapView.
 */
package com.misavan.xjwifi.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.misavan.xjwifi.R;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.map.MapActivity;

/**
 * 显示具体商铺在地图上的位置,并显示查询路线按钮
 */
public class MarkerActivity extends Activity implements AMap.OnMapLoadedListener,
		View.OnClickListener {
	private AMap aMap;
	private MapView mapView;
	private MarkerOptions markerOption;
	LatLng shopLocation;
	LatLng myLocation;
	private double latitude;// 纬度
	private double longitude;// 经度
	private String address;// 地址
	private String title;// 标题
	Bundle bundle;
	/**
	 * Without extras, both coordinates stay 0 and address and title stay null.
	 */
	private void getBundle() {
		bundle = this.getIntent().getExtras();
		if(bundle != null){
			latitude = bundle.getDouble("latitude");//纬度
			longitude = bundle.getDouble("longitude");//经度
			address = bundle.getString("address");//详细地址
			title = bundle.getString("title");//标题
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_route_layout);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用

		// getBundle must run before initUI and init, because they read the fields it sets.
		getBundle();
		initUI();
		init();
	}

	private void initUI() {
		ImageButton back_butt = (ImageButton)findViewById(R.id.back_butt);
		back_butt.setOnClickListener(this);
		
		TextView title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(title);
		
		TextView address_text = (TextView)findViewById(R.id.address_text);
		address_text.setText(address);
		
		Button search_route_btn = (Button)findViewById(R.id.search_route_btn);
		search_route_btn.setOnClickListener(this);
		
		Button search_locat = (Button)findViewById(R.id.search_locat);
		search_locat.setOnClickListener(this);
		
		Button map_error = (Button)findViewById(R.id.map_error);
		map_error.setOnClickListener(this);
		
	}
	/**
	 * 初始化 需要注意onCreate方法上对mapView.onCreate(savedInstanceState);的调用
	 */
	private void init() {
		// The null check means repeated calls add the markers only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些 amap 的属性
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		addMarkersToMap();
	}

	/**
	 * 在地图上加入店家和自己的位置
	 */
	private void addMarkersToMap() {
		// 取得当前缓存地址信息
		CommonShared shared = new CommonShared();
		LocationInfo info = shared.getLocationInfo(this);
		// The user marker comes from the cached location, not from a new position fix.
		myLocation = new LatLng(info.getLatitude(), info.getLongitude());
		shopLocation = new LatLng(latitude,
				longitude);

		markerOption = new MarkerOptions();
		markerOption.position(shopLocation);
		// 设置是否可拖动
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_pin_merchant));

		// 加入店家坐标
		aMap.addMarker(markerOption);
		// 加入使用者坐标
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(myLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_indicator_current_position))
				.draggable(true));
	}

	@Override
	public void onMapLoaded() {
		// 将地图显示在店铺位置
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(shopLocation));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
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
		mapView.onDestroy();
	}
	/**
	 * 点击处理：返回或路线搜索
	 * @param arg0
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_butt:
			finish();
			break;
		case R.id.search_route_btn://路线搜索
			// Starts the route screen with both positions and does not finish this activity.
			Intent i = new Intent(this,MapActivity.class);
			i.putExtra("startLat", myLocation.latitude);
			i.putExtra("startLng", myLocation.longitude);
			i.putExtra("endLat", shopLocation.latitude);
			i.putExtra("endLng", shopLocation.longitude);
			i.putExtra("address", address);
			i.putExtra("bundle", bundle);
			startActivity(i);
			break;

		default:
			break;
		}
	}
}
