/*
 * Shows a paged list of shops filtered by position, district, industry, sort order and extra
 * filter flags. Bundle arguments set a mode in type, and the mode decides which header views show
 * and where the search region comes from: the stored location, a saved search region, or an
 * industry id. The filter values live in fields that getListData reads on every page request. The
 * four tab popups and the location callbacks change those fields and then post a message to
 * pagingHandler to reload. pageListRun resolves the district from the city on a pool thread before
 * it posts a load.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.LocalBill;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.CityInfoVo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.ui.activitys.home.fragment.shoplist.ShopPopupWindow;
import com.misavan.jiebuy.ui.activitys.location.LocationTool;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.shop.ShopListAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;

import java.util.Iterator;
import java.util.List;

/* 商户列表 */
public class ShopListFragment extends ListFragment<ShopInfo> {
	
	
	/******外部获取的所有变量*****/
	private String keyWord;
	/**
	 * Read from the arguments; only category mode uses it, through industrySearch, to preselect
	 * the industry tab.
	 */
	private String industryId;
	protected String city;
	protected String address;
	protected String district;
	
	/******所有服务调用实例*****/
	private ShopBill shopBill = new ShopBill();
	private CommonBill commonBill = new CommonBill();
	private LocalBill localBill = new LocalBill();
	
	private CacheManager cacheManager;
	/******经纬度未定位时初始化为-1*****/
	protected double y = -1, x = -1;
	/**
	 * District filter held as a string code. pageListRun fills it from the city when it is empty,
	 * and the area tab sets it directly.
	 */
	private String area = INIT_NODATA_NULL;
	private long trade = -1;
	/**
	 * Hold a first-level choice from the area or industry popup until a second-level entry with id
	 * 0 applies it.
	 */
	private String tempArea = INIT_NODATA_NULL;
	private long tempTrade = -1;
	
	private String tempAreaName = INIT_NODATA_NULL;
	private String tempTradeName = INIT_NODATA_NULL;
	/**
	 * icons, order and trade use -1 for no filter. busiCode stays 0 unless a saved search region
	 * carries a positive business-district code.
	 */
	private int icons = -1;
	private int order = -1;
	private long busiCode = 0;
	
	/**
	 * When true in category mode, buildConvertData sets icons to 16 before the first load.
	 */
	private boolean card = false;
	/**
	 * pageListRun reads this to pick the first load message, then clears it for good.
	 */
	private boolean isFrirstLoad = true;//默认初始化为第一次加载
	
	/******所有弹出window实例*****/
	private ShopPopupWindow shopPopupWindow1 = new ShopPopupWindow();
	private ShopPopupWindow shopPopupWindow2 = new ShopPopupWindow();
	private ShopPopupWindow shopPopupWindow3 = new ShopPopupWindow();
	private ShopPopupWindow shopPopupWindow4 = new ShopPopupWindow();
	/**
	 * -1为初始状态，0为分类跳转，1为关键字查询，2为关键字和区域查询
	 */
	private String type = "-1";
	
	/** 区分父类标题栏 **/
	private boolean isChangeTitle = false;
	
	
	/******所有view实例*****/
	private EditText et_search;
	private ImageView iv_location_b;
	private TextView tv_location_address;
	private LinearLayout lin_location;
	private RadioButton tab_rb_a, tab_rb_b, tab_rb_c, tab_rb_d;
	private FrameLayout fra_container;
	private ImageButton imgb_search;
	private LocationTool locationTool;
	
	@Override
	public int onMyCreateView() {
		return R.layout.main_shop_list_lay;
	}

	@Override
	protected void init() {
		super.init();
		super.setPagingCacheKey("shoplistfragment");
		cacheManager = new CacheManager(getApplicationContext());
		title = getString(R.string.shop_name);
		Bundle bundle = getArguments();
		// Any arguments set isShowBack; without a bundle the fragment stays in mode -1.
		if (bundle != null) {
			isShowBack = true;
			// "type" is read without a default, so the mode checks below expect the caller to
			// supply it.
			type = bundle.getString("type");
			keyWord = bundle.getString("keyWord");
			industryId = bundle.getString("industryId", INIT_NODATA_NULL);
			card = bundle.getBoolean("card", false);
			if (type.equals("0")) {
				// 进入分类
				String tempTitle = bundle.getString("title");
				if (tempTitle != null) {
					title = tempTitle;
					// Lets later industry picks in the popup also replace the header title.
					isChangeTitle = true;
				}
			} else if (type.equals("1")) {
				// 进入关键词搜索
				if (keyWord != null) {
					title = "";
				}
			} else if (type.equals("2")) {
				// 进入地址区域关键词
				if (keyWord != null) {
					title = "";
				}
			}
		}
	}
	
	/**
	 * Searches the cached industry tree two levels deep and stops at the first code match; e.g.
	 * "12" matching a top-level node with code 12 sets trade to 12 and shows that node's name on
	 * tab a. With no match trade stays -1. Long.parseLong throws on a non-numeric id.
	 */
	private void industrySearch(String industryId){
		if(!StringUtils.isEmpty(industryId)){
			long code = Long.parseLong(industryId);
			List<TreeNodeSimple> industries = cacheManager.getIndustryTree().getChildren();
			for(TreeNodeSimple industryNode : industries){
				if(industryNode.getCode() == code){
					trade = industryNode.getCode();
					tab_rb_a.setText(industryNode.getName());
					return;
				}
				List<TreeNodeSimple> industriesChild = industryNode.getChildren();
				for(TreeNodeSimple industryNodeChild : industriesChild){
					if(industryNodeChild.getCode() == code){
						trade = industryNodeChild.getCode();
						tab_rb_a.setText(industryNodeChild.getName());
						return;
					}
				}
			}
		}
	}

	public static ShopListFragment newInstance(Bundle bundle) {
		ShopListFragment fragment = new ShopListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		
		//初始化定位
		LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
		// The stored location seeds the address text, coordinates and city; without it x and y
		// stay -1.
		if(loc != null){
			tv_location_address.setText(loc.getAddress());
			y = loc.getLongitude();
			x = loc.getLatitude();
			city = loc.getCity();
		}
		
		// Stays null in modes -1 and 1, so only modes 0 and 2 can load from a saved search region.
		CityInfoVo node = null;
		// 初始化参数
		if (type.equals("1")) {
			// 关键词模式隐藏定位栏
			imgb_search.setVisibility(View.GONE);
			lin_location.setVisibility(View.GONE);
			et_search.setText(keyWord);
			et_search.setVisibility(View.VISIBLE);
		} else if (type.equals("2")) {
			imgb_search.setVisibility(View.GONE);
			lin_location.setVisibility(View.GONE);
			et_search.setText(keyWord);
			et_search.setVisibility(View.VISIBLE);
			// 搜索关键字和区域，从记录中读取搜索区域
			node = getSearchLocationInfo();
		} else if (type.equals("0")) {
			industrySearch(industryId);
			if (card) {
				icons = 16;
			}
			// 隐藏搜索框和地址栏
			lin_location.setVisibility(View.GONE);
			et_search.setVisibility(View.GONE);
			// 从记录中读取上次搜索的地址区域
			node = getSearchLocationInfo();
		} else {
			et_search.setVisibility(View.GONE);
		}

		// A saved region with a city wins; otherwise a positive fix is needed, and only mode -1
		// asks for the cached first page. E.g. mode 1 with a fix at 30.5, 114.3 calls
		// pageListRun(false). With neither a region nor a fix, the list finishes with a failure
		// message and nothing is requested.
		if (node != null
				&& !StringUtils.isEmpty(node.getCity())) {
			pageListRun(false);
		} else if (loc != null && y > 0 && x > 0) {
			if (type.equals("-1")) {
				// 初始状态下使用缓存加载
				pageListRun(true);
			} else {
				pageListRun(false);
			}
		} else {
			loadFinishList(false, "定位失败，请稍后再重试.");
		}
	}
	
	/**
	 * 读取记录中的搜索地址区域，按商圈、区域或城市设置查询条件
	 * @return
	 */
	private CityInfoVo getSearchLocationInfo(){
		// Picks the most specific part of the saved region. A business-district code sets busiCode
		// and hides the area tab. Otherwise a city code becomes area and also hides the tab.
		// Otherwise only the city name is kept, and pageListRun derives the area from it. An empty
		// city changes nothing.
		CityInfoVo node = localBill
				.getSearchLocationInfo(getApplicationContext());
		if (!StringUtils.isEmpty(node.getCity())) {
			if (node.getBusiCode() > 0) {
				tab_rb_b.setVisibility(View.GONE);
				busiCode = node.getBusiCode();
			} else if (node.getCityCode() > 0) {
				tab_rb_b.setVisibility(View.GONE);
				area = String.valueOf(node.getCityCode());
			} else {
				city = node.getCity();
			}
		}
		return node;
	}
	
	/**
	 * 在后台线程中初始化区域后触发列表加载
	 * 
	 * @param isCache
	 */
	private synchronized void pageListRun(final boolean isCache) {
		// The load message is posted only after the area lookup on the pool thread, so getListData
		// sees the resolved area.
		ThreadPoolUtils.submit(new Runnable() {
			@Override
			public void run() {
				if (StringUtils.isEmpty(area)) {
					// 按城市获取区域
					area = cacheManager.initAreaCache(
							getApplicationContext(), city);
				}
				if (isFrirstLoad) {
					if (isCache) {
						// Only the first run picks a message by isCache: PAGE_GET_LIST_CACHE with
						// the cache, PAGE_GET_LIST without. Every later run sends
						// PAGE_GET_LIST_NOPROSS whatever isCache is.
						pagingHandler.sendEmptyMessage(PAGE_GET_LIST_CACHE);
					} else {
						pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
					}
				} else {
					pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
				}
				// Cleared after the first run, so every later reload skips the first-load message
				// choice.
				isFrirstLoad = false;
			}
		});
	}
	
	
	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		tab_rb_a = (RadioButton) view.findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) view.findViewById(R.id.tab_rb_b);
		tab_rb_c = (RadioButton) view.findViewById(R.id.tab_rb_c);
		tab_rb_d = (RadioButton) view.findViewById(R.id.tab_rb_d);
		tv_location_address = (TextView) view
				.findViewById(R.id.tv_location_address);
		iv_location_b = (ImageView) view.findViewById(R.id.iv_location_b);
		imgb_search = (ImageButton) view.findViewById(R.id.imgb_search);
		lin_location = (LinearLayout) view.findViewById(R.id.lin_location);
		et_search = (EditText) view.findViewById(R.id.et_search);
		fra_container = (FrameLayout) view
				.findViewById(R.id.fra_container_frame);
		// The container starts with a fully transparent foreground, and it is handed to each popup
		// on init.
		fra_container.getForeground().setAlpha(0);
	}
	
	
	@Override
	public void getOnItemClickListener(Object object) {
		ShopInfo shopInfo = (ShopInfo) object;
		
		// Opens the shop page with the selected item and noLoad set to true; a null item does
		// nothing.
		if (shopInfo != null) {
			Intent intent = new Intent();
			intent.putExtra("shopInfo", shopInfo);
			intent.putExtra("noLoad", true);
			StartActivityUtils.startActivity(getFragmentActivity(),
					ShopFragmentActivity.class, intent);
		}
	}

	@Override
	protected HolderAdapter<ShopInfo> registerAdapter() {
		return new ShopListAdapter(getFragmentActivity());
	}
	
	@Override
	public void buildListeners() {
		super.buildListeners();
		tab_rb_a.setOnClickListener(this);
		tab_rb_b.setOnClickListener(this);
		tab_rb_c.setOnClickListener(this);
		tab_rb_d.setOnClickListener(this);

		imgb_search.setOnClickListener(this);
		et_search.setOnClickListener(this);
		iv_location_b.setOnClickListener(this);
	}
	
	@Override
 	protected void getListData() {
		// Reads the current filter fields at request time. It passes x (latitude) before y
		// (longitude), and one less than getStart() together with getEnd().
		shopBill.getShopList(pagingHandler, area, trade, icons, x, y, order, getStart() - 1, getEnd(), keyWord, busiCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_rb_a:
			showPopupWindowInit(shopPopupWindow1, true, 1, fra_container,
					false, true, v);
			break;
		case R.id.tab_rb_b:
			showPopupWindowInit(shopPopupWindow2, true, 2, fra_container,
					false, true, v);
			break;
		case R.id.tab_rb_c:
			showPopupWindowInit(shopPopupWindow3, false, 3, fra_container,
					false, false, v);
			break;
		case R.id.iv_location_b:
			locationStart();
			break;
		case R.id.et_search:
			// 返回
			getFragmentActivity().finish();
			break;
		case R.id.imgb_search:
			Intent intent = new Intent();
			// Opens the search screen in keyword mode "1".
			intent.putExtra("type", "1");
			startActivity(ShopSearchActivity.class, intent);
			break;
		case R.id.tab_rb_d:
			// Unlike tabs a and b, tabs c and d show no second list, and only tab d passes
			// isSelected as true.
			showPopupWindowInit(shopPopupWindow4, false, 4, fra_container,
					true, false, v);
			break;
		default:
			break;
		}
	}
	
	private void locationStart() {
		tv_location_address.setText("正在定位请稍后...");
		iv_location_b.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.loading));
		// The LocationTool and its callbacks are built once, and later taps only restart location.
		if (locationTool == null) {
			locationTool = new LocationTool(getApplicationContext(),
					commonBill, new LocationTool.LocationProxy() {
						@Override
						public void onRegeocodeSearched(String address) {
							tv_location_address.setText(address);
						}

						@Override
						public void onLocationChanged(AMapLocation location) {
							iv_location_b.clearAnimation();
							y = location.getLongitude();
							x = location.getLatitude();
							String newCity = location.getCity();
							// A change of city resets area, so a district from the old city is not
							// reused when pageListRun rebuilds the area.
							if (city == null || !city.equals(newCity)) {
								area = INIT_NODATA_NULL;
							}
							city = newCity;
							pageListRun(true);
						}

						@Override
						public void onLocationError() {
							iv_location_b.clearAnimation();
							tv_location_address.setText("定位失败，请稍后再重试.");
							// Stops the spinner and ends the list with the failure message instead
							// of loading.
							loadFinishList(false,
									"定位失败，请稍后再重试.");
						}
					});
		}
		locationTool.startLocation();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location only if locationStart ever created the tool.
		if (locationTool != null) {
			locationTool.stopLocation();
		}
	}
	
	
	/** 弹出pop窗 **/
	public void showPopupWindowInit(final ShopPopupWindow shopPopupWindow,
			boolean isShowSecList, final int type,
			final FrameLayout fra_container, boolean isSelected,
			boolean isSelectedImg, View v) {
		// Reuses a popup that exists, has a first-list adapter and is not showing. Otherwise it is
		// rebuilt, reloaded for the current city, gets fresh listeners and is shown.
		if (shopPopupWindow.isExit()
				&& shopPopupWindow.getTextListAdapterOne() != null
				&& shopPopupWindow.getTextListAdapterOne().getCount() >= 0
				&& !shopPopupWindow.isShowing()) {
			shopPopupWindow.show(v);
		} else {
			// 初始化popwindow
			shopPopupWindow.init(getFragmentActivity(), isShowSecList,
					fra_container, isSelected, isSelectedImg);
			// 获取数据
			shopPopupWindow.loadData(getFragmentActivity(), type, city);
			// popwindow里面提交的筛选条件
			shopPopupWindow
					.setOnPopCheckClickListener(new ShopPopupWindow.OnPopCheckClickListener() {
						@Override
						public void onPopCheckClick(long iconsToal) {
							// The filter popup's confirm value is cast to int and becomes icons
							// before a reload.
							ShopListFragment.this.icons = (int) iconsToal;
							pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
						}
					});
			// ListView列表选择
			shopPopupWindow
					.setOnPopupWindowClickListener(new ShopPopupWindow.OnPopupWindowClickListener() {
						@Override
						public void onPopupWindowItemClick(int Position,
								TreeNodeSimple treeNode, int listNumber) {
							// The int parameter type shadows the String field type here, so these
							// checks compare the popup's tab number. An id of -1 resets that tab's
							// filter and label.
							if (treeNode.getId() == -1) {
								if (type == 1) {
									trade = -1;
									tab_rb_a.setText(getAcitvityResources()
											.getString(R.string.all_industry));
								} else if (type == 2) {
									// pageListRun rebuilds the area from the city and posts its
									// own load, so the return skips the extra PAGE_GET_LIST below.
									area = INIT_NODATA_NULL;
									pageListRun(false);
									tab_rb_b.setText(getAcitvityResources()
											.getString(R.string.all_area));
									return;
								} else if (type == 3) {
									order = -1;
									tab_rb_c.setText(getAcitvityResources()
											.getString(R.string.sort));
								} else if (type == 4) {
									icons = -1;
									tab_rb_d.setText(getAcitvityResources()
											.getString(R.string.search));
								}
								pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
							} else {
								// First-list picks only remember the industry or area choice in
								// the temp fields, while a sort pick applies at once. Filter-tab
								// picks on this list are ignored.
								if (listNumber == 0) {
									if (type == 1) {
										tempTrade = treeNode.getCode();
										tempTradeName = treeNode.getName();
									} else if (type == 2) {
										tempArea = String.valueOf(treeNode
												.getCode());
										tempAreaName = treeNode.getName();

									} else if (type == 3) {
										order = (int) treeNode.getCode();
										tab_rb_c.setText(treeNode.getName());
										pagingHandler
												.sendEmptyMessage(PAGE_GET_LIST);
									}
								} else if (listNumber == 1) {
									// A nonzero id applies the entry directly. Id 0 applies the
									// remembered first-level choice instead; e.g. picking industry
									// code 5 on the first list and then the id-0 entry sets trade
									// to 5 and shows that name on tab a.
									if (treeNode.getId() != 0) {
										if (type == 1) {
											trade = treeNode.getCode();
											tab_rb_a.setText(treeNode.getName());
											//修改父类标题栏
											if(isChangeTitle){
												title = treeNode.getName();
												tv_title.setText(title);
											}
										} else if (type == 2) {
											area = String.valueOf(treeNode
													.getCode());
											tab_rb_b.setText(treeNode.getName());
										} else if (type == 3) {
											order = (int) treeNode.getCode();
											tab_rb_c.setText(treeNode.getName());
										} else if (type == 4) {
											icons = (int) treeNode.getCode();
											tab_rb_d.setText(treeNode.getName());
										}
										pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
									} else {
										if (type == 1) {
											trade = tempTrade;
											tab_rb_a.setText(tempTradeName);
											if(isChangeTitle){
												tv_title.setText(tempTradeName);
											}
										} else if (type == 2) {
											area = tempArea;
											tab_rb_b.setText(tempAreaName);
										}
										pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
									}
								}
							}
						}
					});
			shopPopupWindow.show(v);
		}
	}
	
}
