/*
 * Shows the cached ads for a location key as swipeable pages, with one indicator dot per ad, then
 * leaves after three seconds unless an ad is tapped. A saved index for each key rotates which ad
 * comes first on each visit. With type 0 it goes on to the screen named by the redirectActivity
 * extra; with type 1 it only refreshes the ad cache for the current location and closes. Tapping
 * an ad that has a URL cancels the timer and opens the URL in the web view.
 */
package com.misavan.xjwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.CommonBill;
import com.misavan.xjwifi.ui.login.BindPhoneActivity;
import com.misavan.xjwifi.ui.login.LoginActivity;
import com.misavan.xjwifi.ui.web.WebViewActivity;
import com.misavan.xjwifi.vo.AdPicVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdGuideActivity extends Activity {

	private ViewPager mPager;
	private List<View> viewList;
	private LinearLayout mDotsLayout;
	private Timer timer;
	private List<AdPicVO> bitmaps;
	private CommonBill commonBill;
	private String city;
	/**
	 * Defaults to 0; InitActivity does not set it, so visits from there take the redirect path.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		commonBill = new CommonBill(this.getApplicationContext());
		mPager = (ViewPager)findViewById(R.id.guide_viewpager);
		mDotsLayout = (LinearLayout)findViewById(R.id.guide_dots);
		timer = new Timer();
		
		initPager();
		
		mPager.setAdapter(new ViewPagerAdapter(viewList));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				for(int i = 0; i < mDotsLayout.getChildCount(); i++){
					if(i == arg0){
						mDotsLayout.getChildAt(i).setSelected(true);
					}else{
						mDotsLayout.getChildAt(i).setSelected(false);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// A single delayed run of openHome after 3 seconds; cancelled when an ad is tapped or the
		// activity is destroyed.
		timer.schedule(new IniTimerTask(), 3000);
	}
	
	private void initPager(){
		// The city extra is the lookup key for both the ads and the saved start index.
		city = getIntent().getStringExtra("city");
		type = getIntent().getIntExtra("type", 0);
		viewList = new ArrayList<View>();
		bitmaps = commonBill.getProxyAd(this.getApplicationContext(),city);
		// Type 1 with no cached ads shows one placeholder page and no dots.
		if(type == 1 && (bitmaps == null || bitmaps.size() == 0)){
			viewList.add(initView());
		}else{
			int i,index ;
			// Rotates the order. With 4 ads and saved index 2 the pages are ads 2, 3, 0, 1 and 3
			// is saved for next time; a saved index past the last ad, such as 4, starts at 0 and
			// saves 1.
			index = commonBill.getProxyAdIndex(this.getApplicationContext(), city);
			if(index > bitmaps.size()-1){
				index = 0;
			}
			if(index <= 0){
				for (i = 0;i < bitmaps.size();i ++) {
					viewList.add(initView(bitmaps.get(i)));
				}
			}else{
				for (i = index;i < bitmaps.size(); i++) {
					viewList.add(initView(bitmaps.get(i)));
				}
				for (i = 0;i < index; i++) {
					viewList.add(initView(bitmaps.get(i)));
				}
			}
			
			commonBill.saveProxyAdIndex(this.getApplicationContext(), city, ++index);
			// One dot per ad, so dot positions match page positions.
			initDots(bitmaps.size());
		}
	}
	
	private void initDots(int size){
		for(int j = 0; j < size; j ++){
			mDotsLayout.addView(initDot());
		}
		//第一个点默认选中
		mDotsLayout.getChildAt(0).setSelected(true);
	}
	
	private View initDot() {
		View dotView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.layout_dot, null);
		return dotView;
	}
	
	private View initView(){
		View view;
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		view = inflater.inflate(R.layout.init_layout, null);
		return view;
	}
	
	private View initView(final AdPicVO bm){
		View view;
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		view = inflater.inflate(R.layout.ad_item_guide, null);
		ImageView adImg = (ImageView)view.findViewById(R.id.ad_img);
		adImg.setImageBitmap(bm.getBitmap());
		adImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps on ads without a URL do nothing.
				if(bm != null && bm.getUrl() != null && bm.getUrl().length() != 0){
					timer.cancel();
					Intent intent = new Intent();
					intent.putExtra("url", bm.getUrl());
					// opType tells the web view where the visit came from: 2 for type 0, 3 for
					// type 1.
					if(type == 0){
						intent.putExtra("opType", 2);
					}else{
						intent.putExtra("opType", 3);
					}
					String redirectActivity = AdGuideActivity.this.getIntent().getStringExtra("redirectActivity");
					intent.putExtra("redirectActivity", redirectActivity);
					intent.setClass(AdGuideActivity.this, WebViewActivity.class);
					startActivity(intent);
					finish();
					if(type == 1){
						addProxyAd();
					}
				}
			}
		});
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages so no download starts after the activity is gone, then
		// recycles the ad bitmaps and clears their references.
		handler.removeCallbacksAndMessages(null);
		if(bitmaps != null){
			for (AdPicVO bitmap : bitmaps) {
				if(bitmap != null && bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled()){
					bitmap.getBitmap().recycle();
					bitmap.setBitmap(null);
				}
			}
		}
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Message 10007 starts an ad download, passing the message object as text.
			switch(msg.what){
			case 10007:
				commonBill.downProxyAd(AdGuideActivity.this.getApplicationContext(), msg.obj+"");
				break;
			}
		};
	};
	
	public class IniTimerTask extends TimerTask{
		@Override
		public void run() {
			openHome();
		}
	}
	/**
	 * 跳转到首页或指定页面
	 */
	private void openHome(){
		// Runs on the timer thread. Type 1 refreshes ads and closes without navigating; otherwise
		// the redirect name picks the next screen, and a missing name means the login screen.
		if(type == 1){
			addProxyAd();
			finish();
		}else{
			Intent intent = new Intent();
			String redirectActivity = getIntent().getStringExtra("redirectActivity");
			if(redirectActivity != null){
				if("MainActivity".equals(redirectActivity)){
					intent.setClass(this, MainActivity.class);
				}else if("LoginActivity".equals(redirectActivity)){
					intent.setClass(this, LoginActivity.class);
				}else if("BindPhoneActivity".equals(redirectActivity)){
					intent.setClass(this, BindPhoneActivity.class);
				}
			}else{
				intent.setClass(this, LoginActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}
	
	class ViewPagerAdapter extends PagerAdapter {
		private List<View> data;

		public ViewPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The pages are the prebuilt views themselves, so instantiateItem returns the view as
			// its key and matching is by identity.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(data.get(position));
			return data.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(data.get(position));
		}
	}
	
	private void addProxyAd(){
		String city = commonBill.getLocationInfo(this.getApplicationContext()).getCity();
		String district = commonBill.getLocationInfo(this.getApplicationContext()).getDistrict();
		// Ads are requested only when a city is known, and the handler is passed along with the
		// request.
		if(city != null && city.length() != 0){
			commonBill.addProxyAd(this.getApplicationContext(), handler, city, district);;
		}
	}
}
