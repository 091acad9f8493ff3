/*
 * Shows a paged, pull-to-refresh list of shops and, depending on the intent, switches to member
 * cards (mainType ALL_TYPE), favourites, a keyword search or one industry; tapping a row opens its
 * detail page. Requests go through ShopNearbyData, which is built with this activity's handler,
 * and the numbered handler messages then rebuild the adapter, toggle the load-more footer and
 * close the dialog or refresh header. The query lives in the shared fields paramsMap, method,
 * start and end. The industry strip, the filter popups, the location callback, pull-to-refresh and
 * load-more each rewrite these fields before calling getShopList. initShop starts a one-shot
 * location request and posts this Runnable as a 12-second timeout, and whichever of
 * onLocationChanged or run comes first sets the location label.
 */
package com.misavan.xjwifi.ui.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.adapter.ShopNearbyListAdapter;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.ui.common.linelayout.ILineItem;
import com.misavan.xjwifi.ui.common.linelayout.UILineLayout;
import com.misavan.jiebuy.ui.activitys.common.tree.CustomListView;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.location.ShopMapActivity;
import com.misavan.xjwifi.ui.shop.OpenShopActivity;
import com.misavan.xjwifi.ui.shop.ShopInfoActivity;
import com.misavan.xjwifi.ui.shop.ShopMineActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.util.FileUtils;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.nearby.Industry;
import com.misavan.xjwifi.vo.nearby.ShopInfo;
import com.misavan.xjwifi.consts.CommonConsts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 附近商家列表
 */
@SuppressWarnings("unchecked")
public class ShopNearlyActivity extends Activity implements View.OnClickListener, AMapLocationListener, Runnable {
	/**
	 * Radius sent as "raidus" with GetPointCompanyNotRaidus when the query is not built from the
	 * distance tab. It is static, so every instance of this activity shares it.
	 */
	private static int DISTANCE = 5000;// 默认范围5000米
	/**
	 * Action codes CustomListView passes to touchHideLister: down hides the location bar and up
	 * shows it again.
	 */
	private static final int ACTION_DOWN = 1;
	private static final int ACTION_UP = 2;
	/**
	 * Message codes switched on by handler. Cases 16 and 17 below use bare literals instead of
	 * named constants, and one case uses CommonConsts.X9CAMERA_NO.
	 */
	public static final int SHOW_POPUPWINDOW = 1;
	public static final int STOP_DIALOG = 2;
	public static final int HAVE_DATA = 3;
	public static final int NO_DATA = 4;
	public static final int ANALYZE_JSON = 5;
	public static final int STOP_PULL_DIALOG = 6;
	public static final int PULL_DOWN_LOAD_METHOD = 7;
	public static final int ADD_DIALOG = 8;
	public static final int DEL_DIALOG = 9;
	public static final int PULL_HAVE_DATA = 10;
	public static final int CONDITION_METHOD = 11;// 点击列表其他条件触发
	public static final int PULL_DOWN_REFRESH_METHOD = 12;// 点击列表下拉刷新触发
	public static final int INTENT_ERROR = 13;
	public static final int DEL_DIALOG_OR_ADD_DIALOG = 14;
	public static final int LOAD_FINISH = 15;

	/**
	 * Values compared with mainType. TYPE_SHOP is what initMap picks when the intent has no
	 * nonzero mainType, and TYPE_MENBER has the same value as ALL_TYPE.
	 */
	public static final int TYPE_MENBER = 1;
	public static final int TYPE_SHOP = 2;
	public static final int TYPE_COUPON = 3;

	/**
	 * Passed as the type argument of getShopList. HAVE_DATA clears the rows only for
	 * CONDITION_REFRESH and PULL_DOWN_REFRESH, so a PULL_DOWN_LOAD batch is appended to what is
	 * already shown.
	 */
	public static final String PULL_DOWN_REFRESH = "2";// 下拉刷新
	public static final String PULL_DOWN_LOAD = "3";// 加载更多
	public static final String CONDITION_REFRESH = "1";// 点击列表触发条件搜索

	/**
	 * Also the values of mainType. NEARBY_ME doubles as list position 0 in setSelection.
	 */
	private static final int NEARBY_ME = 0;
	private static final int ALL_TYPE = 1;
	/**
	 * Overwritten by each setMessage and showPopupWindow call, which build a new Message each
	 * time, so it only holds the latest one.
	 */
	private Message message;
	/**
	 * Created as a field while the activity is constructed on the main thread, so messages run on
	 * the UI thread. This is what lets the load-more thread change the list through setMessage.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_POPUPWINDOW:
				// 显示popupWindow
				int top = msg.getData().getInt("top");
				View topView = (View) msg.obj;
				createPopupWindow(topView, top);
				break;
			case STOP_DIALOG:
				// 激活UI线程，关闭对话框
				stopProgressDialog();
				// 下拉刷新方法的回调方法
				onRefreshComplete();
				break;
			case HAVE_DATA:
				// The batch ShopNearbyData parsed last, added to the adapter's root list below.
				treeNodes = shopNearbyData.getTreeNodes();
				// 如果列表点击时添加treeNode
				Bundle reBundle = msg.getData();
				// getData creates an empty Bundle when none was set, so a message without a "type"
				// simply appends.
				if (reBundle != null) {
					String type = reBundle.getString("type");
					if (type != null
							&& (type.equals(CONDITION_REFRESH) || type
									.equals(PULL_DOWN_REFRESH))) {
						shopNearbyListAdapter.getRoot().clear();
					}
				}
				for (TreeNode c : treeNodes) {
					shopNearbyListAdapter.getRoot().add(c);
				}
				shopNearbyListAdapter.notifyDataSetChanged();
				// Only a condition search scrolls back to the first position; refresh and
				// load-more keep the scroll position.
				if (shopNearbyData.getType().equals(CONDITION_REFRESH)) {
					customListView.setSelection(NEARBY_ME);// 显示导航到顶部
				}
				// After a search with no results the list is hidden and noInfo shown. The else
				// branch restores the list only if an earlier empty result had hidden it.
				if (shopNearbyListAdapter.getRoot().size() == 0) {
					customListView.setVisibility(View.INVISIBLE);
					noInfo.setVisibility(View.VISIBLE);
				} else if (customListView.getVisibility() == View.INVISIBLE) {
					customListView.setVisibility(View.VISIBLE);
					noInfo.setVisibility(View.GONE);
				}
				// Reopens the scroll listener's gate so the next scroll to the bottom may start
				// another load-more thread.
				loadFlag = true;// 加载“更多”置为TRUE
				break;
			case ANALYZE_JSON:
				JSONObject jsonObject = (JSONObject) (msg.obj);
				Bundle bundle = msg.getData();
				// Hands the raw JSON and its Bundle, together with mainType, to ShopNearbyData.
				shopNearbyData.parseJson(jsonObject, bundle, mainType);
				break;
			case PULL_DOWN_LOAD_METHOD:
				// 加载更多的时候
				shopNearbyData.getShopList(paramsMap, method, PULL_DOWN_LOAD);
				break;
			case PULL_DOWN_REFRESH_METHOD:
				// 下拉刷新
				// 有查询条件时才刷新，否则只结束刷新状态
				if (shopNearbyData != null) {
					// Without a query (an empty map) there is nothing to repeat, so only the
					// refresh header is closed.
					if (paramsMap != null && paramsMap.size() > 0) {
						setLoadFinish(false);// 置为false
						Map<String, Object> mapRefresh = new HashMap<String, Object>();
						// This is the same map object as paramsMap, so resetting start and end here
						// also changes what later load-more requests send.
						mapRefresh = paramsMap;
						// A refresh always restarts at the first page, rows 1 to 10.
						start = 1;
						end = 10;
						mapRefresh.put("start", start);
						mapRefresh.put("end", end);
						// 发送刷新请求
						shopNearbyData.getShopList(mapRefresh, method,
								PULL_DOWN_REFRESH);
					} else {
						onRefreshComplete();
					}
				} else {
					onRefreshComplete();
				}
				break;

			case CONDITION_METHOD:
				// Reopens paging for the new condition. The new dialog is stored so that
				// STOP_DIALOG or INTENT_ERROR can close it through stopProgressDialog.
				setLoadFinish(false);// 置为false
				setProgressDialog(new CustomProgressDialog(
						ShopNearlyActivity.this));
				shopNearbyData.getShopList(paramsMap, method, CONDITION_REFRESH);
				break;
			case ADD_DIALOG:// 添加脚部视图
				if (customListView.getFooterViewsCount() == 0) {
					customListView.addFooterView(layout);
				}
				break;
			case DEL_DIALOG:// 删除脚部视图
				if (customListView.getFooterViewsCount() != 0) {
					customListView.removeFooterView(layout);
				}
				break;
			// 如果返回的列表小于设置的终止值 则说明没有可加载内容
			case DEL_DIALOG_OR_ADD_DIALOG:
				// Decides whether more pages exist from the size of the batch just parsed.
				Bundle loadBundle = msg.getData();
				if (loadBundle != null) {
					// 如果加载进来的数据结果集合小于limit设置的最大数时
					int pageSize = mainType == ALL_TYPE ? getEnd() - start + 1 : getEnd();
					if (loadBundle.getInt("shopListLength") < pageSize) {
						setMessage(DEL_DIALOG, null);
						setLoadFinish(true);
					} else if (loadBundle.getInt("shopListLength") >= pageSize) {
						setMessage(ADD_DIALOG, null);
					}
				}
				break;
			case INTENT_ERROR:
				// 处理加载数据出错的情况
				// 提示并关闭对话框和刷新状态
				Toast.makeText(ShopNearlyActivity.this,
						getResources().getString(R.string.intent_error),
						Toast.LENGTH_SHORT).show();
				stopProgressDialog();
				onRefreshComplete();
				break;
			case LOAD_FINISH:
				// 加载方法完毕
				setLoadFinish(true);
				break;
			// 打电话
			case 16:
				Intent callIntent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + msg.obj));
				startActivity(callIntent);
				break;
			// Opens the external camera app for the shop whose id and name come in the message
			// Bundle.
			case 17:
				Bundle bd = msg.getData();
				long shopId = bd.getLong("shopId");
				String shopName = bd.getString("shopName");
				startX9Camera(shopId, shopName);
				break;
			// Shows msg.obj as a toast. startX9Camera posts this when the camera intent cannot be
			// started.
			case CommonConsts.X9CAMERA_NO:
				Toast.makeText(ShopNearlyActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Created once in initMap with handler and reused by every query path.
	 */
	private ShopNearbyData shopNearbyData;
	private List<TreeNode> treeNodes;
	/**
	 * Its root list is the list's row data: it is cleared and refilled by HAVE_DATA and read by
	 * the search button for the first row.
	 */
	public ShopNearbyListAdapter shopNearbyListAdapter;
	private ImageView imageView; // 调整位置动画
	private TextView topTile;
	private TextView noInfo;
	private RelativeLayout topLayout;
	private RelativeLayout locationLayout;
	private ImageButton backButton;
	private ImageButton imageButton;
	private Button locationBtn;
	private Button searchBtn;
	/**
	 * Site to search in. It is read from "searchBundle" in search mode, or from the first row's
	 * ShopInfo when the search button is pressed.
	 */
	private long siteId;
	public ProgressBar progressBar;
	private Animation mLeftAnimation = null;
	private CustomProgressDialog progressDialog;
	private UILineLayout lineView;
	private View bannerView;
	private Button clearBannerBtn;
	private EditText editText;
	private Button searchShopBtn;
	/**
	 * Keys "0", "1" and "2" hold the distance, industry and area selections. initUI seeds all
	 * three, and searchShopByType reads them.
	 */
	private Map<String, Tab> tabMap = new HashMap<String, Tab>();// 附近，行业，区域排序器
	/**
	 * Coordinates of the last query. 0.0 and 0.0 means unset, in which case initMap fills them
	 * from the saved location; onLocationChanged compares a new fix against them.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;

	private CustomListView customListView = null;
	/**
	 * searchShopByType replaces this map; the other paths add keys to the existing map, so keys
	 * from earlier queries stay unless overwritten.
	 */
	private Map<String, Object> paramsMap;
	/**
	 * For ALL_TYPE both values move by 10 per page (1–10, then 11–20). Otherwise start counts
	 * pages and end stays at the page size of 10.
	 */
	private int start = 1;
	private int end = 10;
	public LinearLayout layout;// 加载更多菊花的布局
	/**
	 * loadFlag is false from the start of a load-more until HAVE_DATA arrives, so scroll events
	 * meanwhile are ignored. loadFinish becomes true after a short page.
	 */
	public boolean loadFlag = true;// 加载完毕
	private boolean loadFinish = false;// 是否已全部加载
	/**
	 * False while a location request is pending, so taps on the location button are ignored until
	 * a fix or the timeout arrives.
	 */
	private boolean isFlag = true;// 判断是否点击过重新定位

	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Set when the location callback runs, which turns the 12-second timeout in run() into a
	 * no-op.
	 */
	private boolean isExpire;// 定位是否已返回
	/**
	 * Remote function name, also stored as "fn" in paramsMap and passed to getShopList.
	 */
	private String method;
	/**
	 * Read from the intent and forwarded to every detail page opened from this list.
	 */
	private boolean isSysExit;// 系统推送登陆退出

	private CacheManager cacheManager;
	private CommonBill commonBill;

	private int mainType = NEARBY_ME;
	/**
	 * Load-more worker. A new one is started only when the previous thread has finished.
	 */
	private Thread mThread;

	/**
	 * Selection state of one filter popup: PtreeNode and parentPosition hold the first-column
	 * choice, and treeNode and position hold the second-column choice. addTab seeds PtreeNode with
	 * id 0, so searchShopByType can read its id before the user picks anything.
	 */
	public class Tab {
		public TreeNode treeNode;
		public TreeNode PtreeNode;
		public int parentPosition;
		public int position;

		public TreeNode getTreeNode() {
			return treeNode;
		}

		public void setTreeNode(TreeNode treeNode) {
			this.treeNode = treeNode;
		}

		public int getParentPosition() {
			return parentPosition;
		}

		public void setParentPosition(int parentPosition) {
			this.parentPosition = parentPosition;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public TreeNode getPtreeNode() {
			return PtreeNode;
		}

		public void setPtreeNode(TreeNode ptreeNode) {
			PtreeNode = ptreeNode;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires window features to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearly_main);
		cacheManager = new CacheManager(getApplicationContext());
		commonBill = new CommonBill();
		// Runs before initMap, because initMap's branches write to the views and tabs that initUI
		// sets up.
		initUI();
		initMap();
		shopNearbyListAdapter = createListView(customListView);
	}

	// 启动小9拍照
	private void startX9Camera(long shopId, String shopName) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("sessionId", cacheManager
					.getUserInfo(getApplicationContext()).getSessionId());
			bundle.putString("enterPriseId", String.valueOf(shopId));
			bundle.putString("enterPriseName", shopName);
			// The external camera app's action, kept to its package. If nothing handles it,
			// startActivity throws and the catch says the camera app is missing.
			Intent intent = new Intent("xiao9.camera");
			intent.setPackage("com.misavan.xiao9_camera");
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception ex) {
			// 启动小9拍照
			handler.obtainMessage(CommonConsts.X9CAMERA_NO, "未安装小9摄像头").sendToTarget();
		}
	}

	/**
	 * Looks up the header widgets, builds the footer spinner and seeds the three filter tabs with
	 * id 0 and an empty title, which means nothing is selected.
	 */
	private void initUI() {
		topTile = (TextView) findViewById(R.id.topTile);
		noInfo = (TextView) findViewById(R.id.no_info);
		customListView = (CustomListView) findViewById(R.id.shop_type_listview);
		topLayout = (RelativeLayout) findViewById(R.id.top_title);
		locationBtn = (Button) findViewById(R.id.location_text);
		locationBtn.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.imageView);
		locationLayout = (RelativeLayout) findViewById(R.id.location_layout);

		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		imageButton = (ImageButton) findViewById(R.id.map_button);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(this);
		addProgressBar();
		addTab("0", 0, "");
		addTab("1", 0, "");
		addTab("2", 0, "");
	}

	/**
	 * 列表初始化
	 */
	public ShopNearbyListAdapter createListView(CustomListView listView) {
		// The adapter is given the same handler the activity uses for its messages.
		ShopNearbyListAdapter listAdapter = new ShopNearbyListAdapter(
				getApplicationContext(), handler);
		listView.setAdapter(listAdapter);
		// Zero is a transparent cache colour hint, so the list background shows while scrolling.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> groupListAdapter, View v,
					int childPosition, long id) {
				// jumpPage ignores a null node.
				TreeNode treeNode = (TreeNode) groupListAdapter
						.getItemAtPosition(childPosition);
				// 跳转页面
				jumpPage(treeNode);
			}
		});
		// 定义按下和释放屏幕时事件
		listView.touchHideLister = new CustomListView.onTouchHideLister() {
			@Override
			public void onTouch(int action) {
				if (action == ACTION_DOWN) {
					locationLayout.setVisibility(View.GONE);
				} else if (action == ACTION_UP) {
					locationLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		// 当点击刷新time触发点击刷新的事件
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				setMessage(PULL_DOWN_REFRESH_METHOD, null);
			}
		});
		// 当拉动到底部触发点击刷新的事件
		listView.setOnScrollLoadDataListener(new CustomListView.OnScrollLoadDataListener() {
			@Override
			public void onScrollLoadData() {
				// A scroll event that arrives while the previous load-more thread is still alive
				// is dropped.
				if (mThread != null && mThread.isAlive()) {

				} else {
					if (loadFlag && !isLoadFinish()) {
						loadFlag = false;// 置为false
						mThread = new Thread() {
							@Override
							public synchronized void run() {

								if (paramsMap != null) {
									// 加数据
									if (mainType == ALL_TYPE) {
										start = start + 10;
										end = end + 10;
										paramsMap.put("start", start);
										paramsMap.put("end", end);
									} else {
										start = start + 1;
										paramsMap.put("start", start);
										paramsMap.put("end", end);
									}
									setMessage(PULL_DOWN_LOAD_METHOD, null);

								}

							}
						};
						mThread.start();
					}
				}
			}
		});
		return listAdapter;
	}

	/**
	 * ALL_TYPE rows open the shop URL in WebViewActivity with sharing enabled; other rows open
	 * ShopInfoActivity with the shop's fields.
	 */
	private void jumpPage(TreeNode treeNode) {
		if (treeNode != null) {
			ShopInfo shopInfo = (ShopInfo) treeNode.getData();

			Intent intent = new Intent();
			if (mainType == ALL_TYPE) {
				intent.putExtra("title", shopInfo.getShopName());
				intent.putExtra("url", shopInfo.getShopURrl());
				intent.putExtra("isShare", true);
				intent.putExtra("isSysExit", isSysExit);
				intent.setClass(this, WebViewActivity.class);
			} else {
				intent.putExtra("shopId", shopInfo.getShopId());
				intent.putExtra("shopName", shopInfo.getShopName());
				intent.putExtra("shopIcon", shopInfo.getShopImgUrl());
				intent.putExtra("shopUrl", shopInfo.getShopURrl());
				intent.putExtra("wifiNum", shopInfo.getWifiNum());
				intent.putExtra("CameraCount", shopInfo.getCameraCount());
				intent.putExtra("CimlsUserId", shopInfo.getCimlsUserId());
				intent.putExtra("isSysExit", isSysExit);
				intent.setClass(this, ShopInfoActivity.class);
			}
			startActivity(intent);

		}
	}

	/**
	 * 加载数据
	 */
	public void initMap() {
		if (shopNearbyData == null) {
			shopNearbyData = new ShopNearbyData(handler);
		}
		// 0,0 is treated as unset and replaced by the location commonBill saved earlier.
		if (longitude == 0.0 && latitude == 0.0) {
			// 默认地址
			longitude = commonBill.getLocationInfo(getApplicationContext())
					.getLongitude();
			latitude = commonBill.getLocationInfo(getApplicationContext())
					.getLatitude();
		}
		Bundle syBundle = getIntent().getExtras();
		if (syBundle != null) {
			isSysExit = syBundle.getBoolean("isSysExit", false);// 系统推送是否掉了退出接口
		}

		Bundle bundle = getIntent().getBundleExtra("bundle");
		Bundle careBundle = getIntent().getBundleExtra("careBundle");
		Bundle searchBundle = getIntent().getBundleExtra("searchBundle");
		// 判断是否为附近商家或者福利卡模块
		if (getIntent().getExtras() != null
				&& (getIntent().getExtras().getInt("mainType", 0) != 0)) {
			mainType = getIntent().getExtras().getInt("mainType");
		} else {
			mainType = TYPE_SHOP;
			if (careBundle == null) {
				addFirstBanner();
			}
		}
		// A fresh map for this screen's queries. Each mode below fills it before its first
		// request.
		paramsMap = new HashMap<String, Object>();

		if (bundle != null) {
			initBundle(bundle);
		} else if (careBundle != null) {
			initCareBundle(careBundle);
		} else if (searchBundle != null) {
			siteId = searchBundle.getLong("siteId");
			initSearchShop();
		} else {
			if (mainType == ALL_TYPE) {
				topTile.setText(getResources().getString(R.string.vip_card));
				addSecondBanner();
			} else {
				topTile.setText(getResources().getString(R.string.nearby_shop));
			}
			initLineTable();
			initShop();
		}
	}

	// 添加商家广告位banner
	private void addFirstBanner() {
		bannerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.shop_list_banner, null);
		ImageView bannerImg = (ImageView) bannerView
				.findViewById(R.id.banner_imge);
		bannerImg.setOnClickListener(this);
		clearBannerBtn = (Button) bannerView
				.findViewById(R.id.clear_banner_btn);
		clearBannerBtn.setVisibility(View.VISIBLE);
		clearBannerBtn.setOnClickListener(this);
		customListView.addHeaderView(bannerView);
	}

	// 添加VIP广告位banner
	private void addSecondBanner() {
		bannerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.shop_vip_list_banner, null);
		ImageView bannerImg = (ImageView) bannerView
				.findViewById(R.id.banner_imge);
		bannerImg.setOnClickListener(this);
		clearBannerBtn = (Button) bannerView
				.findViewById(R.id.clear_banner_btn);
		clearBannerBtn.setVisibility(View.VISIBLE);
		clearBannerBtn.setOnClickListener(this);
		customListView.addHeaderView(bannerView);
	}

	// 初始化头部内容
	private void initLineTable() {
		lineView = (UILineLayout) findViewById(R.id.lineType);
		if (lineView.getRowView() == null || lineView.getRowView().size() == 0) {
			lineView.setVisibility(View.VISIBLE);
			List<Industry> industries = FileUtils.getDefaultIndustryList();
			for (int i = 0; i < industries.size(); i++) {
				Industry tpIndustry = industries.get(i);
				lineView.addBasicItem(String.valueOf(tpIndustry.getId()),
						tpIndustry.getName(), R.color.red);
			}
			lineView.addBasicItem("-9", "更多", R.color.blue);
			lineView.setClickListener(new UILineLayout.ClickUITableListener() {
				@Override
				public void onClick(ILineItem item) {
					if ("-9".equals(item.getId())) {
						showPopupWindow(lineView, 1);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("tradeId", item.getId());
						if (mainType == ALL_TYPE) {
							bundle.putString("title", getResources().getString(
									R.string.vip_card));
						} else {
							bundle.putString("title", getResources().getString(
									R.string.nearby_shop));
						}
						initBundle(bundle);
					}
				}
			});
			lineView.commit();
		}
	}

	// 改变头部底部下划线红色状态
	private void setRedUnderLine(UILineLayout lineView, String id) {
		List<View> allViews = lineView.getRowView();
		boolean idRed = false;
		for (int i = 0; i < allViews.size(); i++) {
			View view = allViews.get(i);
			TextView idTxt = (TextView) view.findViewById(R.id.typeid);
			ImageView cursor = (ImageView) view.findViewById(R.id.cursor);
			if (idTxt.getText().equals(id)) {
				cursor.setVisibility(View.VISIBLE);
				idRed = true;
			} else {
				cursor.setVisibility(View.GONE);
			}
			if (i == allViews.size() - 1 && !idRed) {
				cursor.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 搜索商家
	 */
	private void initSearchShop() {
		customListView.touchHideLister = null;
		topTile.setText(getResources().getString(R.string.search));
		locationLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		topTile.setVisibility(View.GONE);
		imageButton.setVisibility(View.GONE);
		if (searchBtn != null) {
			searchBtn.setVisibility(View.GONE);
		}
		editText = (EditText) findViewById(R.id.search_eait);
		editText.setVisibility(View.VISIBLE);

		searchShopBtn = (Button) findViewById(R.id.search_btn);
		searchShopBtn.setVisibility(View.VISIBLE);
		searchShopBtn.setOnClickListener(this);
	}

	/**
	 * 根据关键字搜索商家
	 */
	private void searchShop() {
		String searchKey = editText.getText().toString();
		if (searchKey != null && !searchKey.equals("")) {
			// 收起键盘
			closeKey(this);
			paramsMap.put("fn", "GetCompanyListFix");
			paramsMap.put("start", start);
			paramsMap.put("end", end);
			paramsMap.put("siteId", siteId);
			paramsMap.put("searchKey", searchKey);
			method = "GetCompanyListFix";
			setProgressDialog(new CustomProgressDialog(ShopNearlyActivity.this));
			shopNearbyData.getShopList(paramsMap, method, CONDITION_REFRESH);
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.search_content),
					Toast.LENGTH_SHORT).show();
		}

	}

	// 回收软键盘
	public void closeKey(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 加载商家根据类型
	 */
	public void initBundle(Bundle bundle) {
		start = 1;
		end = 10;
		setLoadFinish(false);
		locationLayout.setVisibility(View.GONE);
		String title = bundle.getString("title");
		topTile.setText(title);
		String tradeId = bundle.getString("tradeId");
		// 初始化查询条件
		if (tradeId != null && !tradeId.equals("")) {
			if (mainType == ALL_TYPE) {
				paramsMap.put("fn", "GetMembers");
				method = "GetMembers";
			} else {
				paramsMap.put("fn", "GetPointCompanyNotRaidus");
				paramsMap.put("raidus", DISTANCE);
				method = "GetPointCompanyNotRaidus";
			}
			paramsMap.put("sessionId", cacheManager.getUserInfo(
					getApplicationContext()).getSessionId());
			paramsMap.put("start", start);
			paramsMap.put("end", end);
			paramsMap.put("trade2", tradeId);// 如果是点击单个行业事件判断行业id
												// 则默认3级行业为空
			paramsMap.put("lng", longitude);
			paramsMap.put("lat", latitude);
			setProgressDialog(new CustomProgressDialog(ShopNearlyActivity.this));
			initLineTable();
			setRedUnderLine(lineView, tradeId);
			shopNearbyData.getShopList(paramsMap, method, CONDITION_REFRESH);
		}
		customListView.touchHideLister = null;
	}

	/**
	 * 加载收藏的商家
	 */
	private void initCareBundle(Bundle careBundle) {
		imageButton.setVisibility(View.GONE);
		topTile.setText(getResources().getString(R.string.care_for_shop));
		String sessionId = careBundle.getString("sessionId");
		locationLayout.setVisibility(View.GONE);
		paramsMap.put("fn", "GetFavorites");
		paramsMap.put("sessionId", sessionId);
		method = "GetFavorites";
		setProgressDialog(new CustomProgressDialog(ShopNearlyActivity.this));
		shopNearbyData.getShopList(paramsMap, method, CONDITION_REFRESH);
		customListView.touchHideLister = null;
	}

	/**
	 * 开始定位，12秒后未返回则视为定位失败
	 */
	public void initShop() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		isFlag = false;// 即将去定位
		isExpire = false;
		mLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.retateleft);
		imageView.startAnimation(mLeftAnimation);
		locationBtn.setText(getResources().getString(R.string.gprs_test));
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_text:
			// Ignored while a location request is pending.
			if (isFlag) {
				initShop();
			}
			break;
		case R.id.map_button:
			// 显示数据展示在地图上
			Intent mapIntent = new Intent();
			mapIntent.putExtra("mainType", mainType);
			mapIntent.setClass(this, ShopMapActivity.class);
			startActivity(mapIntent);
			break;
		case R.id.banner_imge:
			// 跳转商家
			if (cacheManager.getUserInfo(getApplicationContext()).getShop() != null) {
				Intent intent = new Intent();
				intent.setClass(this, ShopMineActivity.class);
				startActivity(intent);
			} else {
				Intent i = new Intent(this, OpenShopActivity.class);
				startActivity(i);
			}
			break;
		case R.id.clear_banner_btn:
			if (bannerView != null) {
				customListView.removeHeaderView(bannerView);
			}
			break;
		case R.id.back_button:
			setResult(RESULT_OK);
			finish();
			break;
		// Takes siteId from the first row, then opens a new instance of this activity in search
		// mode.
		case R.id.search_button:
			// 点击进入搜索商家界面
			if (shopNearbyListAdapter.getRoot() != null
					&& shopNearbyListAdapter.getRoot().size() > 0) {
				TreeNode treeNode = shopNearbyListAdapter.getRoot().get(0);
				ShopInfo shopInfo = (ShopInfo) treeNode.getData();
				if (shopInfo != null)
					siteId = shopInfo.getSiteId();
			}
			// 跳转到搜索页面
			Bundle bundle = new Bundle();
			bundle.putLong("siteId", siteId);
			startActivity(new Intent().putExtra("searchBundle", bundle)
					.setClass(this, ShopNearlyActivity.class));
			break;
		case R.id.search_btn:
			// 搜索商家
			searchShop();
			break;
		default:
			break;
		}
	}

	/**
	 * Can be called from any thread, since the work is queued on handler.
	 */
	public void setMessage(int what, Object object) {
		message = new Message();
		message.what = what;
		message.obj = object;
		handler.sendMessage(message);

	}

	/**
	 * Defers popup creation to the handler, packing the tab index into the Bundle as "top".
	 */
	public void showPopupWindow(View v, int top) {
		message = new Message();
		Bundle data = new Bundle();
		data.putInt("top", top);
		message.setData(data);
		message.obj = v;
		message.what = SHOW_POPUPWINDOW;
		handler.sendMessage(message);
	}

	/**
	 * Height is the screen height minus the title bar, the tab (40) and bottom (50) sizes from
	 * dipChangePx, and the status bar. For example, a 1920 screen with a 144 title bar, tab and
	 * bottom values of 120 and 150, and a 72 status bar gives 1434.
	 */
	public void createPopupWindow(View v, int top) {
		Tab tab = getTab(String.valueOf(top));
		ShopPopupWindow shopPopupWindow = new ShopPopupWindow(v);
		shopPopupWindow.loadData(top, tab);
		shopPopupWindow
				.setOnPopupWindowClickListener(new ShopPopupWindow.OnPopupWindowClickListener() {
					@Override
					public void onPopupWindowItemClick(int position,
							TreeNode treeNode, int listNumber) {
						// Records the pick, then searches when it is a second-column choice, any
						// choice on the distance tab, or an industry first-column node with id -1.
						setTab(String.valueOf(top), treeNode, listNumber,
								position);
						// 如果最右列 或者附近的人
						if (listNumber == 1 || top == 0) {
							searchShopByType();
						}
						if (top == 1 && treeNode.getId() == -1) {
							searchShopByType();
						}
					}
				});
		// 响应popupwindow消失事件
		shopPopupWindow.window
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});
		DisplayMetrics dm = SystemParams.getInstance().getScreen(this);
		int screenHeigh = dm.heightPixels;
		int topHeight = topLayout.getHeight();
		int tabHeight = CimUtils.dipChangePx(40, getApplicationContext());
		int bottomHeight = CimUtils.dipChangePx(50,
				getApplicationContext());
		int statusBarHeight = SystemParams.getInstance().getStatusBarHeight(
				this);
		int popupWindowHeight = screenHeigh - topHeight
				- (tabHeight + bottomHeight) - statusBarHeight;
		shopPopupWindow.show(popupWindowHeight);
	}

	/**
	 * Rebuilds paramsMap from the three tabs. A distance id is multiplied by 1000 (3 becomes 3000)
	 * and used as "raidus", and only then is area skipped. An industry id of -1 adds no trade
	 * filter; otherwise a nonzero second-column id goes in as "trade3" and the parent id as
	 * "trade2". Area uses the same rule with "area3" and "area2".
	 */
	private void searchShopByType() {
		start = 1;
		end = 10;
		paramsMap = new HashMap<String, Object>();
		// 1.判断行业
		Tab distance = getTab("0");
		Tab allSort = getTab("1");
		Tab location = getTab("2");
		long distanceId = distance.getPtreeNode().getId();
		long tradeId = allSort.getPtreeNode().getId();
		long areaId = location.getPtreeNode().getId();

		if (mainType == ALL_TYPE) {
			method = "GetMembers";
			paramsMap.put("sessionId", cacheManager.getUserInfo(
					getApplicationContext()).getSessionId());
		} else {
			method = "GetPointCompanyNotRaidus";
		}

		if (tradeId != -1) {
			if (allSort.getTreeNode() != null && allSort.getTreeNode().getId() != 0) {
				paramsMap.put("trade3", allSort.getTreeNode().getId());
			} else {
				paramsMap.put("trade2", tradeId);// 如果是行业数据筛选已3级为主
			}
		}
		// Industry id -1 matches no strip row, so setRedUnderLine puts the cursor on the "-9"
		// item.
		if (tradeId != 0) {
			setRedUnderLine(lineView, String.valueOf(tradeId));
		}

		if (mainType == ALL_TYPE) {
			method = "GetMembers";
			paramsMap.put("sessionId", cacheManager.getUserInfo(
					getApplicationContext()).getSessionId());
		} else {
			method = "GetPointCompanyNotRaidus";
		}
		// 判断距离，未选距离时按区域筛选
		if (distanceId != 0) {
			paramsMap.put("raidus", distanceId * 1000);// 距离
			if (mainType == ALL_TYPE) {
				method = "GetMembers";
				paramsMap.put("sessionId", cacheManager.getUserInfo(
						getApplicationContext()).getSessionId());
			} else {
				method = "GetPointCompanyNotRaidus";
			}
		} else if (areaId != 0 && location.getTreeNode() != null) {
			if (location.getTreeNode().getId() != 0) {
				paramsMap.put("area3", location.getTreeNode().getId());// 区域筛选以3级为主
			} else {
				paramsMap.put("area2", areaId);
			}
		}
		paramsMap.put("start", start);
		paramsMap.put("end", end);
		// 根据条件加载商家数据
		paramsMap.put("fn", method);
		paramsMap.put("lng", longitude);
		paramsMap.put("lat", latitude);
		// Sent as a message, so the handler reopens paging and creates the dialog before
		// requesting.
		setMessage(CONDITION_METHOD, null);
	}

	/**
	 * Returns null for any key other than the three seeded by initUI.
	 */
	public Tab getTab(String top) {
		Tab tab = tabMap.get(top);
		return tab;
	}

	/**
	 * Replaces any existing tab for the key. onLocationChanged uses this to clear the distance
	 * choice.
	 */
	public void addTab(String top, long id, String title) {
		Tab tab = new Tab();
		tab.PtreeNode = new TreeNode();
		tab.PtreeNode.setId(id);
		tab.PtreeNode.setTitle(title);
		tabMap.put(top, tab);
	}

	/**
	 * listNumber 1 records the second column. Any other value records the parent column and sets
	 * position to -1, but leaves the earlier second-column node in place.
	 */
	public void setTab(String top, TreeNode treeNode, int listNumber,
			int position) {
		Tab tab = tabMap.get(top);
		if (listNumber == 1) {
			tab.setTreeNode(treeNode);
			tab.setPosition(position);
		} else {
			tab.PtreeNode = treeNode;
			tab.parentPosition = position;
			tab.setPosition(-1);
		}
		// 距离tab只有一列，直接记录为父节点
		if (top.equals("0")) {
			tab.setPtreeNode(treeNode);
		}
		tabMap.remove(top);
		tabMap.put(top, tab);
	}

	/**
	 * 生命周期onDestroy
	 */
	@Override
	protected void onDestroy() {
		// 停掉定位
		stopLocation();
		super.onDestroy();
	}

	/**
	 * 关闭Progress对话框
	 */

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}

	/**
	 * 下拉刷新方法的回调方法
	 */
	private void onRefreshComplete() {
		if (customListView != null) {
			customListView.onRefreshComplete();
		}
	}

	/**
	 * 加载更多时去掉对话框 改用Progress代替 对话框
	 */
	private void addProgressBar() {
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.custom_progressbar, null);
		progressBar = (ProgressBar) view.findViewById(R.id.custom_progressBar);
		progressBar.setPadding(0, 0, 15, 0);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(progressBar, mLayoutParams);
		layout.setGravity(Gravity.CENTER);
	}

	public CustomProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(CustomProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public boolean isLoadFinish() {
		return loadFinish;
	}

	public void setLoadFinish(boolean loadFinish) {
		this.loadFinish = loadFinish;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * Required by the listener interface. Fixes are handled by the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * 定位回调函数
	 * 
	 * @param location
	 */

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}

			String cityCode = location.getCityCode();// 城市编码

			double Longitude = 0;
			double Latitude = 0;
			// 拿到经纬度进行查询
			Longitude = location.getLongitude();
			Latitude = location.getLatitude();
			// 优先级 网络定位
			// The network location is kept only on an X9 network.
			LocationInfo locationInfo = !commonBill.isX9(getApplicationContext()) ? null : commonBill
					.getLocationInfo(getApplicationContext());
			if (locationInfo != null
					&& (locationInfo.getLatitude() != 0.0 && locationInfo
							.getLongitude() != 0.0)) {
				Longitude = locationInfo.getLongitude();
				Latitude = locationInfo.getLatitude();
			}
			// 保存定位信息
			commonBill.saveLocationInfo(getApplicationContext(), Longitude,
					Latitude, desc, cityCode);
			// 当前定位和已定位的经纬度不一样的时候 进行查询动作
			if (longitude != Longitude || latitude != Latitude) {
				addTab("0", 0, "");
				if (mainType == ALL_TYPE) {
					paramsMap.put("fn", "GetMembers");
					method = "GetMembers";
				} else {
					paramsMap.put("fn",
							"GetPointCompanyNotRaidus");
					paramsMap.put("raidus", DISTANCE);
					method = "GetPointCompanyNotRaidus";
				}
				paramsMap.put("sessionId", cacheManager.getUserInfo(
						getApplicationContext()).getSessionId());
				paramsMap.put("lng", Longitude);
				paramsMap.put("lat", Latitude);
				start = 1;
				end = 10;
				setLoadFinish(false);
				paramsMap.put("start", start);
				paramsMap.put("end", end);
				setProgressDialog(new CustomProgressDialog(
						ShopNearlyActivity.this));
				shopNearbyData.getShopList(paramsMap, method,
						CONDITION_REFRESH);

				// Stored only after the request is sent, so the request uses the new fix and later
				// queries read it from these fields.
				longitude = Longitude;
				latitude = Latitude;
			}
			locationBtn.setText(desc);
		} else {
			locationBtn.setText(getResources().getString(
					R.string.location_error));
		}
		imageView.clearAnimation();
		isFlag = true;
		isExpire = true;
		stopLocation();
	}

	/**
	 * Nulls the manager, so repeat calls from the callback, the timeout and onDestroy do nothing.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	// 定位超时处理
	@Override
	public void run() {
		if (!isExpire) {
			locationBtn.setText(getResources().getString(
					R.string.location_error));
			imageView.clearAnimation();
			isFlag = true;
			stopLocation();
		}
	}

	/**
	 * 点击系统返回键结束当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
