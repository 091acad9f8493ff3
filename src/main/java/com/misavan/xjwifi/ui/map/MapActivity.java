/*
 * Shows route plans from a start point to an end point given in the launching intent, as three
 * swipeable tabs for bus, drive and walk results. onCreate builds the views and the pager, then
 * initMapData reads the coordinates and starts an asynchronous bus search. Each search callback
 * fills its fragment, and the bus and drive callbacks each start the next search only on rCode 0,
 * so the order is bus, then drive, then walk. The radio group and the pager listen to each other,
 * so tapping a tab turns the page and swiping checks the tab and slides the cursor image.
 */
package com.misavan.xjwifi.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.file.CommonShared;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends FragmentActivity implements
		RouteSearch.OnRouteSearchListener {
	/**
	 * Cursor step in pixels, set on the first page change to a third of the screen width; 0 means
	 * it has not been computed yet.
	 */
	private int mWidth = 0;// 移动距离
	/**
	 * Page the cursor last moved to; the next animation starts from mWidth * currIndex.
	 */
	private int currIndex = 0;// 当前页码
	private ImageView tab_cursor;
	private RadioGroup group;
	public ViewPager pager;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private DriveRouteResult driveRouteResult;// 驾车模式查询结果
	private RouteSearch routeSearch;
	/**
	 * Set in findViews from the cached location, which happens before initMapData, so the first
	 * bus query already has it.
	 */
	private String cityCode;
	private BusRouteResult busRouteResult;// 公交模式查询结果
	private WalkRouteResult walkRouteResult;// 步行模式查询结果
	/**
	 * Passed unchanged into the bus, drive and walk queries; nothing here changes them from 0.
	 */
	private int busMode = 0;
	private int drivingMode = 0;
	private int walkMode = 0;
	/**
	 * Built from intent extras, so a missing extra gives a coordinate of 0.
	 */
	LatLonPoint startPoint;
	LatLonPoint endPoint;
	private TextView map_desc_location;
	/**
	 * Built once here. The pager adapter replaces them with the instances it actually attaches,
	 * so the search callbacks write into the fragments shown.
	 */
	Fragment busFrag = new BusFragment();
	Fragment driveFrag = new DriveFragment();
	Fragment walkFrag = new WalkFragment();
	String address;
	/**
	 * Extras forwarded by MarkerActivity; the back button reads latitude, longitude and title from
	 * it to rebuild that screen, so it must be present when back is pressed.
	 */
	Bundle bundle;
	private CustomProgressDialog progressDialog;
	private int screenWidth; // 屏幕宽度
	/**
	 * 设置单选按钮监听器,当选项被选中时实现fragment切换
	 */
	RadioGroup.OnCheckedChangeListener l = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup g, int checkedId) {
			// The index is the button's position among the group's children, so the button order
			// must match the fragments order: bus, drive, walk.
			int index = g.indexOfChild(g.findViewById(checkedId));
			pager.setCurrentItem(index);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		startCustomProgressDialog();
		// findViews must run before initMapData, because it sets map_desc_location and cityCode,
		// which initMapData uses.
		findViews();
		initMapData();
	}

	private void initMapData() {
		routeSearch = new RouteSearch(this);
		// Results come back through this activity's three on*RouteSearched callbacks.
		routeSearch.setRouteSearchListener(this);
		Intent i = getIntent();
		startPoint = new LatLonPoint(i.getDoubleExtra("startLat", 0),
				i.getDoubleExtra("startLng", 0));
		endPoint = new LatLonPoint(i.getDoubleExtra("endLat", 0),
				i.getDoubleExtra("endLng", 0));
		address = i.getStringExtra("address");
		bundle = i.getBundleExtra("bundle");
		map_desc_location.setText(address);
		// Starts the chain; the bus callback starts the drive search.
		searchRouteResult(1);// 查询公交
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType) {

		// A routeType other than 1, 2 or 3 sends no query.
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		if (routeType == 1) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode,
					cityCode, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		}
		if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode,
					null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
		if (routeType == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// Builds one entry for every bus step in every path, so two paths with two and one bus
		// steps give three entries; steps whose getBusLine is null are skipped.
		List<BusLineInfo> busLineInfo = new ArrayList<BusLineInfo>();
		// rCode 0 counts as success, and an empty result still gives the fragment an empty list.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				List<BusPath> busPathList = result.getPaths();
				if (busPathList != null && busPathList.size() > 0) {
					for (BusPath busPath : busPathList) {
						if (busPath != null) {
							List<BusStep> busStepList = busPath.getSteps();
							if (busStepList != null && busStepList.size() > 0) {
								for (BusStep busStep : busStepList) {
									if (busStep != null
											&& busStep.getBusLine() != null) {
										String busLine = busStep.getBusLine()
												.getBusLineName();
										float distance = busStep.getBusLine()
												.getDistance();
										LatLonPoint sLat = busStep.getBusLine()
												.getDepartureBusStation()
												.getLatLonPoint();
										LatLonPoint eLat = busStep.getBusLine()
												.getArrivalBusStation()
												.getLatLonPoint();
										BusLineInfo bli = new BusLineInfo(1,
												busLine, address, distance, sLat, eLat);
										busLineInfo.add(bli);
									}
								}
							}
						}
					}
				}
			}
			((BusFragment) busFrag).setBusLineList(busLineInfo);
			// On a non-zero rCode the drive and walk searches never start.
			stopCustomProgressDialog();
			searchRouteResult(2);
		} else {
			stopCustomProgressDialog();
			StringUtils.toast(this, R.string.no_result);
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only the first drive path is used, so there is at most one entry, labelled with the
		// roads of the first and last steps.
		List<BusLineInfo> busLineInfo = new ArrayList<BusLineInfo>();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				DrivePath drivePath = result.getPaths().get(0);
				float distance = drivePath.getDistance();
				if (drivePath.getSteps() != null
						&& drivePath.getSteps().size() > 0) {
					int len = drivePath.getSteps().size();
					String sStr = drivePath.getSteps().get(0).getRoad();
					String eStr = drivePath.getSteps().get(len - 1).getRoad();
					// An empty last road is replaced by a fixed destination label, so the text
					// never ends with a blank.
					if (TextUtils.isEmpty(eStr)) {
						eStr = "目的地";
					}
					// The start is the first polyline point of the first step and the end is the
					// last point of the last step; a last polyline of 5 points gives index len2 -
					// 1 = 4.
					LatLonPoint sLat = drivePath.getSteps().get(0).getPolyline()
							.get(0);
					int len2 = drivePath.getSteps().get(len - 1).getPolyline()
							.size();
					LatLonPoint eLat = drivePath.getSteps().get(len - 1)
							.getPolyline().get(len2 - 1);
					String busLine = "途经\t" + sStr + "\t到\t" + eStr;
					BusLineInfo i = new BusLineInfo(2, busLine, address, distance,
							sLat, eLat);
					busLineInfo.add(i);
				}
				((DriveFragment) driveFrag).setDriveLineList(busLineInfo);
			} else {
				StringUtils.toast(this, R.string.no_result);
			}
			// The walk search starts whenever rCode is 0, even if the drive search found no paths.
			searchRouteResult(3);
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Works like the drive callback, except that it keeps the result in walkRouteResult,
		// leaves an empty last road as it is and starts no further search.
		List<BusLineInfo> busLineInfo = new ArrayList<BusLineInfo>();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);
				float distance = walkPath.getDistance();
				if (walkPath.getSteps() != null
						&& walkPath.getSteps().size() > 0) {
					int len = walkPath.getSteps().size();
					String sStr = walkPath.getSteps().get(0).getRoad();
					String eStr = walkPath.getSteps().get(len - 1).getRoad();
					LatLonPoint sLat = walkPath.getSteps().get(0).getPolyline()
							.get(0);
					int len2 = walkPath.getSteps().get(len - 1).getPolyline()
							.size();
					LatLonPoint eLat = walkPath.getSteps().get(len - 1)
							.getPolyline().get(len2 - 1);
					String busLine = "途经\t" + sStr + "\t到\t" + eStr;
					BusLineInfo i = new BusLineInfo(3, busLine, address, distance,
							sLat, eLat);
					busLineInfo.add(i);
				}
				((WalkFragment) walkFrag).setWalkLineList(busLineInfo);
			} else {
				StringUtils.toast(this, R.string.no_result);
			}
		}
	}

	private void findViews() {
		TextView title = (TextView) findViewById(R.id.topTile);
		title.setText(R.string.search_route);
		ImageButton back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setVisibility(View.VISIBLE);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MapActivity.this,MarkerActivity.class);
				i.putExtra("latitude", bundle.getDouble("latitude"));
				i.putExtra("longitude", bundle.getDouble("longitude"));
				i.putExtra("address", address);
				i.putExtra("title", bundle.getString("title"));
				i.putExtra("bundle", bundle);
				startActivity(i);
				finish();
			}
		});
		CommonShared commonShared = new CommonShared();
		// The cached location supplies both the current-address label and the city code for bus
		// queries.
		LocationInfo locationInfo = commonShared.getLocationInfo(this);
		// 设置当前地理信息标签
		TextView map_location = (TextView) findViewById(R.id.map_location);
		String addr = locationInfo.getDesc();
		if (!TextUtils.isEmpty(addr)) {
			map_location.setText(addr);
		} else {
			map_location.setText(getResources().getString(
					R.string.location_error));
		}
		map_desc_location = (TextView) findViewById(R.id.map_desc_location);
		cityCode = locationInfo.getCityCode();
		group = (RadioGroup) findViewById(R.id.tabs_rg);
		pager = (ViewPager) findViewById(R.id.tab_pager);
		tab_cursor = (ImageView) findViewById(R.id.cursor);
		// A limit of 3 keeps all three tab fragments attached, so results delivered to a tab that
		// is not on screen stay in its list.
		pager.setOffscreenPageLimit(3);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The cursor spans one tab, so a 1080 px screen gives a 360 px cursor.
		setImageViewWidth(screenWidth / 3);// 设置游标宽度为屏幕的1/3
		// This order fixes the page indices: 0 bus, 1 drive, 2 walk, matching the radio buttons
		// and instantiateItem.
		fragments.add(busFrag);
		fragments.add(driveFrag);
		fragments.add( walkFrag);
		// 添加切换监听
		group.setOnCheckedChangeListener(l);
		pager.setOnPageChangeListener(liser);
		pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
	}

	ViewPager.OnPageChangeListener liser = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {// 页面选中
			((RadioButton) group.getChildAt(index)).setChecked(true);
			translateAnimation(index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 页面滚动后的回调函数 ,参数arg0界面停止的位置
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {// 页面滚动状态改变

		}
	};

	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int location) {
			// Called only when the fragment manager has no fragment for this position, and returns
			// the instance built beforehand.
			return fragments.get(location);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super can return a fragment that the manager restored instead of the one from
			// getItem, so the list and the typed fields are pointed at whichever fragment is
			// attached.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, f);
			if (position == 0) {
				busFrag = f;
			} else if (position == 1) {
				driveFrag = f;
			} else {
				walkFrag = f;
			}
			return f;
		}

		@Override
		public int getCount() {
			return fragments != null ? fragments.size() : 0;
		}

	}

	/**
	 * 动画移动
	 * @param index
	 */
	private void translateAnimation(int index) {
		if (mWidth == 0) {
			mWidth = screenWidth / 3;
		}
		// 控制游标移动的动画
		Animation animation = new TranslateAnimation(mWidth * currIndex,
				mWidth * index, 0, 0);
		// Saved only after the animation is built, so the cursor moves from the old page to the
		// new one; with a 360 px step, going from page 0 to page 2 moves it from 0 to 720 px.
		currIndex = index;
		// Fill-after keeps the cursor at its end offset, because the animation does not change the
		// view's layout position.
		animation.setFillAfter(true);
		animation.setDuration(300);
		tab_cursor.startAnimation(animation);
		setImageViewWidth(mWidth);
	}

	/**
	 * 设置ImageView width 
	 * @param width
	 */
	private void setImageViewWidth(int width) {
		if (width != tab_cursor.getWidth()) {
			//当设置的width与原width不同时才改变LayoutParams
			ViewGroup.LayoutParams laParams = tab_cursor.getLayoutParams();
			laParams.width = width;
			tab_cursor.setLayoutParams(laParams);
		}
	}
	
	/**
	 * 创建进度对话框
	 */
	private void startCustomProgressDialog() {
		// Only builds the dialog, which both branches of the bus callback then stop.
		progressDialog = new CustomProgressDialog(this);
	}

	/**
	 * 隐藏进度对话框
	 */
	private void stopCustomProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
		}
	}
}
