package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class AddressInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long addrId;
	private long userId;
	private long cityabCode;
	private String addrStreet;
	private String addrConsignee;
	private String addrAreaCode;
	private String addrTelephone;
	private String addrExtension;
	private String addrMobile;
	private String addrPostcode;
	private int addrIsDefault;
	private int addrIsUsed;
	private long addrCreatetime;
	
	private String cityabCodeName;
	/**
	 * @return the addrPostcode
	 */
	public String getAddrPostcode() {
		return addrPostcode;
	}
	/**
	 * @param addrPostcode the addrPostcode to set
	 */
	public void setAddrPostcode(String addrPostcode) {
		this.addrPostcode = addrPostcode;
	}
	/**
	 * @return the addrId
	 */
	public long getAddrId() {
		return addrId;
	}
	/**
	 * @param addrId the addrId to set
	 */
	public void setAddrId(long addrId) {
		this.addrId = addrId;
	}
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}
	/**
	 * @return the cityabCode
	 */
	public long getCityabCode() {
		return cityabCode;
	}
	/**
	 * @param cityabCode the cityabCode to set
	 */
	public void setCityabCode(long cityabCode) {
		this.cityabCode = cityabCode;
	}
	/**
	 * @return the addrStreet
	 */
	public String getAddrStreet() {
		return addrStreet;
	}
	/**
	 * @param addrStreet the addrStreet to set
	 */
	public void setAddrStreet(String addrStreet) {
		this.addrStreet = addrStreet;
	}
	/**
	 * @return the addrConsignee
	 */
	public String getAddrConsignee() {
		return addrConsignee;
	}
	/**
	 * @param addrConsignee the addrConsignee to set
	 */
	public void setAddrConsignee(String addrConsignee) {
		this.addrConsignee = addrConsignee;
	}
	/**
	 * @return the addrAreaCode
	 */
	public String getAddrAreaCode() {
		return addrAreaCode;
	}
	/**
	 * @param addrAreaCode the addrAreaCode to set
	 */
	public void setAddrAreaCode(String addrAreaCode) {
		this.addrAreaCode = addrAreaCode;
	}
	/**
	 * @return the addrTelephone
	 */
	public String getAddrTelephone() {
		return addrTelephone;
	}
	/**
	 * @param addrTelephone the addrTelephone to set
	 */
	public void setAddrTelephone(String addrTelephone) {
		this.addrTelephone = addrTelephone;
	}
	/**
	 * @return the addrExtension
	 */
	public String getAddrExtension() {
		return addrExtension;
	}
	/**
	 * @param addrExtension the addrExtension to set
	 */
	public void setAddrExtension(String addrExtension) {
		this.addrExtension = addrExtension;
	}
	/**
	 * @return the addrMobile
	 */
	public String getAddrMobile() {
		return addrMobile;
	}
	/**
	 * @param addrMobile the addrMobile to set
	 */
	public void setAddrMobile(String addrMobile) {
		this.addrMobile = addrMobile;
	}
	/**
	 * @return the addrIsDefault
	 */
	public int getAddrIsDefault() {
		return addrIsDefault;
	}
	/**
	 * @param addrIsDefault the addrIsDefault to set
	 */
	public void setAddrIsDefault(int addrIsDefault) {
		this.addrIsDefault = addrIsDefault;
	}
	/**
	 * @return the addrIsUsed
	 */
	public int getAddrIsUsed() {
		return addrIsUsed;
	}
	/**
	 * @param addrIsUsed the addrIsUsed to set
	 */
	public void setAddrIsUsed(int addrIsUsed) {
		this.addrIsUsed = addrIsUsed;
	}
	/**
	 * @return the addrCreatetime
	 */
	public long getAddrCreatetime() {
		return addrCreatetime;
	}
	/**
	 * @param addrCreatetime the addrCreatetime to set
	 */
	public void setAddrCreatetime(long addrCreatetime) {
		this.addrCreatetime = addrCreatetime;
	}
	/**
	 * @return the cityabCodeName
	 */
	public String getCityabCodeName() {
		return cityabCodeName;
	}
	/**
	 * @param cityabCodeName the cityabCodeName to set
	 */
	public void setCityabCodeName(String cityabCodeName) {
		this.cityabCodeName = cityabCodeName;
	}
}
