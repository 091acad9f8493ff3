package com.misavan.jiebuy.bl.vo;

/**
 * 更多功能/分享平台的一项：图标、文字和位置
 */
public class MoreFunction {

	private int imageId;
	private String imageIdIntroduced;	// 图标下方的文字
	private int position;
	private int textPicId;	// 文字左侧的图标
	private int num;	// 角标数量
	private String price;	// 分享可得的优惠
	private boolean get;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getImageIdIntroduced() {
		return imageIdIntroduced;
	}

	public void setImageIdIntroduced(String imageIdIntroduced) {
		this.imageIdIntroduced = imageIdIntroduced;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTextPicId() {
		return textPicId;
	}

	public int getNum() {
		return num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isGet() {
		return get;
	}

	public void setGet(boolean get) {
		this.get = get;
	}
}
