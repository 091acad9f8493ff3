/*
 * Runs one AMap location attempt. startLocation requests updates and arms a 12-second timeout. The
 * first onLocationChanged saves city and position data through CommonBill, reports to the
 * LocationProxy, starts a reverse geocode and sends the point through ConnectBill, then stops. The
 * timeout reports an error only if no callback has come. The reverse-geocode result arrives on its
 * own listener and is reported and saved as the address.
 */
package com.misavan.jiebuy.ui.activitys.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.ConnectBill;
import com.misavan.jiebuy.config.IErrorCode;

public class LocationTool implements IErrorCode, AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener, Runnable{
    private Context context;

    protected LocationManagerProxy aMapLocManager = null;
    protected Handler handler = new Handler();
    private ConnectBill connectBill = new ConnectBill();

    private LocationProxy locationProxy;
    private CommonBill commonBill;
    /**
     * Set true at the end of every onLocationChanged call; run() reports a timeout only while it
     * is still false.
     */
    private boolean isExpire;

    public LocationTool(Context context, CommonBill commonBill, LocationProxy locationProxy) {
        this.context = context;
        this.locationProxy = locationProxy;
        this.commonBill = commonBill;
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        handler.removeCallbacks(this);
        aMapLocManager = null;
    }

    /**
     * 初始化定位
     */
    public void startLocation() {
        aMapLocManager = LocationManagerProxy.getInstance(context);
        // Asks the proxy for updates from the lbs provider, at 2000 ms or 10 m at the least. In
        // practice only the first update is handled, because onLocationChanged calls stopLocation.
        aMapLocManager.requestLocationUpdates(
                "lbs", 2000, 10, this);
        // stopLocation cancels this callback. If it fires after a fix, it does nothing once
        // isExpire is true.
        handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void run() {
        // If the timeout fires first, the caller gets onLocationError and updates are released.
        // After a fix, isExpire blocks a second report even if the callback was not yet removed.
        if (!isExpire) {
            locationProxy.onLocationError();
            stopLocation();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only the search package's success code counts. A missing formatted address is neither
        // reported nor saved.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null
                    && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress()
                    .getFormatAddress() != null) {
                String result = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                locationProxy.onRegeocodeSearched(result);
                commonBill.saveAddress(context, result);

            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is reported as an error, but it still falls through to set isExpire and
        // stop, so this call is the only error report.
        if (aMapLocation == null) {
            locationProxy.onLocationError();

        } else {
            LatLonPoint point = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // The geocode search is separate from aMapLocManager, so its result can still arrive
            // in onRegeocodeSearched after stopLocation below has run.
            getAddress(point);

            String cityCode = aMapLocation.getCityCode();
            String address = "";
            Bundle locBundle = aMapLocation.getExtras();
            if (locBundle != null) {
                address = locBundle.getString("desc");
            }
            double longitude = aMapLocation.getLongitude();// 经度
            double latitude = aMapLocation.getLatitude();// 纬度
            String city = aMapLocation.getCity();// 城市
            String district = aMapLocation.getDistrict();// 城区
            // city may be null when positioning fails.
            if (city != null) {
                // The city is stored with the 市 character stripped, which matches how
                // ChooseCityActivity shows it. The unstripped value is what is sent to
                // updatePoint.
                commonBill.saveCity(context, city.replace("市", ""), district);
            }
            commonBill.saveLocationInfo(context, longitude, latitude, address, cityCode);

            locationProxy.onLocationChanged(aMapLocation);

            String nodeID = null;
            // A node id is looked up from the current SSID only when commonBill.isX9 is true;
            // otherwise null is sent.
            if (commonBill.isX9(context)) {
                nodeID = commonBill.getNodeIdFromXml(context.getApplicationContext(),
                        commonBill.getSSID(context.getApplicationContext()));
            }
            connectBill.updatePoint(context, longitude, latitude, city, district, nodeID);//nodeID：当前连接节点的ID，未连接时为空

        }
        // This is reached on both branches, so after the first callback of any kind, location
        // updates and the pending timeout are both cleared.
        isExpire = true;
        stopLocation();
    }

    /**
     * 发起逆地址编码查询
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // The query uses a 200-metre radius and AMap coordinates, and it is sent asynchronously
        // with this object as the listener.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(this);
        geocoderSearch.getFromLocationAsyn(query);
    }

    public interface LocationProxy {
        void onLocationError();
        void onRegeocodeSearched(String result);
        void onLocationChanged(AMapLocation aMapLocation);
    }
    
}
