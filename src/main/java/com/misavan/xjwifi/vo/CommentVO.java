/*
 * Comment record with a user id, user name, content, integer point and time string, made
 * Parcelable so it can travel in a Bundle. writeToParcel and createFromParcel must handle the five
 * fields in the same order (long, string, string, int, string), since a Parcel holds no field
 * names.
 */
package com.misavan.xjwifi.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shop comment of the older version's comment list (ConmentCall.getComment), carried in a
 * Bundle as a Parcelable.
 */
public class CommentVO implements Parcelable {

	private long userId;
	private String userName;
	private String content;
	private int point;
	private String commentTime;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	/** The comment time as the list shows it. */
	public String getCommentTime_() {
		// Returns the stored commentTime unchanged, the same value as getCommentTime.
		return commentTime;
	}

	@Override
	public int describeContents() {
		// 0 because none of the fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(userId);
		parcel.writeString(userName);
		parcel.writeString(content);
		parcel.writeInt(point);
		parcel.writeString(commentTime);
	}

	public static final Parcelable.Creator<CommentVO> CREATOR = new Creator<CommentVO>() {
		@Override
		public CommentVO[] newArray(int size) {
			// Parcel calls this to build typed arrays, for example for a CommentVO[] extra.
			return new CommentVO[size];
		}

		@Override
		public CommentVO createFromParcel(Parcel source) {
			// Rebuilt through the no-argument constructor and the setters. A new field must be
			// added to both methods at the same position.
			CommentVO vo = new CommentVO();
			vo.setUserId(source.readLong());
			vo.setUserName(source.readString());
			vo.setContent(source.readString());
			vo.setPoint(source.readInt());
			vo.setCommentTime(source.readString());
			return vo;
		}
	};
}
