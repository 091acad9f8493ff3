/*
 * Holds one nearby shop's data: area names, owner id, camera and wifi counts, SSID, category
 * codes, coordinates, contact details, URLs and distance. It can be passed between Android
 * components as a Parcelable or stored through Java serialization. A Parcel has no field names, so
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order. Only
 * thirteen fields travel through the Parcel. Serialization covers every instance field.
 */
package com.misavan.xjwifi.vo.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShopInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String area1;
	private String area2;
	private String area3;
	
	private long cimlsUserId;
	private int cameraCount;
	
	private String ssid;
	
	private int mainType;	// 门店的主营业务的分类1：美食火锅，2：美容美发，3：休闲娱乐，4：医疗，5：银行网点，6：批发市场，7：体育馆，8：商业购物；9：机场，10：酒店，11：电影院，12：快餐，13：学校，14：超市卖场,15：企事业单位，16：商务写字楼，17：中小学；19：其它
	
	/**
	 * shopURl and shopURrl are separate fields with separate accessors. Of the two, only shopURrl
	 * is written to a Parcel.
	 */
	private String shopURl;
	private int shopType;// 分类：1：代表餐饮，2：代表不是餐饮
	private double latitude;	// 纬度
	private double longitude;	// 经度
	private long shopId;
	private String shopImgUrl;
	private String shopName;
	private String shopAddr;
	private String shopBusiness;
	private int distance;      // 距离当前位置，单位：米
	private int wifiNum;
	private String shopURrl;
	private String tel;
	private long siteId;
	private String editURl;		// 商家编辑门店信息地址


	public String getArea1() {
		return area1;
	}

	public void setArea1(String area1) {
		this.area1 = area1;
	}

	public String getArea2() {
		return area2;
	}

	public void setArea2(String area2) {
		this.area2 = area2;
	}
	
	public String getArea3() {
		return area3;
	}
	
	public void setArea3(String area3) {
		this.area3 = area3;
	}

	public long getCimlsUserId() {
		return cimlsUserId;
	}

	public void setCimlsUserId(long cimlsUserId) {
		this.cimlsUserId = cimlsUserId;
	}

	public int getCameraCount() {
		return cameraCount;
	}

	public void setCameraCount(int cameraCount) {
		this.cameraCount = cameraCount;
	}
	
	public String getSsid() {
		return ssid;
	}
	
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getMainType() {
		return mainType;
	}

	public void setMainType(int mainType) {
		this.mainType = mainType;
	}

	public String getShopURl() {
		return shopURl;
	}

	public void setShopURl(String shopURl) {
		this.shopURl = shopURl;
	}

	public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public String getShopImgUrl() {
		return shopImgUrl;
	}

	public void setShopImgUrl(String shopImgUrl) {
		this.shopImgUrl = shopImgUrl;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddr() {
		return shopAddr;
	}

	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}

	public String getShopBusiness() {
		return shopBusiness;
	}

	public void setShopBusiness(String shopBusiness) {
		this.shopBusiness = shopBusiness;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getWifiNum() {
		return wifiNum;
	}

	public void setWifiNum(int wifiNum) {
		this.wifiNum = wifiNum;
	}

	public String getShopURrl() {
		return shopURrl;
	}

	public void setShopURrl(String shopURrl) {
		this.shopURrl = shopURrl;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public String getEditURl() {
		return editURl;
	}

	public void setEditURl(String editURl) {
		this.editURl = editURl;
	}

	/**
	 * Returning 0 tells Android that the parcelled content holds no special objects such as file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeLong(cimlsUserId);
		parcel.writeLong(shopId);
		parcel.writeLong(siteId);
		parcel.writeString(shopURrl);
		parcel.writeString(tel);
		parcel.writeString(shopName);
		parcel.writeString(shopImgUrl);
		parcel.writeString(shopBusiness);
		parcel.writeInt(wifiNum);
		parcel.writeInt(cameraCount);
		parcel.writeDouble(latitude);
		parcel.writeDouble(longitude);
		parcel.writeInt(distance);
	}
	
	/**
	 * Android finds this through reflection, so it must stay public, static, final and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<ShopInfo> CREATOR = new Creator<ShopInfo>() {
		@Override
		public ShopInfo[] newArray(int size) {
			// The array elements start as null, and Android fills them when it unparcels each
			// element.
			return new ShopInfo[size];
		}
		
		@Override
		public ShopInfo createFromParcel(Parcel source) {
			// The object is built with the no-arg constructor and then filled through setters.
			// Fields that are not in the Parcel keep their defaults: area1 to area3, ssid,
			// shopURl, shopAddr and editURl are null, and mainType and shopType are 0.
			ShopInfo shopInfo = new ShopInfo();
			shopInfo.setCimlsUserId(source.readLong());
			shopInfo.setShopId(source.readLong());
			shopInfo.setSiteId(source.readLong());
			shopInfo.setShopURrl(source.readString());
			shopInfo.setTel(source.readString());
			shopInfo.setShopName(source.readString());
			shopInfo.setShopImgUrl(source.readString());
			shopInfo.setShopBusiness(source.readString());
			shopInfo.setWifiNum(source.readInt());
			shopInfo.setCameraCount(source.readInt());
			shopInfo.setLatitude(source.readDouble());
			shopInfo.setLongitude(source.readDouble());
			shopInfo.setDistance(source.readInt());
			return shopInfo;
		}
	};
}
