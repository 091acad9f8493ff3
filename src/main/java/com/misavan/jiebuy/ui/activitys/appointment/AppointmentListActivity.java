/*
 * Hosts one AppointmentListFragment that lists either nearby or popular activities, chosen by the
 * int extra EXTRA_APPO_TYPE. onCreate binds the title and right menu text, wires their clicks and
 * then builds the fragment. Tapping the title closes the screen, and tapping the menu text opens a
 * PopupActivityView anchored to it.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentListFragment;
import com.misavan.jiebuy.ui.activitys.common.popup.PopupActivityView;
import com.misavan.xjwifi.R;

/**
 * <p>
 * Title: AppointmentListActivity.java
 * </p>
 * <p>
 * Description:附近活动/热门活动
 * </p>
 * 
 */
public class AppointmentListActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Intent key for the list type. A value of 1 selects nearby, and any other value, including a
	 * missing extra (read as 0), selects popular.
	 */
	public static String EXTRA_APPO_TYPE = "hot_appointment";
	private TextView tv_title, tv_right_text;

	private AppointmentListFragment mFragment;

	/**
	 * Type id for nearby activities, compared with the extra in buildData.
	 */
	private int appoType = 1;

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
		// setCompoundDrawables draws nothing until bounds are set, so the arrow is sized to its
		// minimum size before it is placed left of the title.
		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_title.setCompoundDrawables(drawable, null, null, null);
		tv_right_text = (TextView) findViewById(R.id.menu_right_text);
		tv_right_text.setVisibility(View.VISIBLE);
	}

	private void onclick() {
		tv_right_text.setOnClickListener(this);
		tv_title.setOnClickListener(this);
	}

	protected void buildData() {
		if (appoType == getIntent().getIntExtra(EXTRA_APPO_TYPE, 0)) {
			tv_title.setText("附近活动");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			mFragment = (AppointmentListFragment) fragmentManager
					.findFragmentById(R.id.fl_content);
			// A fragment that already exists in fl_content after a recreation is kept; the
			// transaction is then committed empty.
			if (mFragment == null) {
				mFragment = AppointmentListFragment.newInstance(appoType);
				fragmentTransaction.add(R.id.fl_content, mFragment);
			}
			fragmentTransaction.commit();
		} else {
			tv_title.setText("热门活动");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			mFragment = (AppointmentListFragment) fragmentManager
					.findFragmentById(R.id.fl_content);
			if (mFragment == null) {
				// The popular list is always created with type 2, whatever value the extra held.
				mFragment = AppointmentListFragment.newInstance(2);
				fragmentTransaction.add(R.id.fl_content, mFragment);
			}
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.menu_right_text:
			showPopupChatView(view);
			break;

		default:
			break;
		}
	}

	private void showPopupChatView(View anchor) {
		new PopupActivityView(this).showPopupWindow(anchor);
	}
}
