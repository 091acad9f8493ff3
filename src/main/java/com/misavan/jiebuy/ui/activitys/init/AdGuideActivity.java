/*
 * Shows a full-screen ad image during a 3-second countdown, then leaves by either just closing
 * (type 1) or opening the main or login screen named by the "redirectActivity" extra. The image is
 * fetched by the id in the "phoId" extra and set as the picture layout's background once it loads.
 * Both the countdown's finish and a tap on the ad area go through openHome, whose homeOpened flag
 * lets navigation happen at most once.
 */
package com.misavan.jiebuy.ui.activitys.init;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.ImageLoadingAdapterListener;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

/**
 * Ad界面
 */

public class AdGuideActivity extends BaseActivity {
	private RelativeLayout rl_pic;
	private TextView tv_credit_time;
	private LinearLayout ll_ad;
	private int type;
	private long pidId;
	/**
	 * Counts 3000 ms in 1000 ms steps: onTick updates the seconds label and onFinish navigates. It
	 * is set to null in onDestroy, so later uses check for null.
	 */
	private TimeCount time = new TimeCount(3000, 1000);
	/**
	 * Stops a tap and the countdown finish, arriving close together, from launching the next
	 * screen twice.
	 */
	private boolean homeOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ad_guide);
	}

	@Override
	protected void init() {
		super.init();
		
		isShowBack=false;
		isShowTitle = false;
		// Falls back to 0 when the extra is missing.
		pidId= this.getIntent().getLongExtra("phoId", 0);
		type = getIntent().getIntExtra("type", 0);

	}

	@Override
	protected void buildConvertView() {
		rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
		tv_credit_time = (TextView) findViewById(R.id.tv_credit_time);
		ll_ad = (LinearLayout) findViewById(R.id.ll_ad);

	}

	@Override
	protected void buildData() {
		// Started before the image request, so the countdown runs even if loading is slow or
		// fails.
		time.start();
		ImageUtils.displayImage(ImageUtils.getImgUrl(pidId), new ImageLoadingAdapterListener() {
			public void onLoadingComplete(String imageUri, View view, Bitmap img) {
				// A null bitmap leaves the background unchanged.
				if (img != null) {
					Drawable bd = new BitmapDrawable(getResources(), img);
					rl_pic.setBackgroundDrawable(bd);
				}
			};
		});	

		
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getWindow().setBackgroundDrawable(null);
		if (time != null) {
			time.cancel();
			time = null;
		}
	}

	/**
	 * job定时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// 参数依次为总时长,和计时的时间间隔
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			openHome();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates the remaining time, e.g. 2400 ms shows "2".
			tv_credit_time.setText(millisUntilFinished / 1000 + "");
		}
	}

	private void openHome() {
		if (homeOpened) {
			return;
		}
		homeOpened = true;
		// Type 1 only closes this screen and launches nothing.
		if (type == 1) {
			finish();
		} else {
			String redirectActivity = getIntent().getStringExtra("redirectActivity");
			// Only the exact string "MainActivity" leads to the main screen; any other value,
			// including a missing extra, leads to login.
			if ("MainActivity".equals(redirectActivity)) {
				StartActivityUtils.startActivity(AdGuideActivity.this, MainFragmentActivity.class);
			} else {
				StartActivityUtils.startActivity(AdGuideActivity.this, LoginActivity.class);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_ad:
			if (time != null) {
				// Cancelled so onFinish does not fire after the tap.
				time.cancel();
			}
			openHome();
			break;
		}
	}

	@Override
	protected void buildListeners() {
		ll_ad.setOnClickListener(this);
	}

}
