/*
 * Runs the search home page: eight category buttons and a three-row table open nearby-shop, member
 * or coupon lists, and a header shows where the user is. On create it asks AMap for a location and
 * posts itself as a Runnable that checks, ten seconds later, whether a fix arrived. The flags
 * isExpire and isExpireSec are shared by onLocationChanged and run: the first records that a
 * result came in, the second allows just one automatic retry. Each location result is stored
 * through CommonBill and its text is shown; on an X9 network the stored network location wins over
 * the GPS fix where it has values.
 */
package com.misavan.xjwifi.ui.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.NetManager;
import com.misavan.xjwifi.ui.common.base.OldBaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.location.ShopMapActivity;
import com.misavan.xjwifi.ui.location.ShopNearlyActivity;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.jiebuy.bl.vo.LocationInfo;

/**
 * 搜索首页
 * 
 */
public class SearchActivity extends OldBaseActivity implements View.OnClickListener, AMapLocationListener, Runnable {
	private ImageButton imageButton;
	private CacheManager cacheManager;
	private CommonBill commonBill;
	private ImageView locationImageView;
	private NetManager netManager;
	private EditText search_eait;
	private TextView location_text;
	private Handler handler;
	/**
	 * Set true once onLocationChanged ran; run reads it to know whether the request timed out.
	 */
	private boolean isExpire;
	/**
	 * Set after the first automatic retry, so a timeout restarts location at most once per
	 * activity.
	 */
	private boolean isExpireSec;
	private UITableView tableView1;
	private int[] shopNewId_Text;
	private int[] mineTextPicId;
	/**
	 * String resource ids of category names, indexed in step with tradeId; indices 0 to 7 must
	 * exist.
	 */
	private int[] tradeName;
	private String[] tradeId;
	/**
	 * Null whenever no location request is running; stopLocation resets it.
	 */
	protected LocationManagerProxy aMapLocManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchweb);
		cacheManager = new CacheManager(getApplicationContext());
		commonBill = new CommonBill();
		netManager = new NetManager();
		handler = new Handler();
		isExpire = false;
		isExpireSec = false;
		initUI();
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return false;
	}

	public void initUI() {
		search_eait = (EditText) findViewById(R.id.search_eait);
		search_eait.setOnClickListener(this);
		location_text = (TextView) findViewById(R.id.location_text);
		locationImageView = (ImageView) findViewById(R.id.location_button);
		locationImageView.setOnClickListener(this);
		imageButton = (ImageButton) findViewById(R.id.map_button);
		imageButton.setOnClickListener(this);
		tradeId = ExpressUtil.tradeId();
		tradeName = ExpressUtil.tradeName();
		initButtonUI();
		tableView1 = (UITableView) findViewById(R.id.uitableview1);
		shopNewId_Text=ExpressUtil.shopNewId_Text();
		mineTextPicId=ExpressUtil.nearlyId_Text_Pic_Base();
		for(int i=0;i<shopNewId_Text.length;i++){
			tableView1.addBasicItem(mineTextPicId[i], getResources().getString(shopNewId_Text[i]));
		}
		tableView1.setClickListener(new UITableView.ClickUITableListener() {
			
			@Override
			public void onClick(int position) {
				switch (position) {
				case 0:
					// Row 0 opens the same list as the "more" button, index 7.
					commonNearByShop(tradeId[7], tradeName[7]);
					break;
				case 1:
					commonMemberList();
					break;
				case 2:
					commonCouponList();
					break;
				default:
					break;
				}
			}
		});
		tableView1.commit();
	}

	private void initButtonUI() {
		Button cateringBtn = (Button) findViewById(R.id.shop_catering);
		Button entertainmentBtn = (Button) findViewById(R.id.shop_entertainment);
		Button lifeBtn = (Button) findViewById(R.id.shop_life);
		Button carBtn = (Button) findViewById(R.id.shop_car);

		Button hotelBtn = (Button) findViewById(R.id.shop_hotel);
		Button renBtn = (Button) findViewById(R.id.shop_ren);
		Button travelBtn = (Button) findViewById(R.id.shop_travel);
		Button moreBtn = (Button) findViewById(R.id.shop_more);

		cateringBtn.setOnClickListener(this);
		entertainmentBtn.setOnClickListener(this);
		lifeBtn.setOnClickListener(this);
		carBtn.setOnClickListener(this);

		hotelBtn.setOnClickListener(this);
		renBtn.setOnClickListener(this);
		travelBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
	}

	protected void init() {
		startLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_eait:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtra("isSysExit", true);
			intent.putExtra("searchBundle", bundle);
			startActivity(intent.setClass(SearchActivity.this, ShopNearlyActivity.class));
			break;
		case R.id.location_button:
			// A manual refresh resets isExpire, but not isExpireSec, so once the retry is used a
			// new timeout does not restart location.
			isExpire = false;
			startLocation();
			break;
		case R.id.map_button:
			Intent mapIntent = new Intent();
			mapIntent.putExtra("mainType", 2);
			mapIntent.setClass(SearchActivity.this, ShopMapActivity.class);
			startActivity(mapIntent);
			break;
		case R.id.shop_catering:
			commonNearByShop(tradeId[0], tradeName[0]);
			break;
		case R.id.shop_entertainment:
			commonNearByShop(tradeId[1], tradeName[1]);
			break;
		case R.id.shop_life:
			commonNearByShop(tradeId[2], tradeName[2]);
			break;
		case R.id.shop_car:
			commonNearByShop(tradeId[3], tradeName[3]);
			break;
		case R.id.shop_hotel:
			commonNearByShop(tradeId[4], tradeName[4]);
			break;
		case R.id.shop_ren:
			commonNearByShop(tradeId[5], tradeName[5]);
			break;
		case R.id.shop_travel:
			commonNearByShop(tradeId[6], tradeName[6]);
			break;
		case R.id.shop_more:
			commonNearByShop(tradeId[7], tradeName[7]);
			break;
		}
	}

	/**
	 * tradeName is a resource id, sent as its decimal string, not the name text.
	 */
	private void commonNearByShop(String tradeId, int tradeName) {
		try {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("tradeId", tradeId);
			bd.putString("tradeName", String.valueOf(tradeName));
			bd.putString("title", getResources().getString(R.string.nearby_shop));
			intent.putExtra("bundle", bd);
			intent.putExtra("isSysExit", true);
			intent.setClass(SearchActivity.this, ShopNearlyActivity.class);
			// Launched through the parent activity with request code 8888; if there is no parent,
			// getParent() returns null and the exception is caught and printed, so nothing opens.
			getParent().startActivityForResult(intent, 8888);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 显示商家会员
	private void commonMemberList() {
		Intent intent = new Intent();
		intent.putExtra("mainType", 1);
		intent.putExtra("isSysExit", true);
		intent.setClass(SearchActivity.this, ShopNearlyActivity.class);
		startActivity(intent);
	}

	// 显示商家优惠
	private void commonCouponList() {
		Intent mapIntent = new Intent();
		mapIntent.putExtra("mainType", 3);
		mapIntent.setClass(SearchActivity.this, ShopMapActivity.class);
		startActivity(mapIntent);
	}

	/**
	 * These plain Android callbacks exist for the listener interface; only the AMapLocation
	 * overload does work.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			double lng = location.getLongitude();
			double lat = location.getLatitude();
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}
			// The network location is kept only on an X9 network.
			LocationInfo locationInfo = !commonBill.isX9(getApplicationContext()) ? null : commonBill.getLocationInfo(getApplicationContext());
			if (locationInfo != null) {
				if (locationInfo.getLatitude() != 0 && locationInfo.getLongitude() != 0) {
					lng = locationInfo.getLongitude();
					lat = locationInfo.getLatitude();
				}
				if (locationInfo.getDesc() != null && locationInfo.getDesc().length() != 0) {
					desc = locationInfo.getDesc();
				}
			}
			String cityCode = location.getCityCode();
			commonBill.saveLocationInfo(getApplicationContext(), lng, lat, desc, cityCode);
			location_text.setText(desc);
		} else {
			location_text.setText(getResources().getString(R.string.location_error));
			// With no fix, a logged-in user still triggers network authentication, as run does on
			// a timeout.
			if (cacheManager.getUserInfo(getApplicationContext()) != null) {
				netManager.networkAuthentication(getApplicationContext(), false);
			}
		}
		// Every result, null or not, ends the request: stops the spinner, marks it done for run
		// and releases the manager.
		locationImageView.clearAnimation();
		isExpire = true;
		stopLocation();

	}

	/**
	 * Safe to call twice: the null check skips the release, so onDestroy may follow a completed
	 * request.
	 */
	public void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	protected void onDestroy() {
		// Removes a pending timeout so run cannot touch views or restart location after the
		// activity is destroyed.
		handler.removeCallbacks(this);
		stopLocation();
		super.onDestroy();
	}

	public void startLocation() {
		locationImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.retateleft));
		location_text.setText(getResources().getString(R.string.gprs_test));
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Provider "lbs", with updates no more often than every 2000 ms or 10 m of movement.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		// time out the location request after 10 seconds (see run())
		handler.postDelayed(this, 10000);
	}

	@Override
	public void run() {
		// Trace: no fix by 10 s sets the error text and retries; if the retry also gets no fix by
		// 20 s, nothing restarts.
		if (!isExpire) {
			if (cacheManager.getUserInfo(getApplicationContext()) != null) {
				netManager.networkAuthentication(getApplicationContext(), false);
			}
			location_text.setText(getResources().getString(R.string.location_error));
			locationImageView.clearAnimation();
			stopLocation();
			if (!isExpireSec) {
				startLocation();
				isExpireSec = true;
			}
		}
	}

}
