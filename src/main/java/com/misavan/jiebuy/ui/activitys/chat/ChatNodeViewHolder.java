/*
 * Caches the child views of one chat row. Each getter calls findViewById on the row's root view
 * only while its field is still null, and then returns the stored result. The fields are public,
 * so code that assigns one directly bypasses the lookup. isComMsg starts as true and is only read
 * back here.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.xjwifi.R;

public class ChatNodeViewHolder {


    /**
     * Root of the row; every getter looks up its child views under it.
     */
    private View view;

    public ChatNodeViewHolder(View view) {
        super();
        this.view = view;
    }

    public TextView tvSendTime;
    public TextView tvContent;
    public RoundImageView imageViewLeft;
    public RoundImageView imageViewRight;
    public ImageView soundImg;
    /**
     * Defaults to true; nothing in this class changes it.
     */
    public boolean isComMsg = true;

    public TextView tvSound;
    public ImageView errorIconMsg, errorIconSound;

    public TextView getTvSendTime() {
        if (tvSendTime == null) {
            tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
        }
        return tvSendTime;
    }

    public TextView getTvContent() {
        if (tvContent == null) {
            tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
        }
        return tvContent;
    }

    public RoundImageView getImageViewLeft() {
        if (imageViewLeft == null) {
            imageViewLeft = (RoundImageView) view.findViewById(R.id.iv_userhead);
        }
        return imageViewLeft;
    }

    public RoundImageView getImageViewRight() {
        if (imageViewRight == null) {
            // Looks up the same id, iv_userhead, as getImageViewLeft, so each field holds
            // whichever view with that id sits in this row.
            imageViewRight = (RoundImageView) view.findViewById(R.id.iv_userhead);
        }
        return imageViewRight;
    }

    public ImageView getSoundImage() {
        if (soundImg == null) {
            // The field is an ImageView although the id is named tv_chatsound.
            soundImg = (ImageView) view.findViewById(R.id.tv_chatsound);
        }
        return soundImg;
    }

    public boolean isComMsg() {
        return isComMsg;
    }

    public TextView getTvSound() {
        if (tvSound == null) {
            tvSound = (TextView) view.findViewById(R.id.tv_soundTime);
        }
        return tvSound;
    }

    public ImageView getTvErrorIconMsg() {
        if (errorIconMsg == null) {
            errorIconMsg = (ImageView) view.findViewById(R.id.error_icon_msg);
        }
        return errorIconMsg;
    }

    public ImageView getTvErrorIconSound() {
        if (errorIconSound == null) {
            errorIconSound = (ImageView) view.findViewById(R.id.error_icon_sound);
        }
        return errorIconSound;
    }

}
