// Stand-in for the AMap location SDK 1.x interface com.amap.api.location.AMapLocationListener:
// the old shape, which extends android.location.LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
