/*
 * Finds bus, driving and walking routes between two points passed in the Intent and shows each
 * kind on its own page of a three-page ViewPager. onCreate builds the title, reads the stored
 * location and wires tabs to pages, and then initMapData starts the searches. The searches run one
 * after another: on success the bus callback fills its fragment and requests driving, and the
 * drive callback requests walking. A RadioGroup and an animated cursor image follow the selected
 * page.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends FragmentActivity implements RouteSearch.OnRouteSearchListener{
	private TextView map_desc_location;
	private RadioGroup group;
	private ImageView tab_cursor;
	private TextView tv_title;
	/**
	 * Set lazily to a third of the screen width on the first tab switch.
	 */
	private int mWidth = 0; //viewpager每个选项宽度
	private int screenWidth;
	/**
	 * The page the cursor was last moved to; the next animation starts from here.
	 */
	private int currIndex = 0;//当前选中的选项下标
	public ViewPager pager;
	public List<Fragment> fragments = new ArrayList<Fragment>();//fragment集合
	/**
	 * Read from the stored location in findViews and passed to the bus query, so findViews must
	 * run before the first search.
	 */
	private String cityCode;
	private int busMode = 0;// 公交默认模式
	private int drivingMode = 0;// 驾车默认模式
	private int walkMode = 0;// 步行默认模式
	private WalkRouteResult walkRouteResult;
	private BusRouteResult busRouteResult;
	private DriveRouteResult driveRouteResult;
	/**
	 * Created up front so the search callbacks can reach them through these fields, whether or not
	 * their tab has been shown yet.
	 */
	Fragment busFrag = new BusFragment();
	Fragment driveFrag = new DriveFragment();
	Fragment walkFrag = new WalkFragment();
	Bundle bundle;
	private RouteSearch routeSearch;
	LatLonPoint startPoint;
	LatLonPoint endPoint;
	private ProgressDialog progressDialog;
	String address;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.map_layout);
		initTitle();
		// Creates the dialog; the bus callback dismisses it.
		startCustomProgressDialog();
		findViews();
		// Must run after findViews, because it writes into map_desc_location and its bus search
		// uses cityCode.
		initMapData();
	}

	private void  initTitle(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("查看路线");
		// 设置drawableleft
		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_title.setCompoundDrawables(drawable, null, null, null);
		tv_title.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	
	private void initMapData(){
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		Intent i = getIntent();
		// A missing coordinate extra defaults to 0.
		startPoint = new LatLonPoint(i.getDoubleExtra("startLat",0), i.getDoubleExtra("startLng",0));
		endPoint = new LatLonPoint(i.getDoubleExtra("endLat",0), i.getDoubleExtra("endLng",0));
		address = i.getStringExtra("address");
		bundle = i.getBundleExtra("bundle");
		map_desc_location.setText(address);
		// Starts the chain: the bus callback requests drive (2), and the drive callback requests
		// walk (3). An rCode other than the search package's success code stops the chain there.
		searchRouteResult(1);
	}
	
/**
 * A type other than 1, 2 or 3 sends no query. The SDK delivers each answer asynchronously to the
 * matching on...RouteSearched method of this listener.
 */
public void searchRouteResult(int routeType) {
		
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		if (routeType == 1) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, cityCode, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		}
		
		if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
					null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
		
		if (routeType == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);// 第一个参数表示路径规划的起点和终点，第二个参数表示步行查询模式
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
		
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		List<BusLineInfo> busLineInfo = new ArrayList<BusLineInfo>();
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null&& result.getPaths().size() > 0) {
				List<BusPath> busPathList = result.getPaths();
				if (busPathList != null && busPathList.size() > 0) {
					// Every bus leg of every returned path becomes one entry. For example, two
					// paths with two and one bus legs give three entries. Steps with no bus line,
					// such as walking segments, are skipped.
					for (BusPath busPath : busPathList) {
						if (busPath != null) {
							List<BusStep> busStepList = busPath.getSteps();
							if (busStepList != null && busStepList.size() > 0) {
								for (BusStep busStep : busStepList) {
									if (busStep != null&& busStep.getBusLine() != null) {
										String lineName = busStep.getBusLine().getBusLineName();
										float lineDistance = busStep.getBusLine().getDistance();
										// The start and end coordinates are the leg's departure
										// and arrival stations.
										LatLonPoint startPoint = busStep.getBusLine().getDepartureBusStation().getLatLonPoint();
										LatLonPoint endPoint = busStep.getBusLine().getArrivalBusStation().getLatLonPoint();
										BusLineInfo bli = new BusLineInfo(1,lineName,address,lineDistance,startPoint,endPoint);
										busLineInfo.add(bli);
									}
								}
							}
						}
					}
				}
			}
			((BusFragment)busFrag).setBusLineList(busLineInfo);
			searchRouteResult(2);
		}
		// The dialog is dismissed whatever the result code, so the later drive and walk searches
		// run without it.
		stopCustomProgressDialog();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		List<BusLineInfo> busLineInfo = new ArrayList<BusLineInfo>();
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null&& result.getPaths().size() > 0) {
				// Only the first path is used, so this gives at most one entry.
				DrivePath drivePath = result.getPaths().get(0);
				float distance = drivePath.getDistance();
				if (drivePath.getSteps() != null&& drivePath.getSteps().size() > 0) {
					int len = drivePath.getSteps().size();
					String start =drivePath.getSteps().get(0).getRoad();
					String end =drivePath.getSteps().get(len-1).getRoad();
					// A blank last road is replaced by the fixed label 目的地; the walk callback has
					// no such fallback.
					if(TextUtils.isEmpty(end)){
						end = "目的地";
					}
					// The start is the first point of the first step's polyline, and the end is
					// the last point of the last step's polyline. With four steps whose last
					// polyline has 10 points, the end is step 3, point 9.
					LatLonPoint startPoint = drivePath.getSteps().get(0).getPolyline().get(0);
					int length = drivePath.getSteps().get(len-1).getPolyline().size();
					LatLonPoint endPoint =drivePath.getSteps().get(len-1).getPolyline().get(length -1);
					// Tabs separate the fixed words from the first and last road names in the
					// label.
					String name = "途经\t"+start+"\t到\t"+end;
					BusLineInfo i = new BusLineInfo(2,name,address,distance,startPoint,endPoint);
					busLineInfo.add(i);
				}
				((DriveFragment)driveFrag).setDriveLineList(busLineInfo);
			} else {
				// An empty result still moves on to the walk search below.
				StringUtils.toast(this, R.string.no_result);
			}
			searchRouteResult(3);
		} 
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		List<BusLineInfo> busLineInfo = new ArrayList<BusLineInfo>();
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				// As with driving, only the first path becomes a single entry, using the same rule
				// for start and end points.
				WalkPath walkPath = walkRouteResult.getPaths().get(0);
				float distance = walkPath.getDistance();
				if (walkPath.getSteps() != null&& walkPath.getSteps().size() > 0) {
					int len = walkPath.getSteps().size();
					String start =walkPath.getSteps().get(0).getRoad();
					String end =walkPath.getSteps().get(len-1).getRoad();
					LatLonPoint startPoint = walkPath.getSteps().get(0).getPolyline().get(0);
					int length = walkPath.getSteps().get(len-1).getPolyline().size();
					LatLonPoint endPoint =walkPath.getSteps().get(len-1).getPolyline().get(length -1);
					String name = "途经\t"+start+"\t到\t"+end;
					BusLineInfo i = new BusLineInfo(3,name,address,distance,startPoint,endPoint);
					busLineInfo.add(i);
				}
				((WalkFragment)walkFrag).setWalkLineList(busLineInfo);
			} else {
				StringUtils.toast(this, R.string.no_result);
			}
		}
	}

	// The search SDK also declares ride routes; this screen searches bus, drive and walk only.
	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
	}

	private void findViews() {
		CommonShared commonShared =new CommonShared();
		LocationInfo locationInfo = commonShared.getLocationInfo(this);
		TextView map_location = (TextView) findViewById(R.id.map_location);
		String addr = locationInfo.getDesc();
		if (!TextUtils.isEmpty(addr)) {
			map_location.setText(addr);
		}else{
			map_location.setText(getResources().getString(R.string.location_error));
		}
		map_desc_location = (TextView) findViewById(R.id.map_desc_location);
		cityCode = locationInfo.getCityCode();
		group = (RadioGroup) findViewById(R.id.tabs_rg);
		pager = (ViewPager) findViewById(R.id.tab_pager);
		tab_cursor = (ImageView) findViewById(R.id.cursor);
		// A limit of 3 keeps all three fragment views created, so a results list reaches an
		// adapter that already exists even when its tab has not been opened.
		pager.setOffscreenPageLimit(3);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The cursor is one tab wide, which is a third of the screen.
		setImageViewWidth(screenWidth/3);
		fragments.add(busFrag);
		fragments.add(driveFrag);
		fragments.add(walkFrag);
		group.setOnCheckedChangeListener(l);
		pager.setOnPageChangeListener(liser);
		pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
	}
	
	//CheckedChanger
	RadioGroup.OnCheckedChangeListener l = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup g, int checkedId) {
			// Turns the checked button's id into its position. That position must match the page
			// order: bus, drive, walk.
			int index = g.indexOfChild(g.findViewById(checkedId));
			pager.setCurrentItem(index);
		}
	};
	
	//PagerChanger
	ViewPager.OnPageChangeListener liser = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int arg0) {			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int index)
		{
			((RadioButton) group.getChildAt(index)).setChecked(true);
			translateAnimation(index);
		}
	};
	
	/**
	 * 移动动画
	 */
	private void translateAnimation(int index){
		if(mWidth == 0){
			mWidth = screenWidth/3;
		}
		// Moves the cursor from the old tab's offset to the new one. On a 1080-pixel screen, going
		// from tab 0 to tab 2 animates x from 0 to 720.
		Animation animation = new TranslateAnimation(mWidth*currIndex, mWidth*index, 0, 0);
		// currIndex must be updated after the animation is built, because the start offset uses
		// the old value.
		currIndex = index;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		tab_cursor.startAnimation(animation);
		setImageViewWidth(mWidth);
	}
	
	private void setImageViewWidth(int width) {
		// Skips a layout request when the width already matches.
		if (width != tab_cursor.getWidth()) {
			ViewGroup.LayoutParams laParams = tab_cursor.getLayoutParams();
			laParams.width = width;
			tab_cursor.setLayoutParams(laParams);
		}
	}
	
	/**
	 * Fragment分页适配器
	 */
	class FragmentAdapter extends FragmentPagerAdapter{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the shared instances from the fragments list, so the pages are the same
			// objects the search callbacks update.
			return fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return (fragments!=null)?fragments.size():0;	
		}
		
	}
	
	private void startCustomProgressDialog() {
		progressDialog = new ProgressDialog(this);
	}
	
	/**
	 * 停止进度条
	 */
	private void stopCustomProgressDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
}
