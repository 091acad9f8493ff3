package com.misavan.jiebuy.ui.adapter.chat;

import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;

/**
 * Row holder for ChatNodeAdapter, kept in the row view's tag so inflating and findViewById run
 * once per view.
 */
class ViewControl {
    private RoundImageView imageView;
    private TextView chatNameText;
    /**
     * ChatNodeAdapter binds this to the view with id chat_distance and uses it for the last
     * message time.
     */
    private TextView chatTimeText;
    private TextView chatRecordText;
    private TextView chatRecordNumText;

    public ViewControl() {
        super();
    }

    public RoundImageView getImageView() {
        return imageView;
    }

    public void setImageView(RoundImageView imageView) {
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
