/*
 * Lets the user pick a point on an AMap 2D map and type an address, then returns both to the
 * caller. The start point and address come from intent extras when present, otherwise from the
 * cached LocationInfo. A tap on the map moves the single marker and updates latitude and
 * longitude. The sure button packs those with the edited address into a RESULT_OK intent. The
 * activity forwards its lifecycle calls to the MapView.
 */
package com.misavan.xjwifi.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.file.CommonShared;

/**
 * 标注店铺地址：点地图移动标记，填写地址，确定后把 latitude、longitude、address 带回调用者
 * (开店界面和网页的 updateMap 都以请求码 3 启动)
 */
public class MapLabel extends Activity implements AMap.OnMapClickListener,
		View.OnClickListener {
	private AMap aMap;
	private MapView mapView;
	private Marker marker;
	private EditText addressEdit;
	private double latitude;// 纬度
	private double longitude;// 经度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_label);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		// initUI must run before init, because it sets the latitude and longitude that init uses
		// for the marker and camera.
		initUI();
		init();
	}

	private void initUI() {
		// 网页带来原来的位置和地址；开店界面不带，先标在缓存的当前位置
		Intent intent = getIntent();
		LocationInfo info = new CommonShared().getLocationInfo(this);
		// The cached location is only a fallback for a missing extra; an explicit 0.0 is kept as
		// 0.0.
		latitude = intent.getDoubleExtra("latitude", info.getLatitude());
		longitude = intent.getDoubleExtra("longitude", info.getLongitude());
		String address = intent.getStringExtra("address");
		String title = intent.getStringExtra("title");

		TextView topTile = (TextView) findViewById(R.id.topTile);
		topTile.setText(title != null ? title : getString(R.string.company_address));
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		addressEdit = (EditText) findViewById(R.id.label_address_edit);
		addressEdit.setText(address != null ? address : info.getAddress());
		findViewById(R.id.label_sure_btn).setOnClickListener(this);
	}

	private void init() {
		// The guard keeps a repeated call from adding a second marker.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMapClickListener(this);
			LatLng position = new LatLng(latitude, longitude);
			marker = aMap.addMarker(new MarkerOptions().position(position)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_merchant)));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
		}
	}

	/**
	 * 点到哪里，标记就移到哪里
	 */
	@Override
	public void onMapClick(LatLng point) {
		latitude = point.latitude;
		longitude = point.longitude;
		// Only the marker moves; the camera and the address text stay as they are.
		marker.setPosition(point);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Back finishes without setResult, so the caller receives RESULT_CANCELED.
			finish();
			break;
		case R.id.label_sure_btn:
			Intent data = new Intent();
			data.putExtra("latitude", latitude);
			data.putExtra("longitude", longitude);
			// The address is whatever the field holds when tapped; it is not looked up from the
			// chosen point.
			data.putExtra("address", addressEdit.getText().toString());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
