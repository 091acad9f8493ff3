/*
 * Splash screen that tries a background auto-login with cached credentials and, 3 seconds after
 * creation, chooses where to go. A successful login reply on handler flips redirectActivity from
 * "LoginActivity" to "MainActivity". The timer task reads that field once, so a reply arriving
 * after the 3 seconds still ends on login. First-time users go to the guide screen; others go to
 * an ad screen when a stored ad exists for the current district, otherwise straight to main or
 * login. The chosen target is forwarded as the "redirectActivity" extra so the guide and ad
 * screens can continue there.
 */
package com.misavan.jiebuy.ui.activitys.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 初始化
 */

public class InitActivity extends Activity implements IErrorCode {
	private CacheManager cacheManager;
	private Timer timer = new Timer();
	private CommonBill commonBill = new CommonBill();
	private UserBill userBill= new UserBill();
	/**
	 * Volatile because handler writes it and the Timer's own thread reads it.
	 */
	private volatile String redirectActivity = "LoginActivity";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init_layout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		cacheManager = new CacheManager(InitActivity.this.getApplicationContext());
		
		// Clears preferences and then starts auto-login off the UI thread, so the splash layout is
		// not blocked.
		ThreadPoolUtils.submit(new Runnable() {
			@Override
			public void run() {
				try { 
					commonBill.clearSharedPreferences(getApplicationContext());
					
				    startActivity();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
			// 定时器 延迟跳转到guide页面
		timer.schedule(new IniTimerTask(), 3000);

	}
	
	public void startActivity() {
		UserInfo  userInfo = cacheManager.getUserInfo(getApplicationContext());
		// Without cached user info no login is attempted and the target stays "LoginActivity".
		if (userInfo != null) {
			// The outcome arrives later as a message on handler.
			userBill.login(handler, getApplicationContext(), userInfo.getLoginId(), userInfo.getPassword());
		}
	}

	/**
	 * 初始化定时器
	 */
	public class IniTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's background thread after the 3000 ms delay.
		 */
		public void run() {
			if (commonBill.getIsFirsInto(getApplicationContext())) {
				Intent intent = new Intent();
				intent.putExtra("redirectActivity", redirectActivity);
				StartActivityUtils.startActivity(InitActivity.this, GuideActivity.class,intent);
			} else {
				String city = commonBill.getLocationInfo(
						InitActivity.this.getApplicationContext()).getDistrict();
				long adId = commonBill.getProxyAdLocal(InitActivity.this.getApplicationContext(), city);
				// A non-positive id or an ad that no longer exists falls through to direct
				// navigation.
				if (adId > 0 && commonBill.isExistProxyAd(InitActivity.this.getApplicationContext(), adId)) {
					Intent intent = new Intent();
					intent.putExtra("phoId", adId);
					intent.putExtra("redirectActivity", redirectActivity);
					StartActivityUtils.startActivity(InitActivity.this, AdGuideActivity.class,intent);
					// Returns right after finishing so the shared finish below is not reached a
					// second time.
					finish();
					return ;
				}
				if ("MainActivity".equals(redirectActivity)) {
					StartActivityUtils.startActivity(InitActivity.this, MainFragmentActivity.class);

				} else {
					StartActivityUtils.startActivity(InitActivity.this, LoginActivity.class);
				}
			}
			finish();
		}
	}

	// handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On a system error the message text is shown as a toast and the target stays
			// unchanged.
			case -1:// 系统错误
				StringUtils.toast(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			case RESULT_SUCCEED_LOGIN:// 登录成功
				InitActivity.this.redirectActivity = "MainActivity";
				break;	
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getWindow().setBackgroundDrawable(null);
		// Drops pending messages so a late login reply is not handled after destruction.
		handler.removeCallbacksAndMessages(null);
    	if(timer != null) {
    		// Cancelling before the delay ends means the task never navigates.
    		timer.cancel(); 
    		timer.purge(); 
    		timer = null;
    	}
	}

}
