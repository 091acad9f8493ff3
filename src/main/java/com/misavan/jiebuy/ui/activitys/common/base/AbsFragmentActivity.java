/*
 * Base for fragment-hosting screens that builds a title bar and runs a fixed setup sequence.
 * Subclasses call the two-argument onCreate, which hides the window title and sets the layout. It
 * then calls init, initFragment, initView, addListeners and initData in that order. A broadcast
 * receiver registered in onStart finishes the screen when the shared finish action is broadcast.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.xjwifi.R;

public abstract class AbsFragmentActivity extends FragmentActivity implements IErrorCode {

	protected String title;
	protected boolean isShowBack = true;
	protected boolean isSHowTitle = true;
	private TextView tv_title;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * The title bar is read after init, so init can still change title, isShowBack or isSHowTitle.
	 * initFragment runs before initView, so views can use the fragments it creates.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutResID) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResID);
		init();

		if (isSHowTitle) {
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(title);
			if (isShowBack) {
				Drawable backDr = getResources().getDrawable(R.drawable.nav_arrow);
				backDr.setBounds(0, 0, backDr.getMinimumWidth(), backDr.getMinimumHeight());
				tv_title.setCompoundDrawables(backDr, null, null, null);
				tv_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		initFragment();
		initView();
		addListeners();
		initData();
	}

	protected void init() {
	}

	protected abstract void initFragment();

	protected abstract void initView();

	protected abstract void addListeners();

	protected abstract void initData();

	private boolean finishReceiverRegistered = false;

	@Override
	protected void onStart() {
		// onStart runs each time the screen becomes visible again, and this flag keeps the
		// receiver from being registered a second time.
		if (!finishReceiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.misavan.xjwifi.finish");
			registerReceiver(broadcastReceiver, intentFilter);
			finishReceiverRegistered = true;
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
