/*
 * Holds the subviews of one chat row for reuse: each getter looks its view up by id in the row on
 * its first call and keeps it in a field, so later binds skip findViewById. The left and right
 * avatar getters both look up iv_userhead, so the layout the row was inflated from decides which
 * avatar it shows.
 */
package com.misavan.xjwifi.ui.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.image.CircularImage;

public class ChatNodeViewHolder {
	private View view ;
	public TextView tvSendTime;
	public TextView tvContent;
	public CircularImage imageViewLeft;
	public CircularImage imageViewRight;
	public ImageView soundImg;
	/**
	 * Starts true; nothing in this class changes it.
	 */
	public boolean isComMsg = true;
	public TextView tvSound;
	public ImageView errorIconMsg;
	public ImageView errorIconSound;

	public ChatNodeViewHolder(View view) {
		super();
		this.view = view;
	}

	public TextView getTvSendTime() {
		if (tvSendTime == null) {
			this.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
		}
		return tvSendTime;
	}

	public TextView getTvContent() {
		if(tvContent == null){
			this.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
		}
		return tvContent;
	}

	public CircularImage getImageViewLeft() {
		if(imageViewLeft == null){
			this.imageViewLeft = (CircularImage) view.findViewById(R.id.iv_userhead);
		}
		return imageViewLeft;
	}

	public CircularImage getImageViewRight() {
		if(imageViewRight == null){
			// Same id as getImageViewLeft; the two getters differ only in the field they cache.
			this.imageViewRight = (CircularImage) view.findViewById(R.id.iv_userhead);
		}
		return imageViewRight;
	}

	public ImageView getSoundImage() {
		if(soundImg == null){
			this.soundImg = (ImageView) view.findViewById(R.id.tv_chatsound);
		}
		return soundImg;
	}

	public boolean isComMsg() {
		return isComMsg;
	}

	public TextView getTvSound() {
		if(tvSound == null){
			this.tvSound = (TextView) view.findViewById(R.id.tv_soundTime);
		}
		return tvSound;
	}

	

	public ImageView getTvErrorIconMsg() {
		if(errorIconMsg == null){
			this.errorIconMsg = (ImageView) view.findViewById(R.id.error_icon_msg);
		}
		return errorIconMsg;
	}

	public ImageView getTvErrorIconSound() {
		if(errorIconSound == null){
			this.errorIconSound = (ImageView) view.findViewById(R.id.error_icon_sound);
		}
		return errorIconSound;
	}

}
