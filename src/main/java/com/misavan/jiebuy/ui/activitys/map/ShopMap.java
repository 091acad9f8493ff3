/*
 * Shows one shop on a 2D map beside the user's last stored position, and passes both points to a
 * route screen. onCreate reads the shop's coordinates, name and address from the intent extras and
 * fills the labels, then gets the map and adds the two markers; onMapLoaded later centers on the
 * shop and zooms in. The search button sends both coordinates, the address and the original extras
 * to MapActivity.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.xjwifi.R;

/**
 * 导航地图
 * 
 */
public class ShopMap extends BaseActivity implements OnMapLoadedListener,
		OnClickListener {
	private AMap aMap;
	private MapView mapView;
	LatLng myLocation;
	LatLng shopLocation;
	private double latitude, longitude;
	private MarkerOptions markerOption;
	Bundle bundle;
	private String address, shopTitle;
	private RelativeLayout map_layout;
	private Button map_searchbtn;
	private TextView map_shopnametv, map_shopaddresstv;

	@Override
	protected void init() {
		this.title = "商家地图";
		this.isShowBack = true;
		this.isShowTitle = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_shopmap);
		// getBundle must run before initUI, or the labels would be filled with null.
		getBundle();
		initUI();
		mapView = (MapView) findViewById(R.id.shopmapview);
		// The MapView needs its onCreate with the saved state before getMap is called in initAmap.
		mapView.onCreate(savedInstanceState);
		initAmap();
	}

	private void getBundle() {
		// Without extras the coordinates keep 0.0 and the texts stay null, so the shop marker
		// lands at 0,0.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			latitude = bundle.getDouble("latitude");
			longitude = bundle.getDouble("longitude");
			address = bundle.getString("address");
			shopTitle = bundle.getString("title");
		}
	}

	private void initAmap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	private void initUI() {
		map_shopnametv = (TextView) this.findViewById(R.id.map_shopnametv);
		map_shopnametv.setText(shopTitle);
		map_shopaddresstv = (TextView) this
				.findViewById(R.id.map_shopaddresstv);
		map_shopaddresstv.setText(address);

		map_layout = (RelativeLayout) this.findViewById(R.id.map_layout);
		// Alpha runs from 0 to 255, so 180 leaves the panel about 70% opaque over the map.
		map_layout.getBackground().setAlpha(180);
	}

	@Override
	protected void buildConvertView() {
		map_searchbtn = (Button) this.findViewById(R.id.map_searchbtn);
	}

	@Override
	protected void buildListeners() {
		map_searchbtn.setOnClickListener(this);
	}

	@Override
	protected void buildData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_searchbtn:
			Intent intent = new Intent();
			// Both points are set by addMarkersToMap during onCreate, before the button can be
			// tapped.
			intent.putExtra("startLat", myLocation.latitude);
			intent.putExtra("startLng", myLocation.longitude);
			intent.putExtra("endLat", shopLocation.latitude);
			intent.putExtra("endLng", shopLocation.longitude);
			intent.putExtra("address", address);
			intent.putExtra("bundle", bundle);
			intent.setClass(this, MapActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		addMarkersToMap();
	}

	private void addMarkersToMap() {
		// The user's point is the stored LocationInfo, not a live fix.
		CommonShared shared = new CommonShared();
		LocationInfo ownlocationInfo = shared.getLocationInfo(this);
		myLocation = new LatLng(ownlocationInfo.getLatitude(),
				ownlocationInfo.getLongitude());
		shopLocation = new LatLng(latitude, longitude);
		markerOption = new MarkerOptions();
		markerOption.position(shopLocation);
		// The markers are draggable, but no drag listener is set, so dragging never updates
		// myLocation or shopLocation.
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_pin_merchant));
		aMap.addMarker(markerOption);
		// anchor(0.5f, 0.5f) centers the icon on the user's point.
		aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(myLocation)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_maps_indicator_current_position))
				.draggable(true));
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
		// The saved map state is what mapView.onCreate restores after the activity is recreated.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onMapLoaded() {
		// Centering first and then zooming to level 16 leaves the shop in the middle, since zoomTo
		// keeps the current center.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(shopLocation));
		System.out.println("544416444565484");

		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

	}

}
