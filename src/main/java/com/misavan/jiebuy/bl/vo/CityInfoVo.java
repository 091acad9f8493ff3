package com.misavan.jiebuy.bl.vo;

/**
 * 搜索中选定的位置：城市与商圈
 */
public class CityInfoVo {

	private long busiCode;	// 商圈编码
	private long busiId;	// 商圈id
	private String city;
	private long cityCode;

	public long getBusiCode() {
		return busiCode;
	}

	public void setBusiCode(long busiCode) {
		this.busiCode = busiCode;
	}

	public long getBusiId() {
		return busiId;
	}

	public void setBusiId(long busiId) {
		this.busiId = busiId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getCityCode() {
		return cityCode;
	}

	public void setCityCode(long cityCode) {
		this.cityCode = cityCode;
	}
}
