/*
 * Holds a shop's profile for listing and ordering: location, score and judge values, contact
 * details, image ids, return-cash settings, the shop owner's user id and a product list. Most
 * members are plain fields with getters and setters. getIndustryName and getAreaName are
 * different: each reads its stored comma-separated string and returns only the last segment, so
 * the full string passed to the setter is never returned. Nothing in this class reads the int
 * constants.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.List;

public class ShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int PAI_DUI = 0;
	public static final int SHI_PING = 1;
	public static final int WIFI = 2;
	public static final int DI_KOU_JUAN = 3;
	public static final int HUI_YUAN_KA = 4;
	public static final int DAI_JIN_JUAN = 5;
	public static final int QIAN_BAO_DA_ZHE = 6;
	public static final int SHI_TI = 7;
	public static final int WEI = 8;

	private long id;

	private double score;

	private int judge;

	private String address;

	private int dis;

	private int icons;

	private String industryName;

	private String areaName;

	private String microSite;

	private int isOldMicroSite; // 是否微站0：微信站 1：微商城
	
	private int coReRate;	//返现率

	/**
	 * Separate from OrderInfo's maxCashCoupon field; neither is copied into the other here.
	 */
	private int maxCashCoupon;//订单最大可使用返现券数量
	
	/**
	 * logo and shopLog are two distinct long fields, each with its own accessors.
	 */
	private long logo;
	
	private double lat;

	private double lng;

	// 商家userId
	private long shopUserId;
	
	private String prevWaveCode;
	
	/**
	 * The same UserPurse reference the caller set, with no copy made.
	 */
	private UserPurse userPurse;

	private String tel;

	private String businessTime;
	/**
	 * 商家logo*/
	private long shopLog;

	private long banner;

	private String shopName;
	
	/**
	 * Stays null until setProducts is called, so callers must check it before iterating.
	 */
	private List<GoodsInfo> products;

	public String getMicroSite() {
		return microSite;
	}

	public void setMicroSite(String microSite) {
		this.microSite = microSite;
	}

	public int getIsOldMicroSite() {
		return isOldMicroSite;
	}

	public void setIsOldMicroSite(int isOldMicroSite) {
		this.isOldMicroSite = isOldMicroSite;
	}

	public int getCoReRate() {
		return coReRate;
	}

	public void setCoReRate(int coReRate) {
		this.coReRate = coReRate;
	}

	public int getMaxCashCoupon() {
		return maxCashCoupon;
	}

	public void setMaxCashCoupon(int maxCashCoupon) {
		this.maxCashCoupon = maxCashCoupon;
	}

	public long getLogo() {
		return logo;
	}

	public void setLogo(long logo) {
		this.logo = logo;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public long getShopUserId() {
		return shopUserId;
	}

	public void setShopUserId(long shopUserId) {
		this.shopUserId = shopUserId;
	}

	public String getPrevWaveCode() {
		return prevWaveCode;
	}

	public void setPrevWaveCode(String prevWaveCode) {
		this.prevWaveCode = prevWaveCode;
	}

	public UserPurse getUserPurse() {
		return userPurse;
	}

	public void setUserPurse(UserPurse userPurse) {
		this.userPurse = userPurse;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBusinessTime() {
		return businessTime;
	}

	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}

	public long getBanner() {
		return banner;
	}

	public void setBanner(long banner) {
		this.banner = banner;
	}

	public long getShopLog() {
		return shopLog;
	}

	public void setShopLog(long shopLog) {
		this.shopLog = shopLog;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public List<GoodsInfo> getProducts() {
		return products;
	}

	public void setProducts(List<GoodsInfo> products) {
		this.products = products;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getJudge() {
		return judge;
	}

	public void setJudge(int judge) {
		this.judge = judge;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDis() {
		return dis;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}

	public int getIcons() {
		return icons;
	}

	public void setIcons(int icons) {
		this.icons = icons;
	}

	public String getIndustryName() {
		// Starts as an empty string, so a null industryName yields "" rather than null.
		String  industryNameSplit = "";
		if(this.industryName != null) {
			// Example: "A,B,C" returns "C". split drops trailing empty strings, so "A,B," gives
			// [A, B] and returns "B". A string of only commas gives an empty array, which the
			// length check catches, returning "". An empty string gives [""] and returns "".
			String[] arStrings = industryName.split(",");
			if(arStrings.length >0){
				industryNameSplit =  arStrings[arStrings.length-1];
			}
		}
		return industryNameSplit;
	}

	/**
	 * Stores the whole string; the last segment is cut out again on every read.
	 */
	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}

	/**
	 * Uses the same last-segment rule as getIndustryName, so "X,Y" returns "Y" and null returns
	 * "".
	 */
	public String getAreaName() {
		String  areaNameSplit = "";
		if(this.areaName != null){
			String[] arStrings = areaName.split(",");
			if (arStrings.length>0) {
				areaNameSplit =  arStrings[arStrings.length - 1];
			}
		}
		return areaNameSplit;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

}
