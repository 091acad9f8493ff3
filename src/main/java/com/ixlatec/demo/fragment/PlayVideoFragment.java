/*
 * Shows a shop's live cameras: it asks the camera web service for the shop's device list, fills a
 * pager of two-device grids, and when a device is tapped checks its allowed time slots and
 * optional password, opens a device session and starts native real-time playback through the
 * NativeMethodSet singleton. Control runs from toStartVideo through initViewPager, onItemClick,
 * getDevicePowerInfo, checkPassword or the password dialog, openDeviceSession and clickPlayVideo
 * to startPlayVideo, each step started from the previous step's callback. The volatile playStatus
 * field (STOP, START, PLAY) is shared with the worker threads PlayVideo, Listener and
 * PlayingListener, which poll it and post to handlers that change the views. While playing, a
 * Timer posts to timeHandler to recheck the device configuration and session, and a failed check
 * closes the session. Much of the state lives in static fields of Constants and VideoFrames that
 * other classes share.
 */
package com.ixlatec.demo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixlatec.demo.BaseFragment;
import com.ixlatec.demo.adapter.VideoMoreAdapter;
import com.ixlatec.demo.adapter.ViewPagerAdapter;
import com.ixlatec.demo.model.DemoUserInfo;
import com.ixlatec.demo.model.Device;
import com.ixlatec.demo.model.DeviceList;
import com.ixlatec.demo.model.TimeList;
import com.ixlatec.demo.model.response.CodeOnlyResponse;
import com.ixlatec.demo.model.response.DeviceResponse;
import com.ixlatec.demo.model.response.Response;
import com.ixlatec.demo.model.response.UserVideoDeviceIdListInfoResponse;
import com.ixlatec.demo.util.LogUtil;
import com.ixlatec.demo.util.MD5;
import com.ixlatec.demo.util.MD5Util;
import com.ixlatec.demo.webservice.WocmpAsyncWebservice;
import com.ixlatec.demo.webservice.WocmpAsyncWebservice.ResponseHandler;
import com.misavan.xjwifi.R;
import com.dranenia.config.Constants;
import com.dranenia.config.Parameters;
import com.dranenia.db.DeviceDAO;
import com.dranenia.hy.handler.GetFrameCountHandler;
import com.dranenia.hy.handler.GetFrameLengthHandler;
import com.dranenia.hy.model.DeviceListModel;
import com.dranenia.jni.NativeMethodSet;
import com.dranenia.ui.realvideo.RtspVideoView;
import com.dranenia.ui.realvideo.VideoFrames;
import com.dranenia.util.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint warnings for SimpleDateFormat without a locale and for non-static Handler subclasses are
 * suppressed; the handlers below are anonymous inner classes that hold a reference to this
 * fragment.
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class PlayVideoFragment extends BaseFragment implements OnClickListener {
	// Argument key equal to the literal that initData reads for the shop id.
	public static final String SHOPID = "shopId";
	public static final String SESSIONID = "sessionId";
	
	private DemoUserInfo userInfo;
	private static String TAG = "PlayVideoFragment";
	private List<View> viewList;
	private ImageView[] img;
	private LinearLayout mLinearDot;
	private ViewPagerAdapter mVpAdapter;
	private VideoMoreAdapter mAdapter;
	// Devices of the current shop in server order; index positionItem + 2 * pageItem maps a grid
	// cell on a page to its entry, so cell 1 on page 1 is entry 3.
	private List<DeviceListModel> displaychannels = new ArrayList<DeviceListModel>();

	private GridView mGridView;
	private Button btnNotice;
	private ImageButton mIbPlay;
	private ViewPager mVPager;
	private View mLlMenu;
	private View viewInflate;
	private NativeMethodSet nmSet;
	private View mLlHaveContent;
	private View mLlNoContent;
	private View mFlContent;
	private TextView mTvTitle;

	// Index of the ViewPager page being shown; set by onPageSelected and combined with
	// positionItem to pick a device.
	private int pageItem = 0;
	// Play states kept in playStatus: START once native playback was requested, PLAY once a first
	// frame with a size arrived, STOP when idle or after an error.
	private final int START = 2;
	private final int PLAY = 1;
	private final int STOP = 0;
	// Volatile because worker threads and the timer thread read it while the main thread writes
	// it; any value but START ends the Listener and PlayVideo loops, any value but PLAY ends
	// PlayingListener.
	private volatile int playStatus = 0;
	// Cell of the last tapped grid item within the current page.
	private int positionItem = 0;
	// Device count from the server, rounded up to an even number in initViewPager.
	private int videoNum;
	private String channelName;
	// Session token passed as the first argument of every camera web-service call in this class.
	String sessionId= "sft99999999999999999999";
	private String puid;
	private WocmpAsyncWebservice mWAS;
	private WocmpAsyncWebservice mCameraWAS;
	private String API_URL;
	private String CARMERA_BASE_URL;
	private ImageView mIvLogo;
	private RtspVideoView mRtView;
	protected String ipAddr;
	protected String port;
	private String zoneTime;
	private int isAllUser;
	// Device password from the list entry; compared with the MD5 of the typed password when the
	// matching slot requires one.
	private String passwordServer;
	private long userId;
	private AlertDialog dialoig;
	private Button mBtnOk;
	private Button mBtnCancel;
	private EditText mEtPassword;
	private AlertDialog.Builder alertDialog;
	protected int mRtWidth;
	private Device deviceInfo;
	protected int mRtHeight;
	protected String deviceSessionId;
	// Values taken from server responses; checkDeviceSessionTimes is the timer period in seconds,
	// and checkCode is overwritten by each open and check response.
	private int checkCfgChangeTimes, checkDeviceSessionTimes, checkCode;
	// Change serial from the power-info response, sent back with each configuration check.
	private String changeSN;
	private String password;
	// Password sent to openDeviceSession: the typed text after the dialog check, or passwordServer
	// when no check is needed.
	private String passwordStr;
	// Secret concatenated into the request signature built by getSign.
	private static final String signKey = "SIGN_KEY_PLACEHOLDER";
	// Time of the latest request; formatted to HH:mm for the slot check and sent with session
	// calls.
	private Date serverDateTime;

	// Periodic check task and its daemon timer; both are replaced after each successful session
	// open and cancelled in onDestroy.
	private MyTimerTask timerTask;
	private Timer timer;
	private long time;
	String shopId;

	// Returns a fragment without arguments; initData reads shopId, userInfo, api_url and
	// camera_url from arguments, so they have to be set before onCreate for the device list to
	// load.
	public static PlayVideoFragment newInstance() {
		PlayVideoFragment fragment = new PlayVideoFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData has to run before initViews, which uses the web-service clients it creates.
		initData();
		initScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout attributes on the XML root are not applied.
		return inflater.inflate(R.layout.fragment_play_video, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initData() {
		// Without arguments, shopId and both base URLs stay null and are handed to the web-service
		// clients as they are.
		if (getArguments() != null) {
			shopId = getArguments().getString("shopId");
			// userId and password feed the notice request and its signature in getSign.
			if (getArguments().getSerializable("userInfo") != null) {
				userInfo = (DemoUserInfo) getArguments().getSerializable(
						"userInfo");
				userId = userInfo.getId();
				password = userInfo.getPassword();
			}
			API_URL = getArguments().getString("api_url");
			CARMERA_BASE_URL = getArguments().getString("camera_url");
		}

		// mWAS uses the API base URL for the notice request; mCameraWAS uses the camera base URL
		// for all device-list, schedule and session calls.
		mWAS = new WocmpAsyncWebservice(API_URL);
		mCameraWAS = new WocmpAsyncWebservice(CARMERA_BASE_URL);
		// Initialises the native singleton, sets the transport type from the global value and
		// playback type 0, then caches the reference in nmSet.
		NativeMethodSet.getInstance().init();

		NativeMethodSet.getInstance().setTransType(Constants.TransType);
		NativeMethodSet.getInstance().setPlaybackType(0);
		nmSet = NativeMethodSet.getInstance();
		// 获取当前的系统时间
		serverDateTime = new Date(System.currentTimeMillis());
	}

	// 获取屏幕宽高
	private void initScreen() {
		// Stores the full display size in pixels in the global Constants; initViews sizes the
		// video view from these values.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.SCREEN_WIDTH = dm.widthPixels;
		Constants.SCREEN_HEIGHT = dm.heightPixels;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void initViews(View view) {
		mRtView = (RtspVideoView) view.findViewById(R.id.rt_view);
		// Video area is the screen width by one third of the screen height, e.g. 1080 by 640 on a
		// 1080x1920 display.
		mRtView.setPlaySize(Constants.SCREEN_WIDTH,
				Constants.SCREEN_HEIGHT / 3);
		mRtView.setCurrentStream(0);
		mRtView.setOnClickListener(this);

		mIvLogo = (ImageView) view.findViewById(R.id.iv_logo);
		mTvTitle = (TextView) view.findViewById(R.id.tv_video_title);

		btnNotice = (Button) view.findViewById(R.id.btn_notice);
		btnNotice.setOnClickListener(this);
		mLlMenu = (LinearLayout) view.findViewById(R.id.ll_menu);

		mFlContent = (FrameLayout) view.findViewById(R.id.fl_content);
		mFlContent.setOnClickListener(this);

		mLlHaveContent = (LinearLayout) view.findViewById(R.id.ll_hava_content);
		mLlNoContent = (LinearLayout) view.findViewById(R.id.rl_no_content);

		// 初始化控制播放、暂停的图片按钮
		mIbPlay = (ImageButton) view.findViewById(R.id.ib_play);
		mIbPlay.setOnClickListener(this);
		// Sends the device-list request; the pager is built only after it succeeds.
		toStartVideo(view);

	}

	private void toStartVideo(final View view) {
		// A timeout, an exception or a nonzero code switches to the empty view, while a null
		// response leaves the views unchanged.
		mCameraWAS.getUserVideoDeviceIdListInfo(sessionId, shopId, "android",
				"9.9.9", "0",

				new ResponseHandler() {

					@Override
					public void onWebserviceTimedOut() {
						setNoContentView();
					}

					@Override
					public void onWebserviceSucceed(Response response) {
						UserVideoDeviceIdListInfoResponse userVideoResponse = (UserVideoDeviceIdListInfoResponse) response;
						if (response != null) {
							if (response.getCode() == 0) {

								// Address and port are shared by all devices of the shop; parseInt
								// on the port throws NumberFormatException if the server sends a
								// non-numeric value.
								port = userVideoResponse.getServerPort();
								ipAddr = userVideoResponse.getServerIp();
								checkCfgChangeTimes = userVideoResponse
										.getCheckCfgChangeTimes();
								checkDeviceSessionTimes = userVideoResponse
										.getCheckDeviceSessionTimes();
								// Arrays.asList throws NullPointerException if the response
								// carries no device array.
								List<DeviceList> deviceList = Arrays
										.asList(userVideoResponse
												.getDeviceList());
								videoNum = deviceList.size();
								mLlHaveContent.setVisibility(View.VISIBLE);
								mLlNoContent.setVisibility(View.GONE);
								Constants.TransType = 2;
								// Clearing before the refill keeps a repeated response from
								// duplicating entries; each device is also saved through
								// DeviceDAO.
								displaychannels.clear();
								for (DeviceList deList : deviceList) {
									DeviceListModel device = new DeviceListModel();
									device.setIpAddr(ipAddr);
									device.setDevicePort(Integer.parseInt(port));
									device.setPuId(deList.getDeviceId());
									device.setDevicePwd(deList.getDevicePasswd());
									device.setChannelName(deList.getDeviceName());
									DeviceDAO.getInstance(getActivity()).save(
											device);
									displaychannels.add(device);
								}

								Constants.ISLOGIN = true;

								// Saves the server address and hands it to the native layer before
								// the pager lets the user start playback.
								saveLoginParams();
								initViewPager(view);
							} else {
								setNoContentView();
							}
						}
					}

					@Override
					public void onWebserviceException(Exception e) {
						setNoContentView();

					}
				});

		// post runs after layout, when the view has its measured size; reading width and height
		// directly here would give 0.
		mRtView.post(new Runnable() {

			@Override
			public void run() {
				// 获取视频控件的宽和高
				mRtWidth = mRtView.getWidth();
				mRtHeight = mRtView.getHeight();

			}
		});

	}

	// Writes server address, login flag and customer id to the login_params preferences, mirrors
	// them into the global Constants and passes IP and port to the native layer.
	private void saveLoginParams() {
		Map<String, Object> loginMaps = new HashMap<String, Object>();
		loginMaps.put("serverIP", ipAddr);
		loginMaps.put("serverPort", port);
		loginMaps.put("islogin", Constants.ISLOGIN);
		loginMaps.put("gCustomerID", Parameters.gCustomerID);
		SharedPreferenceUtil.saveConfig(loginMaps, "login_params",
				getActivity());
		Constants.SERVER_IP = ipAddr;
		Constants.SERVER_PORT = port;
		// For user u and server s this builds userName='u' and serverIp='s'.
		Constants.nameAndIp = "userName='" + Constants.USER_NAME + "'"
				+ " and " + "serverIp='" + Constants.SERVER_IP + "'";
		NativeMethodSet.getInstance().setIpPort(ipAddr,
				Integer.parseInt(port));
	}

	private void setNoContentView() {
		mLlHaveContent.setVisibility(View.GONE);
		mLlNoContent.setVisibility(View.VISIBLE);
	}

	// Builds one GridView page per pair of devices plus dot indicators, rebuilds the visible
	// grid's adapter on page changes, and titles the screen with the current device.
	private void initViewPager(final View view) {
		mLinearDot = (LinearLayout) view.findViewById(R.id.viewGroup);
		mVPager = (ViewPager) view.findViewById(R.id.viewpager);
		// ViewPager raises limits below 1 to 1, so the neighbouring page is still kept.
		mVPager.setOffscreenPageLimit(0); // 设置预加载的View的个数
		viewList = new ArrayList<View>();
		if (displaychannels.size() > 0) {
			// Rounds an odd count up: 3 becomes 3 + (2 - 1) = 4.
			if (videoNum % 2 != 0) {
				videoNum = videoNum + (2 - videoNum % 2);
			} else if (videoNum == 1) {
				videoNum = 2;
			}
			// Runs videoNum / 2 + 1 times, e.g. i = 0..2 for 4 devices, but the size check below
			// caps pages at (devices + 1) / 2, so 3 devices give 2 pages and 5 give 3.
			for (int i = 0; i <= videoNum / 2; i++) {

				viewInflate = getActivity().getLayoutInflater().inflate(
						R.layout.item_gridview, null);

				if (viewList.size() < (displaychannels.size() + 1) / 2) {
					viewList.add(viewInflate);
					// 初始化视频信息的GridView
					mGridView = (GridView) viewInflate.findViewById(R.id.gv_video);
					// Tags each grid with its page index plus "gridview" so onPageSelected can
					// find it with findViewWithTag.
					mGridView.setTag(new StringBuilder(String.valueOf(i))
							.append("gridview").toString());
					// Only the grid of the current page gets an adapter here; the others get
					// theirs when their page is selected.
					if (pageItem == i) {
						mAdapter = new VideoMoreAdapter(getActivity(),
								displaychannels, i);
						mGridView.setAdapter(mAdapter);
						mGridView.setSelection(0);
						mGridView.setOnItemClickListener(onItemClick);
					}
				}
			}
			initDot();
			mVpAdapter = new ViewPagerAdapter(viewList);
			mVPager.setAdapter(mVpAdapter);
			mVPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int page) {
					pageItem = page;
					// Looks up the grid of the selected page by tag; if none is found, falls back
					// to the grid inside the last inflated layout.
					mGridView = (GridView) mVPager
							.findViewWithTag(new StringBuilder(String
									.valueOf(pageItem)).append("gridview")
									.toString());
					if (mGridView == null) { // 找不到对应tag的gridview时，使用最后加载的布局
						mGridView = (GridView) viewInflate
								.findViewById(R.id.gv_video);
					}
					// A new adapter is built on each selection, so mGridView and mAdapter follow
					// the selected page, which onItemClick and setStop rely on.
					mAdapter = new VideoMoreAdapter(getActivity(),
							displaychannels, pageItem);

					mGridView.setAdapter(mAdapter);
					mGridView.setSelection(0); // 默认选中第一个
					mGridView.setOnItemClickListener(onItemClick);
					// Enlarges the dot of the selected page and shrinks the rest; img holds one
					// entry per page from initDot.
					for (int i = 0; i < viewList.size(); i++) {
						if (pageItem == i) {
							img[i].setBackgroundResource(R.drawable.ic_big_dot);
						} else {
							img[i].setBackgroundResource(R.drawable.ic_small_dot);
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

			// 声明标题为当前设备名称
			channelName = displaychannels.get(positionItem + 2 * pageItem)
					.getChannelName();
			mTvTitle.setText(channelName);
		} else {
			showShortToast("设备列表为空！");
		}
	}

	// 点击列表项播放视频
	private OnItemClickListener onItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Returns to the idle look before the checks, then takes password, id and name from
			// the device at positionItem + pageItem * 2; cell 1 on page 2 is entry 5.
			mIvLogo.setVisibility(View.VISIBLE); // 显示视频背景图片
			mIbPlay.setVisibility(View.VISIBLE); // 显示暂停播放的按钮
			mRtView.setVisibility(View.GONE); // 隐藏视频界面

			positionItem = position;
			NativeMethodSet.getInstance().setPwd(
					displaychannels.get(positionItem + pageItem * 2)
							.getDevicePwd());
			puid = displaychannels.get(positionItem + pageItem * 2).getPuId();

			channelName = displaychannels.get(positionItem + pageItem * 2)
					.getChannelName();

			mGridView.setSelected(true);
			mTvTitle.setText(channelName);

			passwordServer = displaychannels.get(positionItem + pageItem * 2)
					.getDevicePwd();

			// The loading dialog stays up until a later step closes it on failure or videoHandler
			// closes it on the first frame.
			showLoadingDialog();
			getDevicePowerInfo(sessionId, puid);

		}
	};

	// Fetches the device's access schedule; a nonzero code, a timeout and an exception each close
	// the loading dialog and show a toast.
	private void getDevicePowerInfo(String sessionId, String puid) {
		// 获取当前系统时间
		serverDateTime = new Date(System.currentTimeMillis());
		mCameraWAS.getDevicePowerInfo(sessionId, puid, serverDateTime, 1,
				new ResponseHandler() {

					@Override
					public void onWebserviceSucceed(Response response) {
						DeviceResponse deviceResponse = (DeviceResponse) response;
						if (response != null) {
							if (response.getCode() == 0) {

								deviceInfo = deviceResponse.getDevice();

								// A missing time list becomes an empty list, which is treated as
								// having no allowed slot.
								List<TimeList> visitors = deviceInfo.getTimeList() == null ? new ArrayList<TimeList>() : Arrays.asList(deviceInfo.getTimeList());
								SimpleDateFormat mFormatters = new SimpleDateFormat("HH:mm");
								// 格式化时间显示
								String currentStr = mFormatters.format(serverDateTime);
								// Kept for the periodic configuration check in timeHandler.
								changeSN = deviceInfo.getChangeSN(); // 标志序列号
								if (visitors.size() == 0 || visitors == null) { // 如果该用户可访问时段长度为空为异常，禁止访问
									dismissLoadingDialog();
									showLongToast("该视频不在访问时段，禁止访问");
								} else {
									// Tests the slots in order and stops at the first one
									// containing the current minute; that slot's isAllUser decides
									// whether a password is needed.
									for (int i = 0; i < visitors.size(); i++) {
										zoneTime = visitors.get(i)
												.getTimeZone(); // 获取可访问的时间段
																// 普通形式10:00-11:00
										isAllUser = visitors.get(i)
												.getIsAllUser(); // 是否为所有用户可访问
																 // 如果该字段=0，则需要密码验证
										String[] serverDateS = zoneTime.split("-");
										String startTime = serverDateS[0];
										String endTime = serverDateS[1];
										String[] startTimeS = startTime.split(":");
										String[] endTimeS = endTime.split(":");
										int startHour = Integer.parseInt(startTimeS[0]);
										int startMin = Integer.parseInt(startTimeS[1]);
										int endHour = Integer.parseInt(endTimeS[0]);
										int endMin = Integer.parseInt(endTimeS[1]);
										// "HH:mm"
										// 10:00
										String[] currentDate = currentStr.split(":");
										int currentHour = Integer.parseInt(currentDate[0]);
										int currentMin = Integer.parseInt(currentDate[1]);
										// Times become minutes since midnight and both ends are
										// inclusive: 10:00-11:30 is 600 to 690, so 10:45 (645) and
										// 11:30 (690) pass while 11:31 (691) does not.
										int startTotal = startHour * 60 + startMin;
										int endTotal = endHour * 60 + endMin;
										int currentTotal = currentHour * 60 + currentMin;
										/*
										 * 判断是否在可使用的时间段内
										 */
										if (startTotal <= currentTotal
												&& endTotal >= currentTotal) {
											checkPassword();
											return;
										}
									}
									// Reached when no slot contains the current time.
									dismissLoadingDialog();
									showLongToast("该视频不在访问时段，禁止访问");

								}

							} else {
								dismissLoadingDialog();
								showShortToast("视频播放失败：" + response.getMsg());
							}
						}
					}

					/*
					 * 如果isalluser=0 需要输入密码验证，否则不需要密码验证
					 */
					private void checkPassword() {
						// isAllUser 0 asks for a password in a dialog, so the loading dialog is
						// closed first; any other value sends the stored device password directly.
						if (isAllUser == 0) {
							dismissLoadingDialog();
							createDialog();
						} else {
							passwordStr = passwordServer;
							openDeviceSession();
						}
					}

					@Override
					public void onWebserviceTimedOut() {
						dismissLoadingDialog();
						showShortToast("操作超时，请重试！");

					}

					@Override
					public void onWebserviceException(Exception e) {

						dismissLoadingDialog();
						showShortToast("操作超时，请重试！" + e);
					}
				});

	}

	// 输入密码的对话框
	private void createDialog() {
		// Builds the password dialog; its OK and Cancel buttons are routed to this fragment's
		// onClick.
		alertDialog = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_progress, null);
		dialoig = alertDialog.setView(view).create();
		dialoig.show();
		// Controls are looked up through the dialog after show(), once its content view is
		// attached.
		mEtPassword = (EditText) dialoig.findViewById(R.id.et_password);
		mBtnOk = (Button) dialoig.findViewById(R.id.btn_ok);
		mBtnCancel = (Button) dialoig.findViewById(R.id.btn_cancel);
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	// 播放视频的点击
	private void clickPlayVideo() {
		// Stopping first sets playStatus to STOP, which ends the worker threads of an earlier play
		// before startPlayVideo sets START.
		closeVideoAll();
		startPlayVideo(puid);
	}

	// 关闭所有的
	private void closeVideoAll() {
		// stopVideoAll stops the native streams, stopVideo resets flags and views, clearVideo
		// blanks the picture.
		stopVideoAll();
		stopVideo();
		clearVideo();
	}

	// 划分点
	private void initDot() {
		// One dot per page with the first one large; margins are 20 pixels on the left and right.
		img = new ImageView[viewList.size()];

		for (int i = 0; i < viewList.size(); i++) {
			img[i] = new ImageView(getActivity());
			if (i == 0) {
				img[i].setBackgroundResource(R.drawable.ic_big_dot);
			} else {
				img[i].setBackgroundResource(R.drawable.ic_small_dot);
			}
			LayoutParams mLLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mLLayout.setMargins(20, 0, 20, 0);
			img[i].setLayoutParams(mLLayout);
			mLinearDot.addView(img[i]);
		}
	}

	// 开启设备播放视频
	private void startPlayVideo(String puid) {
		// Set before the null check, so a null puid still leaves the state at START without
		// starting any thread.
		playStatus = START; // 标志播放按钮按下，进行播放
		if (puid != null) {

			nmSet.playRealTimeVedio(puid, "1", 0, 0);
			System.out.println("puid: " + puid);
			// Resetting VideoFrames.isfirst makes PlayVideo wait for a fresh first frame of this
			// stream.
			VideoFrames.isfirst = false;

			// PlayVideo waits for the first sized frame and Listener watches for errors or a
			// stream timeout; both end once playStatus leaves START.
			PlayVideo thread = new PlayVideo();
			thread.start();
			Listener errThread = new Listener();
			errThread.start();

			// Counters restart so the frame handlers compare only against this play.
			precount = 0;
			prelen = 0;

			// Each global flag is set before its polling handler starts; stopVideo sets both back
			// to false.
			Constants.isgetframecount = true;
			GetFrameCountHandler getframecount = new GetFrameCountHandler(
					getframecounthandler, nmSet);
			getframecount.start();

			Constants.isgetframedatalength = true;
			GetFrameLengthHandler getframelen = new GetFrameLengthHandler(
					getframelenhandler, nmSet);
			getframelen.start();

		}
	}

	// 销毁视频画面
	public void destroyVideoView() {
		if (mRtView != null) {
			mRtView.destroyBitmap();
		}

	}

	// 停止视频
	public void stopVideo() {
		// STOP ends the worker loops; the frame size globals are zeroed so the next play waits for
		// new dimensions, which Listener and PlayVideo test.
		playStatus = STOP;
		System.out.println("stopVideo!!!");
		if (mRtView != null) {
			mRtView.setVisibility(View.GONE);
			destroyVideoView();
		}

		if (mIvLogo != null) {
			mIvLogo.setVisibility(View.VISIBLE);
		}
		if (mIbPlay != null) {
			mIbPlay.setVisibility(View.VISIBLE);
		}

		VideoFrames.isfirst = false;
		Constants.WIDTH = 0;
		Constants.HEIGHT = 0;
		Constants.isgetframecount = false;
		Constants.isgetframedatalength = false;

	}

	// 停止所有视频
	public void stopVideoAll() {
		// Stops native streams 0 to 3 whichever one is playing.
		nmSet.stopVedio(0);
		nmSet.stopVedio(1);
		nmSet.stopVedio(2);
		nmSet.stopVedio(3);
	}

	// 清空视频画面
	public void clearVideo() {
		if (mRtView != null) {
			mRtView.clearVideo();
		}

	}

	// Teardown after a failed periodic check: stops and clears playback, shows the idle views and
	// asks the server to close deviceSessionId; only a zero code shows the stopped message.
	private void clearVideoAndCloseSession() {
		dismissLoadingDialog();
		closeVideoAll();
		destroyVideoView();
		mIbPlay.setVisibility(View.VISIBLE);
		mIvLogo.setVisibility(View.VISIBLE);
		// 关闭设备会话
		mCameraWAS.closeDeviceSession(sessionId, puid,
				deviceSessionId, new ResponseHandler() {

					@Override
					public void onWebserviceSucceed(Response response) {
						CodeOnlyResponse codeResponse = (CodeOnlyResponse) response;
						if (codeResponse.getCode() == 0) {
							showShortToast("视频停止播放！");
						}
					}

					@Override
					public void onWebserviceTimedOut() {
						showShortToast("操作超时！");
					}

					@Override
					public void onWebserviceException(Exception e) {

					}
				});

	}

	@Override
	public void onClick(View v) {

		// Single click handler for the video view, the play, notice and dialog buttons and the
		// content frame, dispatched by view id.
		int id = v.getId();
		if (id == R.id.ib_stop) {
			// 点击之后停止播放。
			setStop();
		} else if (id == R.id.btn_ok) {
			dismissLoadingDialog();
			// Empty input does nothing and leaves the dialog open; otherwise the MD5 of the typed
			// text has to equal passwordServer, and the plain text is then sent with
			// openDeviceSession.
			passwordStr = mEtPassword.getText().toString();
			if (!TextUtils.isEmpty(passwordStr)) {
				if (MD5Util.encode(passwordStr).equals(passwordServer)) {
					dialoig.dismiss();
					openDeviceSession();

				} else {
					showShortToast("密码错误！");
				}
			}
		} else if (id == R.id.btn_cancel) {
			dialoig.dismiss();
		} else if (id == R.id.ib_full_screen) {
		} else if (id == R.id.fl_content) {
			// The menu toggles only in landscape; visibility changes first and the slide animation
			// then plays on the menu.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 画面处于横屏状态
				if (mLlMenu.getVisibility() == View.VISIBLE) {
					mLlMenu.setVisibility(View.GONE);
					toolBarAnimation(mLlMenu, R.anim.push_bottom_out);
				} else {
					mLlMenu.setVisibility(View.VISIBLE);
					toolBarAnimation(mLlMenu, R.anim.push_bottom_in);
				}
			}
		} else if (id == R.id.ib_play) {
			setStop();
		} else if (id == R.id.rt_view) {
			// A tap on the picture stops playback only while in PLAY, and stopVideo brings back
			// the logo and play button.
			if (playStatus == PLAY) {
				playStatus = STOP;
				mIbPlay.setVisibility(View.VISIBLE);
				stopVideo();

			}
		} else if (id == R.id.btn_notice) {
			// The notice request is signed with the current time in milliseconds; Long.parseLong
			// throws NumberFormatException if shopId is null or not numeric.
			time = System.currentTimeMillis();
			showLoadingDialog();
			mWAS.setupCamera(userId, time,
					getSign(getActivity(), time),
					Long.parseLong(shopId), new ResponseHandler() {

						@Override
						public void onWebserviceTimedOut() {
							dismissLoadingDialog();
							showShortToast("网络连接失败，请稍后重试！");
						}

						@Override
						public void onWebserviceSucceed(Response response) {
							CodeOnlyResponse codeResponse = (CodeOnlyResponse) response;
							dismissLoadingDialog();
							if (codeResponse.getCode() == 0) {
								showShortToast("已经提醒商家上传实景，敬请期待！");
							} else {
								showShortToast("操作失败");
							}
						}

						@Override
						public void onWebserviceException(Exception e) {
							dismissLoadingDialog();
							showShortToast("网络连接失败，请稍后重试！");
						}
					});
		}

	}

	// The signature is the uppercase MD5 of userId, the uppercase MD5 of the password, signKey and
	// time joined in that order; for userId 7 and time 1000 the input starts with "7" and ends
	// with "1000".
	public String getSign(Context context, long time) {
		String signKey2 = MD5.toMD5(password).toUpperCase();
		String key = new StringBuilder(String.valueOf(userId)).append(signKey2)
				.append(signKey).append(String.valueOf(time)).toString();
		return MD5.toMD5(key).toUpperCase();
	}

	// 停止播放视频
	private void setStop() {
		// When stopped, replays the current selection through onItemClick, which repeats the
		// schedule and password checks; otherwise stops the native streams and marks STOP without
		// changing the views.
		if (playStatus == STOP) {
			puid = displaychannels.get(positionItem + pageItem * 2).getPuId();
			if (puid != null) {
				// getChildAt takes an index among visible children, so the first visible position
				// is subtracted; the child may be null, and onItemClick does not read it.
				int firstVisiblePosition = mGridView.getFirstVisiblePosition();
				onItemClick.onItemClick(mGridView,
						mGridView.getChildAt(positionItem
								- firstVisiblePosition), positionItem,
						positionItem);
			}
		} else {
			stopVideoAll();
			playStatus = STOP;
		}
	}

	// 透明度动画
	private void toolBarAnimation(View mLlMenu, int type) {
		mLlMenu.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				type));
	}

	/**
	 * 设备上线并访问
	 * 
	 */
	private void openDeviceSession() {
		// Opens a device session with the chosen password; a zero code with checkCode 0 starts
		// playback and keeps deviceSessionId for the periodic session checks.
		showLoadingDialog();
		// 获取当前系统时间
		serverDateTime = new Date(System.currentTimeMillis());
		mCameraWAS.openDeviceSession(sessionId, puid,
				serverDateTime, 1, passwordStr, new ResponseHandler() {

					@Override
					public void onWebserviceSucceed(Response response) {
						DeviceResponse deviceResponse = (DeviceResponse) response;

						if (response != null) {
							if (response.getCode() == 0) {

								checkCode = deviceResponse.getDevice()
										.getCheckCode();
								deviceSessionId = deviceResponse.getDevice()
										.getDeviceSessionId();
								if (checkCode == 0) {
									clickPlayVideo();
									// 检测定时器时候启动，如果用户开始播放，就启动定时器查检在线状态，
									// 否则就关闭定时器
									if (playStatus != STOP) {
										// Earlier task and timer are cancelled before a new daemon
										// timer runs the check at once and then every
										// checkDeviceSessionTimes seconds; Timer rejects a period
										// of 0 or less with IllegalArgumentException.
										if (timerTask != null) {
											timerTask.cancel();
										}
										if (timer != null) {
											timer.cancel();
										}
										timerTask = new MyTimerTask();
										timer = new Timer(true);
										timer.schedule(timerTask, 0,
												checkDeviceSessionTimes * 1000);
									} else {
										if (timerTask != null) {
											timerTask.cancel();
										}
									}

								} else {
									dismissLoadingDialog();
									showShortToast("视频播放失败："
											+ response.getMsg());
								}
							} else {
								dismissLoadingDialog();
								showShortToast("视频播放失败："
										+ response.getMsg()
										+ response.getCode());
							}
						}

					}

					@Override
					public void onWebserviceTimedOut() {
						showShortToast("操作超时！");

					}

					@Override
					public void onWebserviceException(Exception e) {
						dismissLoadingDialog();
						showShortToast("视频播放失败");
					}
				});
	}

	// 定时发送检测消息
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread, so it only posts what = 0 to timeHandler; once playStatus
			// is STOP it cancels itself and no further runs follow.
			Message message = new Message();
			message.what = 0;
			if (playStatus != STOP) {

				timeHandler.sendMessage(message);
			} else {
				System.out.println("stop!!!");
				if (timerTask != null) {
					timerTask.cancel();
				}
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops native playback and cancels the task and timer so no checks are posted after
		// destruction.
		closeVideoAll();
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	// Start-phase watchdog: polls once a second while START and reports a native error code other
	// than -1, or MIO_NO_STREAM when no frame size has appeared after 10 seconds (pictureQuality
	// 0) or 30 seconds otherwise.
	private class Listener extends Thread {
		public void run() {
			super.run();
			long start;
			long end;
			int lazyTime;
			start = System.currentTimeMillis();
			if (Constants.pictureQuality == 0) {
				lazyTime = 10;
			} else {
				lazyTime = 30;
			}

			while (true) {
				if (playStatus == START) {
					try {
						// 先获取NativeMethodSet里设置的数据
						if (nmSet.getUsererrorCode() != -1) {
							handler.sendEmptyMessage(nmSet.getUsererrorCode());
							break;
						}

						// 超过延时时间仍未获取到画面
						end = System.currentTimeMillis();
						// With quality 0, the first poll more than 10 seconds after start that
						// still sees WIDTH and HEIGHT both 0 ends the thread with MIO_NO_STREAM.
						if ((end - start) > (lazyTime * 1000)) {
							if (Constants.WIDTH == 0 && Constants.HEIGHT == 0) {
								handler.sendEmptyMessage(Constants.MIO_NO_STREAM);
								break;
							}
						}
				
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}

		}
		
	}

	// Checks without sleeping until VideoFrames.isfirst is set and a positive frame size is known,
	// then posts once to videoHandler; leaves without posting if playStatus leaves START.
	private class PlayVideo extends Thread {

		public void run() {
			while (true) {
				if (playStatus == START) {
					if (VideoFrames.isfirst) {

						if (Constants.WIDTH > 0 && Constants.HEIGHT > 0) {
							videoHandler.sendEmptyMessage(0);
							break;
						}
					}
				} else {
					break;
				}
			}

		}

	}

	// Playback watchdog started by videoHandler: polls once a second while PLAY and sends MIO_BYE
	// for that code and 10000 for any other code besides -1.
	private class PlayingListener extends Thread {
		public void run() {
			super.run();
			while (true) {
				try {
					if (playStatus == PLAY) {
						if (nmSet.getUsererrorCode() == Constants.MIO_BYE) {
							handler.sendEmptyMessage(Constants.MIO_BYE);
							break;
						}
						if (nmSet.getUsererrorCode() != -1) {
							handler.sendEmptyMessage(10000);
							break;
						}

						sleep(1 * 1000);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}


	// Handles the first-frame message: closes the loading dialog, swaps the logo and play button
	// for the video view and starts PlayingListener.
	private Handler videoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			dismissLoadingDialog();
			mIbPlay.setVisibility(View.GONE); // 隐藏暂停播放的按钮
			mIvLogo.setVisibility(View.GONE); // 隐藏视频背景图片
			mRtView.setVisibility(View.VISIBLE); // 显示视频界面
			// PLAY has to be set before PlayingListener starts, since its loop exits at once in
			// any other state.
			playStatus = PLAY; // 标志正在播放中
			PlayingListener errThread = new PlayingListener();
			errThread.start();
		}

	};

	// Last nonzero frame data length from the length handler; reset to 0 by startPlayVideo.
	long prelen = 0;
	private Handler getframelenhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long len = 0;
			// Reports arriving after STOP are ignored and a zero length keeps the previous value.
			if (playStatus != STOP) {
				len = msg.getData().getLong("FrameLen");
				if (len != 0) {
					if ((len - prelen) != 0 && prelen != 0) {
					} else {

					}
					prelen = len;
				}
			}

		}

	};

	// Error sink for both watchdogs: STOP first ends all polling loops, then the idle views return
	// and a toast is chosen by code; 10000 only restores the views and unknown codes show a
	// generic message.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			playStatus = STOP;
			System.out.println("报错！");
			dismissLoadingDialog();
			if (mIvLogo != null) {
				mIvLogo.setVisibility(View.VISIBLE);
			}
			if (mIbPlay != null) {
				mIbPlay.setVisibility(View.VISIBLE);
			}
			if (mRtView != null) {
				mRtView.setVisibility(View.GONE);
			}


			switch (msg.what) {
			case Constants.MIO_BYE:
				showShortToast("播放已停止");
				break;
			case Constants.MIO_NOT_FOUND:
				showShortToast("设备不在线");
				break;
			case Constants.MIO_UNSUPPORTED_MEDIA_TYPE:
				showShortToast("该设备不支持子码流");
				break;
			case Constants.MIO_NO_STREAM:
				showShortToast("缓冲失败");
				break;
			case Constants.MIO_SERVICE_UNAVAILABLE:
				showShortToast("找不到可用的转发服务器");
				break;
			case 10000:
				if (mIvLogo != null) {
					mIvLogo.setVisibility(View.VISIBLE);
				}
				if (mIbPlay != null) {
					mIbPlay.setVisibility(View.VISIBLE);
				}
				if (mRtView != null) {
					mRtView.setVisibility(View.GONE);
				}
				break;

			default:
				showShortToast("未知错误");
				break;
			}
		}

	};

	// Last nonzero frame count from the count handler; reset to 0 by startPlayVideo.
	long precount = 0;
	private Handler getframecounthandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Counts arriving after STOP are ignored and a zero count keeps the previous value.
			if (playStatus != STOP) {

				long count = msg.getData().getLong("FrameCount");
				if (count != 0) {
					if ((count - precount) != 0 && precount != 0) {
					} else {
					}

					precount = count;
				}
			}

		}

	};



	// 定时检测设备配置与会话状态
	Handler timeHandler = new Handler() {

		// Runs for each timer tick; MyTimerTask only sends what = 0, which fires a configuration
		// check with changeSN and a session check with deviceSessionId at the same time.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				// 检测设备配置是否改变
				mCameraWAS.checkDeviceCfgChanged(sessionId,puid, 1,
						changeSN, new ResponseHandler() {

							@Override
							public void onWebserviceSucceed(Response response) {
								DeviceResponse deviceResponse = (DeviceResponse) response;

								if (response.getCode() == 0) {
									checkCode = deviceResponse.getDevice()
											.getCheckCode();
									// A nonzero checkCode means the configuration no longer
									// matches, so playback and the server session are torn down.
									if (checkCode == 0) {
										LogUtil.logV(TAG, "视频正常播放！"
												+ deviceResponse.getDevice()
														.getCheckMsg());
										
									} else {
										showShortToast("视频播放失败："
												+ response.getMsg());
										clearVideoAndCloseSession();
									}
								} else {
									showShortToast("视频播放失败");
								}
							}

							@Override
							public void onWebserviceTimedOut() {
								showShortToast("操作超时！");
								
							}

							@Override
							public void onWebserviceException(Exception e) {

							}
						});

				// The session check sends a fresh timestamp; checkCode 1 and any other nonzero
				// value both tear down the session.
				serverDateTime = new Date(System.currentTimeMillis());
				// 检测设备在线访问是否掉线
				mCameraWAS.checkDeviceSession(sessionId,serverDateTime,deviceSessionId,
						new ResponseHandler() {

							@Override
							public void onWebserviceSucceed(Response response) {
								DeviceResponse deviceResponse = (DeviceResponse) response;
								if (response.getCode() == 0) {
									checkCode = deviceResponse.getDevice()
											.getCheckCode();
									if (checkCode == 0) {
										LogUtil.logV(TAG, "视频正常播放！");
									} else if (checkCode == 1) {
										dismissLoadingDialog();
										showShortToast("视频播放失败："
												+ response.getMsg());
										clearVideoAndCloseSession();

									} else {
										dismissLoadingDialog();
										showShortToast("视频播放失败："
												+ response.getMsg());
										clearVideoAndCloseSession();
									}

								} else {
									showShortToast("视频播放失败");
								}
							}

							@Override
							public void onWebserviceTimedOut() {
								dismissLoadingDialog();
								showShortToast("操作超时！");
							}

							@Override
							public void onWebserviceException(Exception e) {
								dismissLoadingDialog();
							}
						});

				break;
			case 1:
				showShortToast("操作失败");
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
}
