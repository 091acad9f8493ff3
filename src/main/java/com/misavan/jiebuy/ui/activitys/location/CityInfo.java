/*
 * Serializable value holder for one city, filled through setters and read through getters.
 * getPxChar derives an upper-case grouping key from pinyin. Most fields are stored as strings,
 * including the coordinates, so callers parse lat and lng themselves.
 */
package com.misavan.jiebuy.ui.activitys.location;

import java.io.Serializable;

/**
 * 城市（城市选择列表、热门城市）
 */
public class CityInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String acronym;		// 简拼
	private long code;
	private String divisionStr;
	private String isOpen;
	private String lat;
	private String lng;
	private String locationId;
	private String onlineTime;
	private long parentId;
	private String pinyin;		// 全拼
	private String rank;
	private int type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAcronym() {
		return acronym;
	}

	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	public String getDivisionStr() {
		return divisionStr;
	}

	public void setDivisionStr(String divisionStr) {
		this.divisionStr = divisionStr;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * 拼音首字母（大写），用于分组与索引；没有拼音时为 "#"
	 */
	public String getPxChar() {
		// A null or empty pinyin goes into the "#" group, the same entry MyLetterListView shows
		// first.
		if (pinyin == null || pinyin.length() == 0) {
			return "#";
		}
		// Example: "beijing" gives "B". Only the first character is used, so the acronym field
		// plays no part in the key.
		return pinyin.substring(0, 1).toUpperCase();
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
