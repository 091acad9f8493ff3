// Stand-in for the AMap location SDK 1.x class com.amap.api.location.LocationManagerProxy (no served
// jar has it). This machine has no GPS or cell network: the fix comes from a properties file,
// stubs/location.properties (relative to the working directory), or the file the system property
// "amap.location.file" names. Keys: latitude, longitude, city, cityCode, district, desc (the address,
// handed over as the extra "desc"). Without the file the listener gets null, as on a failed fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LocationManagerProxy {

	private final Handler handler = new Handler(Looper.getMainLooper());

	// Fixes posted but not yet delivered, by listener.
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * Posts one fix to the main looper. The set place does not move, so within minDistance there is
	 * no further fix to report.
	 */
	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				listener.onLocationChanged(readFix(provider));
			}
		};
		pending.put(listener, fix);
		handler.post(fix);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix = pending.remove(listener);
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}

	public void destory() {
		for (Runnable fix : pending.values()) {
			handler.removeCallbacks(fix);
		}
		pending.clear();
	}

	private static AMapLocation readFix(String provider) {
		Properties setting = new Properties();
		try {
			Reader in = new InputStreamReader(new FileInputStream(
					System.getProperty("amap.location.file", "stubs/location.properties")), "UTF-8");
			try {
				setting.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(setting.getProperty("latitude")));
		location.setLongitude(Double.parseDouble(setting.getProperty("longitude")));
		location.setTime(System.currentTimeMillis());
		location.setCity(setting.getProperty("city"));
		location.setCityCode(setting.getProperty("cityCode"));
		location.setDistrict(setting.getProperty("district"));
		Bundle extras = new Bundle();
		extras.putString("desc", setting.getProperty("desc"));
		location.setExtras(extras);
		return location;
	}
}
