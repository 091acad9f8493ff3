/*
 * Shows recent visitors in the shared activity_my_publish layout. initView finds tv_title and
 * gives it a title and a left arrow, onclick turns a tap on that title into finish(), and
 * buildData fills fl_content with an AppointmentVisitorListFragment. The title must be found
 * before the listener is attached, which is why initView runs first.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentVisitorListFragment;
import com.misavan.xjwifi.R;

public class MyAppointmentVisitor extends FragmentActivity {
     private TextView tv_title;
    private AppointmentVisitorListFragment mFragment;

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
        tv_title.setText("近期访客");
        Drawable drawable =getResources().getDrawable(R.drawable.nav_arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Without the bounds set just above, this call would show no icon.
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
        // A fragment restored into fl_content after recreation is kept as is. A new one is added
        // only when the container is empty.
        mFragment = (AppointmentVisitorListFragment) fragmentManager.findFragmentById(R.id.fl_content);
        if (mFragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mFragment= AppointmentVisitorListFragment.newInstance();
        fragmentTransaction.add(R.id.fl_content,mFragment);
        fragmentTransaction.commit();
    }
}
