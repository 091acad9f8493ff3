/*
 * Shows the list titled 我收藏的活动 by placing AppointmentFavourListFragment in the shared
 * activity_my_publish layout, where the title text also serves as a back button. onCreate runs
 * initView, onclick and buildData in that order, because the listener needs the tv_title that
 * initView finds.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentFavourListFragment;
import com.misavan.xjwifi.R;

public class MyAppointmentFavour extends FragmentActivity{

	private TextView tv_title;
	private AppointmentFavourListFragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		initView();
		onclick();
		buildData();
	}
	
	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我收藏的活动");
		Drawable drawable =getResources().getDrawable(R.drawable.nav_arrow);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Draws the arrow to the left of the title text.
		tv_title.setCompoundDrawables(drawable, null, null, null);
	}
	
	private void onclick(){
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void buildData() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		mFragment = (AppointmentFavourListFragment) fragmentManager.findFragmentById(R.id.fl_content);
		// On recreation the fragment manager restores the fragment into fl_content itself, so
		// returning here avoids adding a second copy.
		if (mFragment != null) {
			return;
		}
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    	// Unlike AppointmentSignUpUsers, no id is read from the Intent, and newInstance takes no
    	// arguments.
    	mFragment = AppointmentFavourListFragment.newInstance();
    	fragmentTransaction.add(R.id.fl_content,mFragment);
    	fragmentTransaction.commit();
	}

}
