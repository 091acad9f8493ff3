/*
 * Flat, serializable bean with one getter and setter per field and no derived values: nothing here
 * computes an age from a birthday or a name from its code.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 约会（活动）信息，列表项与报名用户共用
 */
public class AppointmentInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * activityId, id, userId, loginId and shopId are separate long fields, and nothing here links
	 * one to another.
	 */
	private long activityId;	// 活动id
	private String address;
	/**
	 * age is stored rather than derived from birthday or userBirthday, so it can disagree with
	 * both.
	 */
	private int age;
	private int allStates;
	/**
	 * birthday and userBirthday are set independently, as are sexCode and userSexCode, so
	 * whichever field a view reads decides whose value it shows.
	 */
	private long birthday;
	private long createDatetime;
	/**
	 * cons holds a code and consName holds its text, and the setters do not keep the pair in step,
	 * so set both; the same holds for inviteStyle, objType and type with their Name fields.
	 */
	private int cons;	// 星座
	private String consName;
	private String content;
	/**
	 * Count fields such as creditCount, joinCount, replyCount and seeCount accept any int,
	 * negatives included.
	 */
	private int creditCount;	// 悬赏积分
	private int dis;	// 距离
	private int favoriteCount;
	private long id;
	/**
	 * A plain stored int that this class never keeps in line with any list position.
	 */
	private int index;
	private int inviteStyle;
	private String inviteStyleName;
	private int joinCount;
	private long joinUserCreatetime;
	/**
	 * An int flag rather than a boolean, so callers must compare it against a number.
	 */
	private int joinUserIsSelected;	// 报名用户是否被选中
	private int level;
	private long loginId;
	/**
	 * logo is a String while userLogoId is a long, so the two images are referenced in different
	 * forms.
	 */
	private String logo;
	/**
	 * The name is spelled as it stands, and the accessors follow it, so callers use getNikeName
	 * and setNikeName.
	 */
	private String nikeName;
	private int objType;
	private String objTypeName;
	/**
	 * Kept by reference: setPoint stores the caller's array and getPoint returns that same array,
	 * so changes to its elements show through both.
	 */
	private String[] point;
	private int replyCount;
	private int seeCount;
	private String sexCode;
	private long shopId;
	private String shopName;
	private String signature;
	/**
	 * startDatetime, createDatetime and joinUserCreatetime are longs with no unit enforced here.
	 */
	private long startDatetime;
	private String title;
	private int type;
	private String typeName;
	private long userBirthday;	// 报名用户生日
	private long userId;
	private long userLogoId;
	private String userName;
	/**
	 * Held as text, which keeps any leading zero or plus sign that a number type would drop.
	 */
	private String userPhone;
	private String userSexCode;

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAllStates() {
		return allStates;
	}

	public void setAllStates(int allStates) {
		this.allStates = allStates;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public long getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(long createDatetime) {
		this.createDatetime = createDatetime;
	}

	public int getCons() {
		return cons;
	}

	public void setCons(int cons) {
		this.cons = cons;
	}

	public String getConsName() {
		return consName;
	}

	public void setConsName(String consName) {
		this.consName = consName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCreditCount() {
		return creditCount;
	}

	public void setCreditCount(int creditCount) {
		this.creditCount = creditCount;
	}

	public int getDis() {
		return dis;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getInviteStyle() {
		return inviteStyle;
	}

	public void setInviteStyle(int inviteStyle) {
		this.inviteStyle = inviteStyle;
	}

	public String getInviteStyleName() {
		return inviteStyleName;
	}

	public void setInviteStyleName(String inviteStyleName) {
		this.inviteStyleName = inviteStyleName;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public long getJoinUserCreatetime() {
		return joinUserCreatetime;
	}

	public void setJoinUserCreatetime(long joinUserCreatetime) {
		this.joinUserCreatetime = joinUserCreatetime;
	}

	public int getJoinUserIsSelected() {
		return joinUserIsSelected;
	}

	public void setJoinUserIsSelected(int joinUserIsSelected) {
		this.joinUserIsSelected = joinUserIsSelected;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getLoginId() {
		return loginId;
	}

	public void setLoginId(long loginId) {
		this.loginId = loginId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public String getObjTypeName() {
		return objTypeName;
	}

	public void setObjTypeName(String objTypeName) {
		this.objTypeName = objTypeName;
	}

	public String[] getPoint() {
		return point;
	}

	public void setPoint(String[] point) {
		this.point = point;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getSeeCount() {
		return seeCount;
	}

	public void setSeeCount(int seeCount) {
		this.seeCount = seeCount;
	}

	public String getSexCode() {
		return sexCode;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getStartDatetime() {
		return startDatetime;
	}

	public void setStartDatetime(long startDatetime) {
		this.startDatetime = startDatetime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public long getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(long userBirthday) {
		this.userBirthday = userBirthday;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserLogoId() {
		return userLogoId;
	}

	public void setUserLogoId(long userLogoId) {
		this.userLogoId = userLogoId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserSexCode() {
		return userSexCode;
	}

	public void setUserSexCode(String userSexCode) {
		this.userSexCode = userSexCode;
	}
}
