/*
 * Shows a paged shop list that the user narrows with four tab buttons, each opening its own filter
 * popup for trade, area, sort order or service icons. On data build, the fragment reads the stored
 * location. A background task then resolves the city's area through CacheManager and posts
 * PAGE_GET_LIST to pagingHandler, which leads to getListData. Popup callbacks write the shared
 * filter fields trade, area, order and icons, relabel the tab, and post PAGE_GET_LIST again so the
 * next fetch uses the new values.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.ui.activitys.home.fragment.shoplist.ShopPopupWindow;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.shop.ShopCheckListAdapter;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;

/**
 * 筛选
 */
public class ShopCheckListFragment extends ListFragment<ShopInfo> {

	private RadioButton tab_rb_a, tab_rb_b, tab_rb_c, tab_rb_d;
	private RelativeLayout rel_top;

	private FrameLayout fra_container;

	private ShopBill shopBill = new ShopBill();

	private LinearLayout lin_location;
	protected String city, district;
	protected Handler handler = new Handler();

	// 经度
	protected double y = -1;
	// 纬度
	protected double x = -1;

	// 地区
	private String area = INIT_NODATA_NULL;
	// 行业
	private long trade = -1;
	// 服务
	private int icons = -1;

	/**
	 * These hold the first-level trade or area pick. They are applied only when the user then
	 * picks the id 0 entry of the second list.
	 */
	private String tempArea = INIT_NODATA_NULL,
			tempAreaName = INIT_NODATA_NULL, tempTradeName = INIT_NODATA_NULL;
	private long tempTrade = -1;

	// 排序
	private int order = -1;

	/**
	 * Created in init. It is used by pageListRun on a pool thread to resolve the city's area.
	 */
	private CacheManager cacheManager;

	@Override
	public int onMyCreateView() {
		return R.layout.main_shop_list_lay;
	}

	@Override
	protected void init() {
		super.init();
		cacheManager = new CacheManager(getApplicationContext());
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		tab_rb_a = (RadioButton) view.findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) view.findViewById(R.id.tab_rb_b);
		tab_rb_c = (RadioButton) view.findViewById(R.id.tab_rb_c);
		tab_rb_d = (RadioButton) view.findViewById(R.id.tab_rb_d);
		rel_top = (RelativeLayout) view.findViewById(R.id.rel_top);
		// The top bar and the location row of this layout are hidden for this screen.
		rel_top.setVisibility(View.GONE);

		fra_container = (FrameLayout) view
				.findViewById(R.id.fra_container_frame);
		// Alpha 0 makes the container's foreground drawable fully transparent at start.
		fra_container.getForeground().setAlpha(0);
		lin_location = (LinearLayout) view.findViewById(R.id.lin_location);
		lin_location.setVisibility(View.GONE);

	}

	@Override
	public void getOnItemClickListener(Object object) {
	}

	@Override
	protected HolderAdapter<ShopInfo> registerAdapter() {
		return new ShopCheckListAdapter(getFragmentActivity());
	}

	@Override
	public void buildListeners() {
		super.buildListeners();
		tab_rb_a.setOnClickListener(this);
		tab_rb_b.setOnClickListener(this);
		tab_rb_c.setOnClickListener(this);
		tab_rb_d.setOnClickListener(this);
	}

	/**
	 * Sends the current filters, location and paging window to ShopBill, and the results come back
	 * through pagingHandler. The keyword is taken from the fragment arguments when they exist,
	 * otherwise null is sent. The start is passed minus one, so a getStart() of 1 is sent as 0.
	 */
	@Override
	protected void getListData() {
		if (getArguments() != null) {
			String keyWord = getArguments().getString("keyWord");
			shopBill.getShopList(pagingHandler, area, trade, icons, x, y,
					order, getStart() - 1, getEnd(), keyWord, 0);
		} else {
			shopBill.getShopList(pagingHandler, area, trade, icons, x, y,
					order, getStart() - 1, getEnd(), null, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab passes its own popup and a type number that the item callback uses to pick the
		// field it writes: 1 is trade, 2 area, 3 order and 4 icons. Only trade and area ask for a
		// second list.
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
		case R.id.tab_rb_d:
			showPopupWindowInit(shopPopupWindow4, false, 4, fra_container,
					true, false, v);
			break;
		default:
			break;
		}
	}

	private CommonBill commonBill = new CommonBill();

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Latitude goes into x and longitude into y. The city is needed by pageListRun and by each
		// popup's loadData.
		LocationInfo locationInfo = commonBill.getLocationInfo(getApplicationContext());
		y = locationInfo.getLongitude();
		x = locationInfo.getLatitude();
		city = locationInfo.getCity();

		// The first page is not requested here. pageListRun resolves area first and then posts the
		// reload, so the initial fetch already carries the city's area.
		pageListRun();
	};

	/**
	 * 获取地域
	 */
	private void pageListRun() {
		ThreadPoolUtils.submit(new Runnable() {

			@Override
			public void run() {
				// This runs on a pool thread. Posting PAGE_GET_LIST only after area is written
				// means the reload sees the resolved value.
				area = cacheManager.initAreaCache(getApplicationContext(),
						city);
				// reload the list
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
			}
		});
	}

	private ShopPopupWindow shopPopupWindow1 = new ShopPopupWindow(),
			shopPopupWindow2 = new ShopPopupWindow(),
			shopPopupWindow3 = new ShopPopupWindow(),
			shopPopupWindow4 = new ShopPopupWindow();

	/**
	 * 初始化弹出窗体
	 **/
	public void showPopupWindowInit(ShopPopupWindow shopPopupWindow,
			boolean isShowSecList, final int type, FrameLayout fra_container,
			boolean isSelected, boolean isSelectedImg, View v) {
		// When isExit() is true, the first list adapter exists and the popup is not showing, it is
		// just shown again with its loaded data and listeners. Otherwise it is initialised, loaded
		// for this type and city, given both listeners, and shown.
		if (shopPopupWindow.isExit() 
				&& shopPopupWindow.getTextListAdapterOne() != null
				&& shopPopupWindow.getTextListAdapterOne().getCount() >= 0
				&& !shopPopupWindow.isShowing()) {
			shopPopupWindow.show(v);
		} else {
			shopPopupWindow
					.init(getFragmentActivity(), isShowSecList, fra_container,
							isSelected, isSelectedImg);
			shopPopupWindow.loadData(getFragmentActivity(), type, city);
			shopPopupWindow
					.setOnPopCheckClickListener(new ShopPopupWindow.OnPopCheckClickListener() {
						@Override
						public void onPopCheckClick(long iconsToal) {
							// The long from the popup is narrowed to int and becomes the icons
							// filter at once, followed by a reload.
							icons = (int) iconsToal;
							pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
						}
					});

			shopPopupWindow
					.setOnPopupWindowClickListener(new ShopPopupWindow.OnPopupWindowClickListener() {
						/**
						 * listNumber 是第几级本list treeNode是所点中的Item position是在本list中的位置
						 **/
						@Override
						public void onPopupWindowItemClick(int Position,
								TreeNodeSimple treeNode, int listNumber) {
							// An id of -1 is the 不限 entry. It resets the filter for this type and
							// sets the tab label back to its default, then reloads.
							if (treeNode.getId() == -1) {
								// "不限"
								if (type == 1) {
									trade = -1;
									tab_rb_a.setText(getAcitvityResources()
											.getString(R.string.all_industry));
								} else if (type == 2) {
									// For area, the reset re-derives the city's area through
									// pageListRun, which posts its own reload. It returns early so
									// the shared reload below does not fetch a second time.
									pageListRun();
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
								return;
							} else if (listNumber == 0) {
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
								// Id 0 in the second list applies the remembered first-level trade
								// or area instead of a child. For example, picking area code
								// 310000 and then the id 0 child sets area to "310000" and shows
								// the first-level name on the tab.
								if (treeNode.getId() != 0) {
									if (type == 1) {
										trade = treeNode.getCode();
										tab_rb_a.setText(treeNode.getName());
									} else if (type == 2) {
										area = String.valueOf(treeNode.getCode());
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
									} else if (type == 2) {
										area = tempArea;
										tab_rb_b.setText(tempAreaName);
									}
									pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
								}

							}
						}
					});
			shopPopupWindow.show(v);
		}
	}
}
