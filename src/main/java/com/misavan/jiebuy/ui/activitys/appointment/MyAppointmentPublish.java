/*
 * Shows the list of appointments the user has published. onCreate inflates activity_my_publish,
 * then initView sets the title text and a left arrow icon, onclick makes the title close the
 * screen, and buildData places an AppointmentPublishListFragment in fl_content. The call order
 * matters because onclick uses the tv_title that initView assigns.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentPublishListFragment;
import com.misavan.xjwifi.R;

/**
 * 我发布的活动列表
 *
 */
public class MyAppointmentPublish extends FragmentActivity {
    private TextView tv_title;
    private AppointmentPublishListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initView();
        onclick();
        buildData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我发布的活动");
        Drawable drawable =getResources().getDrawable(R.drawable.nav_arrow);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(drawable, null, null, null); //设置左图标

    }
    private void onclick(){
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    protected void buildData(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // When the activity is recreated, the fragment manager has already restored the fragment
        // in fl_content, so reusing it and returning avoids stacking a second copy.
        mFragment = (AppointmentPublishListFragment) fragmentManager.findFragmentById(R.id.fl_content);
        if (mFragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mFragment= AppointmentPublishListFragment.newInstance();
        fragmentTransaction.add(R.id.fl_content,mFragment);
        fragmentTransaction.commit();
    }

 }
