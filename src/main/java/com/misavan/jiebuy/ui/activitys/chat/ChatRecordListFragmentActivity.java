/*
 * Hosts the nearby-user list. initFragment puts a ChatRecordListFragment into R.id.content.
 * initView makes the right-hand title text visible, and addListeners routes its taps to onClick,
 * which opens a PopupChatView anchored to that text. init turns on the back button and sets the
 * title before the base class uses them.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.popup.PopupChatView;
import com.misavan.xjwifi.R;

public class ChatRecordListFragmentActivity extends AbsFragmentActivity implements View.OnClickListener {

    private TextView tv_right_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.base_frame_lay);
    }

    @Override
    protected void init() {
        isShowBack = true;
        title = getResources().getString(R.string.near_customer);
    }

    @Override
    protected void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so any fragment already in R.id.content is swapped out.
        fragmentTransaction.replace(R.id.content, new ChatRecordListFragment());
        fragmentTransaction.commit();
    }


    @Override
    protected void initView() {
        tv_right_text = (TextView) findViewById(R.id.menu_right_text);
        tv_right_text.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        tv_right_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.menu_right_text:
                showPopupChatView(v);
                break;

        }
    }


    //显示右上方的弹窗
    private void showPopupChatView(View v) {
        PopupChatView popupMenu = new PopupChatView(this);
        // A new popup is built on every tap and anchored to the tapped view.
        popupMenu.showPopupWindow(v);

    }
}
