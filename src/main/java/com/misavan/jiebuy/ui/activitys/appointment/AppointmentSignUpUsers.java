/*
 * Hosts AppointmentSignUpUsersFragment for one activity id under the title 报名用户, inside the shared
 * activity_my_publish layout, where the title text also works as a back button. onCreate runs
 * initView, onclick and buildData in that order. The listener needs tv_title, which initView finds
 * first, and the fragment is added only after the id is read from the launching Intent.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentSignUpUsersFragment;
import com.misavan.xjwifi.R;

public class AppointmentSignUpUsers extends FragmentActivity{

	private TextView tv_title;
	private AppointmentSignUpUsersFragment mFragment;
	private long activityId;
	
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
		tv_title.setText("报名用户");
		Drawable drawable =getResources().getDrawable(R.drawable.nav_arrow);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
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
		// A missing "activityId" extra yields 0, and that 0 is still passed to newInstance.
		activityId = getIntent().getLongExtra("activityId", 0L);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		mFragment = (AppointmentSignUpUsersFragment) fragmentManager.findFragmentById(R.id.fl_content);
		// After the activity is recreated, the fragment manager has already restored the fragment
		// into fl_content, so adding another here would stack a duplicate.
		if (mFragment != null) {
			return;
		}
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    	mFragment = AppointmentSignUpUsersFragment.newInstance(activityId);
    	fragmentTransaction.add(R.id.fl_content,mFragment);
    	fragmentTransaction.commit();
	}

}
