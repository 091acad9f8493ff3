/*
 * Holds the views of one chat row: a circular avatar and text views for the name, time, last
 * record and record count, reached through plain getters and setters with no behaviour of their
 * own.
 */
package com.misavan.xjwifi.adapter;

import android.widget.TextView;

import com.misavan.xjwifi.ui.common.image.CircularImage;

class ViewControl {
	/**
	 * Every field stays null until its setter is called, since the class looks up no views itself.
	 */
	private CircularImage imageView ;
	private TextView chatNameText ;
	private TextView chatTimeText ;
	private TextView chatRecordText ;
	private TextView chatRecordNumText ;
	
	public CircularImage getImageView() {
		return imageView;
	}
	public void setImageView(CircularImage imageView) {
		this.imageView = imageView;
	}
	
	public TextView getChatNameText() {
		return chatNameText;
	}
	public void setChatNameText(TextView chatNameText) {
		this.chatNameText = chatNameText;
	}
	public TextView getChatTimeText() {
		return chatTimeText;
	}
	public void setChatTimeText(TextView chatTimeText) {
		this.chatTimeText = chatTimeText;
	}
	public TextView getChatRecordText() {
		return chatRecordText;
	}
	public void setChatRecordText(TextView chatRecordText) {
		this.chatRecordText = chatRecordText;
	}	
	public TextView getChatRecordNumText() {
		return chatRecordNumText;
	}
	public void setChatRecordNumText(TextView chatRecordNumText) {
		this.chatRecordNumText = chatRecordNumText;
	}
	
}
