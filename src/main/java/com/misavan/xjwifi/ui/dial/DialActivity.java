/*
 * Hosts a screen of three fragment pages and prepares a SIP engine for calling. On creation it
 * reads the logged-in user from stored JSON and asks VoipInfo for a VoIP account keyed by the
 * user's login id. The answer comes back through a static listener that forwards it to the
 * main-thread handler. On success the handler writes the credentials plus default server, port and
 * STUN values into a shared preferences file, then starts the engine; on failure it shows the
 * message and finishes. The radio group and the pager keep each other in step while a cursor image
 * slides under the chosen tab, and stopping the activity shuts the engine down on a background
 * thread.
 */
package com.misavan.xjwifi.ui.dial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.data.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.sipdroid.sipua.ui.Receiver;
import org.sipdroid.sipua.ui.RegisterService;

public class DialActivity extends FragmentActivity { 
	
	  /**
	   * Keys and default values that setUserInfo writes into the preference file; the server,
	   * port, pref and protocol keys also get a "1" suffix for a second account slot.
	   */
	  public static final String PREF_PROTOCOL = "protocol";
	    public static final String PREF_USERNAME = "username";
	    public static final String PREF_PASSWORD = "password";
	    public static final String PREF_FROMUSER = "fromuser";
	    public static final String PREF_DOMAIN = "domain";
	    public static final String PREF_SERVER = "server";
	    public static final String PREF_PORT = "port";
	    public static final String PREF_PREF = "pref";
	    public static final String VAL_PREF_SIP = "SIP";

	    public static final String PREF_EDGE = "edge";
	    public static final String PREF_3G = "3g";
	    public static final String PREF_WLAN = "wlan";
	    public static final String PREF_VPN = "vpn";

	    public static final String DEFAULT_PREF = "SIP";
	    public static final String DEFAULT_PROTOCOL = "tcp";
	    public static final String DEFAULT_SERVER = "pbxes.org";
	  
	  
	    // STUN settings
	    public static final String PREF_AUTO_ON = "auto_on";
	    public static final String PREF_STUN_SERVER = "stun_server";
	    public static final String PREF_STUN_SERVER_PORT = "stun_server_port";


	    public static final String DEFAULT_STUN_SERVER = "stun.ekiga.net";
	    public static final String DEFAULT_STUN_SERVER_PORT = "3478";
	
	/**
	 * Pages in the same order as the radio buttons in the tab group; the adapter and both
	 * listeners rely on the position of a page matching the position of its button.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup group;
	public ViewPager pager;
	private ImageView tab_cursor;
	private int screenWidth;
	/**
	 * Width of one cursor step; it is set lazily to a third of the screen width on the first
	 * animation.
	 */
	private int mWidth = 0;
	/**
	 * Index of the tab the cursor currently sits under, used as the start point of the next slide.
	 */
	private int currIndex = 0;
	private UserInfo userInfo;
	
	private VoipInfo voipInfo;
	
	private String bindPhone;

	/**
	 * Preference file the credentials go to; on API 11 and later it is opened with
	 * MODE_MULTI_PROCESS so the file is reloaded across processes.
	 */
	private final String sharedPrefsFile = "com.misavan.xjwifi_preferences";
	
	/**
	 * Set when the engine is started; onStop uses it to run the shutdown once per start.
	 */
	private boolean isStartEngine;
	
	
	/**
	 * Created on the main thread, so it runs there: the VoipInfo callback posts here, and the
	 * preference writes, the engine start and finish() happen on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取到数据了
				VoipInfo info = (VoipInfo) msg.obj;
				setUserInfo(info.getUserName(), info.getUserPass(), info.getCallUrl());
				break;
			case -1://请求失败，提示并关闭页面
				VoipInfo info1 = (VoipInfo) msg.obj;
				exit(info1);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 设置必要的设置
	 * @param userName
	 * @param userPass
	 * @param callUrl
	 */
	public void setUserInfo(String userName,String userPass,String callUrl){
		SharedPreferences settings = getSharedPreferences(sharedPrefsFile,
        		Build.VERSION.SDK_INT >= 11 ? MODE_MULTI_PROCESS : 0);
		SharedPreferences.Editor editUser = settings.edit();
		editUser.putString(PREF_USERNAME, userName);
		editUser.putString(PREF_PASSWORD, userPass);
		editUser.putString(PREF_SERVER, callUrl);
		editUser.commit();
		
		
		// Checks two account slots: i=0 gives the keys server, port and so on, and i=1 gives
		// server1, port1 and so on. Slot 0's server was just written, so the defaults normally
		// fill only slot 1, unless callUrl was empty, in which case slot 0's server is replaced by
		// the default.
		for (int i = 0; i < 2; i++) {
			String iStr = "";
			if (i != 0)
				iStr += i;
			if(settings.getString(PREF_SERVER+iStr, "").equals("")){
				SharedPreferences.Editor edit = settings.edit();
				edit.putString(PREF_PORT+iStr, "5061");
				edit.putString(PREF_SERVER+iStr, DEFAULT_SERVER);
				edit.putString(PREF_PREF+iStr, VAL_PREF_SIP);
				edit.putString(PREF_PROTOCOL+iStr, DEFAULT_PROTOCOL);
				edit.commit();
			}
		}
		// STUN defaults are written only when no STUN server is stored, so an existing value is
		// kept.
		if(settings.getString(PREF_STUN_SERVER, "").equals("")){
			SharedPreferences.Editor edit = settings.edit();
			edit.putString(PREF_STUN_SERVER, DEFAULT_STUN_SERVER);
			edit.putString(PREF_STUN_SERVER_PORT, DEFAULT_STUN_SERVER_PORT);
			edit.commit();
		}
		// Runs after every commit, so the stored settings are in place before the engine starts.
		StartEngine();
		
	}
	private void StartEngine(){
		// The flag is set even when no engine instance is returned, so onStop still runs
		// destroyReceiver.
		isStartEngine = true;
		if(Receiver.engine(this)!=null){
			Receiver.engine(this).StartEngine();
		}
	}
	
	/**
	 * 提示信息并关闭当前页面
	 * @param info
	 */
	private void exit(VoipInfo info){
		StringUtils.toast(getApplicationContext(), info.getMessage());
		finish();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_layout);
		group = (RadioGroup) findViewById(R.id.tabs_rg);
		pager = (ViewPager) findViewById(R.id.tab_pager);
		tab_cursor = (ImageView) findViewById(R.id.cursor);
		// Keeps up to two pages on each side alive, so all three fragments stay in memory while
		// swiping.
		pager.setOffscreenPageLimit(2);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The cursor spans one of three tabs; for example, a 1080-px-wide screen gives a 360-px
		// cursor.
		setImageViewWidth(screenWidth / 3);

		// Sends the account request while the screen is built; the reply arrives later through the
		// handler.
		getSharedPreference();

		fragments.add(new DialFragment());
		fragments.add(new ContactsInviteFragment());
		fragments.add(new AccountFragment());

		group.setOnCheckedChangeListener(checkedListener);

		pager.setOnPageChangeListener(pageListener);

		pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

	}
	
	
	RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Turns the checked button id into its child position, which is also the page index.
			int index = group.indexOfChild(group.findViewById(checkedId));
			pager.setCurrentItem(index);
		}
	};
	
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		
		@Override
		public void onPageSelected(int index) {
			// Checking the button fires checkedListener, which asks for the page that is already
			// current, so no second selection event follows.
			RadioButton radioButton = (RadioButton) group.getChildAt(index);
			radioButton.setChecked(true);
			translateAnimation(index);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	class FragmentAdapter extends FragmentPagerAdapter{
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments != null ? fragments.size() : 0;
		}
	}

	private void translateAnimation(int index) {
		if(mWidth == 0)
			mWidth = screenWidth / 3;
		// Slides from the old tab's offset to the new one; with mWidth 360, moving from tab 0 to
		// tab 2 moves x from 0 to 720. fillAfter keeps the cursor at the end position.
		Animation animation = new TranslateAnimation(mWidth * currIndex,
				mWidth * index, 0, 0);
		currIndex = index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		tab_cursor.startAnimation(animation);
		setImageViewWidth(mWidth);
		
	}
	
	private void setImageViewWidth(int width){
		// Compares against the measured width, which is 0 before the first layout, so the call
		// from onCreate sets the layout params.
		if(width != tab_cursor.getWidth()){
			ViewGroup.LayoutParams laParams= tab_cursor.getLayoutParams();
			laParams.width = width;
			tab_cursor.setLayoutParams(laParams);
		}
	}

	/**
	 * 从SharedPreference取得用户信息和绑定手机号，并请求Voip帐号信息
	 */
	private void getSharedPreference(){
		SharedPreferences preferences = getSharedPreferences("user_sessionId", MODE_PRIVATE);
		Gson gson = new Gson();
		// Parses the JSON stored under "user"; Gson returns null for an empty string, so a stored
		// user is required before this screen opens.
		userInfo = gson.fromJson(preferences.getString("user", ""), UserInfo.class);
        bindPhone = userInfo.getLoginId();
        voipInfo = new VoipInfo(this);
        getVoipInfoData(bindPhone);
	}
	
	
	/**
	 * 获取Voip帐号信息
	 * @param tel
	 */
	private void getVoipInfoData(String tel){
		voipInfo.getVoipInfo(tel);
		
		// A static field on VoipInfo: whichever listener was assigned last receives results. Code
		// 0 becomes message 0, any other code becomes -1, and a null result is dropped.
		VoipInfo.voipInfoLister = new VoipInfo.VoipInfoLister() {
			
			@Override
			public void result(VoipInfo info) {
				if(info!=null){
					if(info.getCode()==0){//请求成功
						Message message = new Message();
						message.what = 0;
						message.obj = info;
						handler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = -1;
						message.obj = info;
						handler.sendMessage(message);
					}
				}
			}
		};
	}
	
	

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(isStartEngine){
			// The shutdown, which ends with a 2-second sleep, runs off the main thread so onStop
			// returns at once.
			new Thread(){
				@Override
				public void run() {
					destroyReceiver();
				}
			}.start();
			isStartEngine = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the whole process after destruction, so all in-process static state is discarded.
		System.exit(0);
	}
	
	/**
	 * Halts the engine, clears the static engine reference, calls Receiver.pos and reRegister, and
	 * stops RegisterService, then blocks the calling thread for 2 s.
	 */
	private void destroyReceiver(){
		Receiver.pos(true);
		Receiver.engine(this).halt();
		Receiver.mSipdroidEngine = null;
		Receiver.reRegister(0);
		stopService(new Intent(this, RegisterService.class));
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
