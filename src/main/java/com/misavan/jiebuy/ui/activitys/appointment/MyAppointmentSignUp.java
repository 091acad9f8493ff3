/*
 * Shows the list of appointments the user has signed up for. It reuses the activity_my_publish
 * layout with a different title. initView must run before onclick because onclick attaches the
 * back action to the tv_title that initView finds. buildData then fills fl_content with an
 * AppointmentMySignUpListFragment.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentMySignUpListFragment;
import com.misavan.xjwifi.R;

/**
 * 我报名的活动列表
 *
 */
public class MyAppointmentSignUp extends FragmentActivity {
    private TextView tv_title;
    private AppointmentMySignUpListFragment mFragment;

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
        tv_title.setText("我报名的活动");
        Drawable drawable =getResources().getDrawable(R.drawable.nav_arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The bounds are set first because setCompoundDrawables draws a drawable only if its
        // bounds are set.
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
        // The existing fragment is reused only if fl_content already holds this exact type, as it
        // does after recreation. If the container is empty or holds something else, the code falls
        // through and adds a fresh instance.
        if (fragmentManager.findFragmentById(R.id.fl_content) instanceof AppointmentMySignUpListFragment) {
            mFragment = (AppointmentMySignUpListFragment) fragmentManager.findFragmentById(R.id.fl_content);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mFragment= AppointmentMySignUpListFragment.newInstance();
        fragmentTransaction.add(R.id.fl_content,mFragment);
        fragmentTransaction.commit();
    }

}
