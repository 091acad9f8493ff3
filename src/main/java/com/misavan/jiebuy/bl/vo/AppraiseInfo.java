/*
 * Serializable review record with a nested Statistics summary; both are flat beans with plain
 * accessors and no checks.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 商品/店铺评价
 */
public class AppraiseInfo implements Serializable {

	/**
	 * A fixed UID keeps serialized copies readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only records the choice; nothing in this class hides name or userName when it is true.
	 */
	private boolean anonymous;	// 是否匿名
	private String content;
	private long dateTime;
	private long id;
	private String name;
	private long orderId;
	/**
	 * Kept by reference, so changes to a list after setPhotos or getPhotos also change this
	 * object.
	 */
	private List<Long> photos;	// 晒单图片id
	private String replyContent;	// 商家回复
	private String replyUserName;
	/**
	 * A double with no range check, so any value set is kept as given.
	 */
	private double score;
	/**
	 * showOrder and photos are set independently, so showOrder can be true while photos is null or
	 * empty.
	 */
	private boolean showOrder;	// 是否晒单
	private long userId;
	private long userLogoId;
	private String userName;

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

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

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public List<Long> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Long> photos) {
		this.photos = photos;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public boolean isShowOrder() {
		return showOrder;
	}

	public void setShowOrder(boolean showOrder) {
		this.showOrder = showOrder;
	}

	public long getUserId() {
		return userId;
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

	/**
	 * 评价统计（好评、中评、差评、总数、平均分）
	 */
	public static class Statistics implements Serializable {

		/**
		 * Statistics is a separate Serializable class and has its own fixed serialVersionUID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * total is stored, not summed: nothing checks that it equals positive + neutral +
		 * negative, so counts of 3, 1 and 0 with a total of 5 are kept as given.
		 */
		private int negative;
		private int neutral;
		private int positive;
		/**
		 * The summary's own stored average, not computed from any reviews.
		 */
		private double score;
		private int total;

		public int getNegative() {
			return negative;
		}

		public void setNegative(int negative) {
			this.negative = negative;
		}

		public int getNeutral() {
			return neutral;
		}

		public void setNeutral(int neutral) {
			this.neutral = neutral;
		}

		public int getPositive() {
			return positive;
		}

		public void setPositive(int positive) {
			this.positive = positive;
		}

		public double getScore() {
			return score;
		}

		public void setScore(double score) {
			this.score = score;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
	}
}
