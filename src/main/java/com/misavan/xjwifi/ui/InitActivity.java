/*
 * Splash screen that decides where the app starts. After a delay it checks the cached user: no
 * user, or user type 1, leads to login. A user with a zero offline sign is logged in again, and
 * the handler routes the result codes to the main, bind-phone or login screen. Before the chosen
 * screen opens, the first-run guide is shown instead, or the ad page when ads are cached for the
 * current city and district.
 */
package com.misavan.xjwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.CommonBill;
import com.misavan.xjwifi.bll.InitBll;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.ui.login.BindPhoneActivity;
import com.misavan.xjwifi.ui.login.LoginActivity;
import com.misavan.xjwifi.vo.AdPicVO;
import com.misavan.xjwifi.vo.UserInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InitActivity extends Activity {

	
	private Timer timer;
	private InitBll initBll;
	private UserBll userBll;
	private CacheManager cacheManager;
	private CommonBill commonBill;

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// 20002 shows the message and goes to login; 20008 shows it and still goes to the main
			// screen.
			case 20002:
				Toast.makeText(InitActivity.this, msg.obj+"", Toast.LENGTH_SHORT).show();
				startActivity("LoginActivity", LoginActivity.class);
				finish();
				break;
			case 20009:
				startActivity("BindPhoneActivity", BindPhoneActivity.class);
				finish();
				break;
			case 20001:
				startActivity("MainActivity", MainActivity.class);
				finish();
				break;
			case 20008:
				Toast.makeText(InitActivity.this, msg.obj+"", Toast.LENGTH_SHORT).show();
				startActivity("MainActivity", MainActivity.class);
				finish();
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch that only brings an existing task to the front closes this screen at once.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.init_layout);
			initBll = new InitBll(this.getApplicationContext()); 
			cacheManager = new CacheManager(this.getApplicationContext());
			commonBill = new CommonBill(this.getApplicationContext());
			userBll = new UserBll(this.getApplicationContext());
			timer = new Timer();
			// The first launch waits 1 second, later launches 3 seconds.
			if(commonBill.getIsFirsInto(this.getApplicationContext())){
				timer.schedule(new IniTimerTask(), 1000);
			}else{
				timer.schedule(new IniTimerTask(), 3000);
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getWindow().setBackgroundDrawable(null);
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	public class IniTimerTask extends TimerTask{
		public IniTimerTask(){
			// The init call runs when the task is built on the main thread, before the delay
			// starts.
			initBll.init(InitActivity.this.getApplicationContext());
		}
		@Override
		public void run() {
			startActivity();
		}
	}
	
	/**
	 * 跳转activity控制方法
	 */
	public void startActivity() {
		UserInfo userInfo = cacheManager.getUserInfo(this.getApplicationContext());
		if(userInfo == null){
			startActivity("LoginActivity", LoginActivity.class);
			finish();
		}else{
			// Type 1 users are not kept: the cached user is removed before going to login.
			if(userBll.getUserType(this.getApplicationContext()) == 1){
				cacheManager.removeUserInfo(this.getApplicationContext());
				startActivity("LoginActivity", LoginActivity.class);
				finish();
			}else{
				// Only a zero offline sign triggers a new login; its result arrives as a handler
				// message.
				if(userBll.getOfflineSign(this.getApplicationContext()) == 0){
					userBll.login(handler, this.getApplicationContext(),userInfo.getLoginId(),userInfo.getPassword());
				}else{
					startActivity("LoginActivity", LoginActivity.class);
					finish();
				}
			}
		}
	}
	private void startActivity(String redirectActivity, Class cls){
		if(commonBill.getIsFirsInto(this.getApplicationContext())){
			//首次进入跳转到引导页
			startGuideActivity(redirectActivity);
		}else{
			String city = commonBill.getLocationInfo(this.getApplicationContext()).getCity();
			String district = commonBill.getLocationInfo(this.getApplicationContext()).getDistrict();
			if(city == null || city.length() == 0){
				startActivity(new Intent(InitActivity.this, cls));
			}else{
				// Ads are keyed by city followed by district, and this same key is passed on as
				// the city extra.
				List<AdPicVO> bitmaps = commonBill.getProxyAd(this.getApplicationContext(),city+""+district);
				if(bitmaps != null && bitmaps.size() > 0){
					//有本地广告时先显示广告页
					startAdGuideActivity(redirectActivity, city+""+district);
				}else{
					startActivity(new Intent(InitActivity.this, cls));
				}
			}
		}
	}
	
	//跳转到首次引导页
	private void startGuideActivity(String redirectActivity){
		Intent intent = new Intent();
		intent.putExtra("redirectActivity", redirectActivity);
		intent.setClass(InitActivity.this, GuideActivity.class);
		startActivity(intent);
	}
	//跳转到广告页
	private void startAdGuideActivity(String redirectActivity, String city){
		Intent intent = new Intent();
		intent.putExtra("city", city);
		intent.putExtra("redirectActivity", redirectActivity);
		intent.setClass(InitActivity.this, AdGuideActivity.class);
		startActivity(intent);
	}
}
