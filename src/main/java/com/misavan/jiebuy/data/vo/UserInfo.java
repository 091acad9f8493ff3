/*
 * Plain data holder for one user's profile, session and purse details: every field has a matching
 * getter and setter, and no method checks or converts a value. Being Serializable, all its
 * instance fields, including the nested UserPurse, ShopInfo and photo list, are written whenever
 * the object goes to an object stream.
 */
package com.misavan.jiebuy.data.vo;

import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户或好友的信息；由UserInfoParse/ConnectParse填充，以JSON存入偏好文件，好友表以对象流保存。
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed so object streams written earlier still read back after compatible field changes;
	 * changing this value makes those saved streams fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String loginId;
	private String password;
	private String sessionId;
	private String name;
	private String sex;
	private String sexCode;
	private String signature;
	private long logo;
	private long birthday;
	private long createTime;
	private long lastLoginTime;
	private long credit;
	private float level;
	private long dis;
	private int activityCount;
	private int allStates;
	private boolean hasPayPassword;
	private boolean hasPurse;
	/**
	 * Written along with the user by object serialization, so a non-null UserPurse must itself be
	 * Serializable, or writing the user throws NotSerializableException.
	 */
	private UserPurse userPurse;
	/**
	 * Starts as an empty list, so getPhotos gives null only after setPhotos(null); getPhotos hands
	 * out this same list, so a caller's changes to it change this user.
	 */
	private List<Long> photos = new ArrayList<Long>();
	/**
	 * Same serialization rule as userPurse: a non-null ShopInfo must be Serializable for the user
	 * to be written to an object stream.
	 */
	private ShopInfo shop;	// 旧版本的"我的店铺", 主版本登录不带

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSexCode() {
		return sexCode;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getLogo() {
		return logo;
	}

	public void setLogo(long logo) {
		this.logo = logo;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public long getCredit() {
		return credit;
	}

	public void setCredit(long credit) {
		this.credit = credit;
	}

	public float getLevel() {
		return level;
	}

	public void setLevel(float level) {
		this.level = level;
	}

	public long getDis() {
		return dis;
	}

	public void setDis(long dis) {
		this.dis = dis;
	}

	public int getActivityCount() {
		return activityCount;
	}

	public void setActivityCount(int activityCount) {
		this.activityCount = activityCount;
	}

	public int getAllStates() {
		return allStates;
	}

	public void setAllStates(int allStates) {
		this.allStates = allStates;
	}

	public boolean isHasPayPassword() {
		return hasPayPassword;
	}

	public void setHasPayPassword(boolean hasPayPassword) {
		this.hasPayPassword = hasPayPassword;
	}

	public boolean isHasPurse() {
		return hasPurse;
	}

	public void setHasPurse(boolean hasPurse) {
		this.hasPurse = hasPurse;
	}

	public UserPurse getUserPurse() {
		return userPurse;
	}

	public void setUserPurse(UserPurse userPurse) {
		this.userPurse = userPurse;
	}

	public List<Long> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Long> photos) {
		this.photos = photos;
	}

	public ShopInfo getShop() {
		return shop;
	}

	public void setShop(ShopInfo shop) {
		this.shop = shop;
	}
}
