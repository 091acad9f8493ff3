// Stand-in for the AMap location SDK 1.x class com.amap.api.location.AMapLocation (no served jar has
// the 1.x shape). A fix is an android.location.Location plus the city, city code and district.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String city;

	private String cityCode;

	private String district;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
