/*
 * Lists the appointments published by another user, whose id arrives as a long extra under
 * EXTRA_USER_ID. The steps run in order: initView sets the title and arrow, onclick makes the
 * title finish the activity, and buildData reads the id and passes it to
 * OtherAppoPublishListFragment.newInstance. When the activity is recreated, the fragment already
 * in fl_content is kept.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.OtherAppoPublishListFragment;
import com.misavan.xjwifi.R;

public class OtherAppoListActivity extends FragmentActivity {
   /**
    * Intent extra key under which callers put the user id as a long.
    */
   public static String EXTRA_USER_ID = "activityUserId";
    private TextView tv_title;
   private OtherAppoPublishListFragment mFragment;
    /**
     * Stays 0 if the intent has no EXTRA_USER_ID, and that 0 is then handed to the fragment.
     */
    long activityUserId = 0;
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
        tv_title.setText("他的活动");
        Drawable drawable =getResources().getDrawable(R.drawable.nav_arrow);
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
        // The id is read even when an existing fragment is reused. In that case the value is
        // stored but not passed on, since the restored fragment was built with its own id.
        activityUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The instanceof test makes reuse depend on the container holding this type. An empty
        // container yields false and leads to a new fragment.
        if (fragmentManager.findFragmentById(R.id.fl_content) instanceof OtherAppoPublishListFragment) {
            mFragment = (OtherAppoPublishListFragment) fragmentManager.findFragmentById(R.id.fl_content);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mFragment= OtherAppoPublishListFragment.newInstance(activityUserId);
        fragmentTransaction.add(R.id.fl_content,mFragment);
        fragmentTransaction.commit();
    }
}
