/*
 * Base for screens that need one position fix from the AMap location SDK. onCreate requests "lbs"
 * updates (every 2000 ms or 10 m) and posts itself as a 12-second timeout. The first location
 * callback stores the coordinates, city, district and address, saves them through CommonBill,
 * starts a reverse-geocode, marks the attempt done and stops updates. The geocode result then
 * calls locationSucceedCallBack or locationFailureCallBack, and the timeout in run reports failure
 * if no callback came. startLocation repeats the whole cycle.
 */
package com.misavan.xjwifi.ui.common.base;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.misavan.jiebuy.bl.bill.CommonBill;

public abstract class BaseMapActivity extends OldBaseActivity implements
		AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener,Runnable {
	/**
	 * Both stay 0.0 until the first non-null fix.
	 */
	protected double Longitude = 0.0;
	protected double Latitude = 0.0;
	protected LocationManagerProxy aMapLocManager = null;
	protected Handler handler = new Handler();
	protected String address;
	protected String city;
	protected String district;
	/**
	 * Becomes true once any location callback arrives, including a null one; run checks it to
	 * decide whether the timeout counts as a failure.
	 */
	private boolean isExpire;
	private CommonBill commonBill;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonBill = new CommonBill();
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending timeout so run cannot fire after the screen is gone.
		handler.removeCallbacks(this);
		stopLocation();
		super.onDestroy();
	}

	public void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Clearing the reference makes later stopLocation calls skip the SDK calls.
		aMapLocManager = null;
	}
	
	public void startLocation(){
		// Reset so the new timeout can report failure again.
		isExpire = false;
		// Cancels any earlier timeout so only one 12-second timer is pending.
		handler.removeCallbacks(this);
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);
	}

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

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix reports failure directly and skips the reverse-geocode.
		if (location == null) {
			locationFailureCallBack();
		} else {

			LatLonPoint latlonPoint = new LatLonPoint(location.getLatitude(),
					location.getLongitude());
			// Asynchronous: the result arrives later in onRegeocodeSearched, after the fields
			// below have been set.
			getAddress(latlonPoint);
			city = location.getCity();
			district = location.getDistrict();
			String cityCode = location.getCityCode();
			
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// Provisional address taken from the SDK's "desc" extra; a successful
				// reverse-geocode replaces it. The value already passed to saveLocationInfo is not
				// updated.
				address =locBundle.getString("desc");
			}
			Longitude = location.getLongitude();
			Latitude = location.getLatitude();
			commonBill.saveLocationInfo(getApplicationContext(),Longitude, Latitude, address,cityCode);
		}
		// Set on both branches, so the pending timeout will not report a second failure.
		isExpire = true;
		stopLocation();
	}

	/**
	 * 根据经纬度异步查询地址（逆地理编码）
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within a 200-metre radius around the point, using AMap coordinates.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a full address reports success. Any other outcome reports failure.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			address = result.getRegeocodeAddress().getFormatAddress();
			locationSucceedCallBack();
		} else {
			locationFailureCallBack();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	public abstract void locationSucceedCallBack();

	public abstract void locationFailureCallBack();

	@Override
	public void run() {
		// Reports failure only if no location callback arrived within 12 seconds of the last
		// start.
		if(!isExpire){
			locationFailureCallBack();
			stopLocation();
		}
	}
}
