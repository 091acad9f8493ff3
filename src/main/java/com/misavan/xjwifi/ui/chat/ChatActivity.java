/*
 * Runs a one-to-one chat screen: it loads stored history for the peer `id` in pages of `count`,
 * sends text, voice and photo messages, and tracks each send's state from socket receipts. Button
 * handlers, network callbacks, socket listeners and the recording threads all post to
 * `eventHandler`. Its `what` codes (0–6, 10, 20003) update `mAdapter`'s list, the stored message
 * state and the profile screens on the main thread. The call order is `onCreate` (runs `init`,
 * then `initView`), then `onStart`, then `onResume`. `onResume` calls `initData`, which rebuilds
 * the adapter and re-registers the `SocketNoticeListers` slots. `onDestroy` removes the floating
 * recording hint and clears `chatActivityLister`.
 */
package com.misavan.xjwifi.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.adapter.ChatMoreAdapter;
import com.misavan.xjwifi.bll.CommonBill;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.data.CachMsg;
import com.misavan.xjwifi.db.DatabaseHelper;
import com.misavan.xjwifi.db.MessageHelper;
import com.misavan.xjwifi.gauss.recorder.SpeexRecorder;
import com.misavan.xjwifi.lister.CommonLister;
import com.misavan.xjwifi.net.http.CimUploadFile;
import com.misavan.xjwifi.net.http.IWSCallback;
import com.misavan.xjwifi.net.http.WSCaller;
import com.misavan.xjwifi.net.socket.CimSocket;
import com.misavan.xjwifi.net.socket.SocketBuild;
import com.misavan.xjwifi.net.socket.SocketNoticeListers;
import com.misavan.xjwifi.ui.common.chatPull.PullToRefreshBase;
import com.misavan.xjwifi.ui.common.chatPull.PullToRefreshListView;
import com.misavan.xjwifi.ui.common.photo.UpPhoto;
import com.misavan.xjwifi.ui.mine.MineInfoActivity;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.vo.CimWSReturn;
import com.misavan.xjwifi.vo.PicSteadVO;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.UserInfo;
import com.misavan.xjwifi.vo.chat.ChatMsgEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends UpPhoto implements View.OnClickListener,
		                                             AdapterView.OnItemClickListener, View.OnTouchListener, View.OnFocusChangeListener {

	// 发送语音的对象
	private SpeexRecorder speexRecorder = null;
	/**
	 * Supplies the signed-in user (session id, user id, login id), the friend info and the picture
	 * map; built in `onCreate` before `init` and `initView` use it.
	 */
	private CacheManager cacheManager;
	private UserBll userBll;
	private CommonBill commonBill;
	// 停止录音flag
	private volatile boolean isStop;
	public static final int STOPPED = 0;
	public static final int RECORDING = 1;
	// 底部FrameLayout控件
	private FrameLayout moneFunction;
	// 主布局中的话说的按钮
	private ImageButton sendSoundBtn;
	// 主布局中 的地加按钮
	private ImageButton addButt;
	// 录音时副布局的展示
	View convertView = null;
	// 录音时副布局的展示
	private LinearLayout rcdStart, rcdCancel;
	ImageView mDialogText;
	// 发送录音标志
	private boolean isSendSound;
	// 窗口管理
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	// 是否首次发送消息
	private boolean isFirst = true;
	/**
	 * Set together by `onItemClick`: `pathFileName` is a millisecond timestamp string and
	 * `path_img` is the same with ".jpg", both read later by `sendPhoto` and its upload callback.
	 */
	private String path_img = "";
	private String pathFileName = "";
	// 录音计时
	private Timer timer;
	// 录音时长
	private int soundTime;

	/**
	 * Vertical distance in touch coordinates the finger must travel from `press_Y`, upward to
	 * enter the cancel zone or downward to return to the send zone.
	 */
	private static final int distance_Y = 160;

	// 录音文件名
	private String fileName = null;
	// 平移动画
	private RelativeLayout moreLayout;
	// 功能展示GridView
	private GridView moreGridView;
	// 聊天内容的EditText
	private EditText mEditTextContent;
	// 聊天内容的Button
	private Button mBtnSend;
	// 聊天内容的ListView
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	// 读取历史记录
	private int from = 0;
	private int count = 10;
	// 聊天内容配置
	private ChatMsgAdapter mAdapter;
	// 语音按钮
	private Button pressSoundBtn;
	// 标题
	private String userName;
	/**
	 * Read from the extras as a long and only forwarded unchanged to `MineInfoActivity`.
	 */
	private long userFaceUrl;
	// 底部功能描述
	private TextView soundHink;
	// 录音音量图标
	private ImageView volume;
	// handler
	private Handler eventHandler;
	/**
	 * Used only to delay showing `moneFunction` by 300 ms in `showMoreLayout`.
	 */
	private Handler relayhandler;
	// ID(与谁聊天)
	private long id;

	/**
	 * With `isReach` this forms the slide state of one press: `isFlag` true means the finger is in
	 * the send zone waiting for an upward slide, `isReach` true means it is in the cancel zone
	 * waiting for a downward slide.
	 */
	private boolean isFlag;

	private boolean isReach;

	/**
	 * Reference Y of the current zone; reset at every zone switch so the next threshold is
	 * measured from the switch point, not from the original press.
	 */
	private static int press_Y;

	/**
	 * Passed to `uploadSoundFile` to choose between sending right after upload (`NORMAL_SEND`) and
	 * first marking the entity sent via `sendSates` (`REPEAT_SEND`).
	 */
	private static int NORMAL_SEND = 1;
	private static int REPEAT_SEND = 2;
	// 表情粘贴的切换
	private View facechoose;

	/**
	 * Shared singleton of callback slots; this activity overwrites its slots on every `initData`
	 * and `onStart`, so the latest instance receives the events.
	 */
	private SocketNoticeListers msgLister;

	private SystemParams params;
	
	/**
	 * Friend info from the cache; while it is null, `startUserInfoActivity` does nothing, so the
	 * profile button has no effect until the info is cached.
	 */
	private UserInfo tempUserInfo;
	
	/**
	 * on create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// `requestWindowFeature` has to run before `setContentView`, otherwise the platform
		// throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口标题
		setContentView(R.layout.chat_main);
		// Created on the main thread first, since `init`, `initView`, the recorder threads and the
		// network callbacks all send to it.
		eventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Appends one entity, switches the list to stack from the bottom once it holds
					// 5 or more rows, then scrolls to the last row.
					ChatMsgEntity chatMsgEntity = (ChatMsgEntity) msg.obj;
					mAdapter.add(chatMsgEntity);
					if (mAdapter.getColl().size() >= 5) {
						// 列表从底部开始显示
						mListView.setStackFromBottom(true);
					}
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					break;
				case 1:
					// `arg1` is the recorder amplitude already divided by 1000 by the polling
					// thread.
					updateDisplay((double) (msg.arg1));
					break;
				case 2:
					Toast.makeText(ChatActivity.this, "发送语言消息失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// `arg1` is the new state and `obj` the entity's date string; together with
					// `id` they identify the stored row to update, and then the list redraws.
					MessageHelper.getMsgHelper().updateMsgState(msg.arg1,
							getApplicationContext(), (String) (msg.obj), id);
					mAdapter.notifyDataSetChanged();
					break;
				case 4:
					mAdapter.notifyDataSetChanged();
					break;
				case 5:
					// Case 5 opens the friend's profile and case 6 the user's own;
					// `ChatMsgAdapter` receives this handler and can post them.
					startUserInfoActivity();
					break;
				case 6:
					startMySelfUserInfoActivity();
					break;
				case 10:
					// Posted by `uploadImageFile`; `sendPhoto` reads `path_img` rather than the
					// message object.
					sendPhoto();
					break;
				// 获取用户信息返回后，从缓存读取好友信息
				case 20003:
					// Reads the cache only when `getHeaderImg` found nothing earlier, so an
					// already loaded header is not fetched twice.
					if (tempUserInfo == null) {
						tempUserInfo = cacheManager.getFriendInfoById(id);
						if (tempUserInfo != null) {
							mAdapter.getFriendHeaderImg(tempUserInfo);
						}
					}
					break;
				default:
					break;
				}
			}
		};
		cacheManager = new CacheManager(getApplicationContext());
		userBll = new UserBll(getApplicationContext());
		commonBill = new CommonBill(getApplicationContext());
		relayhandler = new Handler();
		// 判断是否是广告
		if (commonBill.getExitClickBanner(getApplicationContext())) {
			// 设置标识为false
			commonBill.saveExitClickBanner(getApplicationContext(), false);
			if (CommonLister.initialSelectedTab != null)
				CommonLister.initialSelectedTab.result(2);
		}
		// `init` must come first: `initView` uses `userName` for the title, and the listeners
		// later use `id`.
		init();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers this peer as the open chat with `CachMsg` and removes its cached entry for the
		// peer before the list is reloaded from the database.
		CachMsg.getInstance().setChatId(id);
		CachMsg.getInstance().remove(getApplicationContext(), id);
		// init data
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		params = SystemParams.getInstance();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userName = bundle.getString("userName");
			userFaceUrl = bundle.getLong("userFaceUrl", 0);
			String strId = bundle.getString("id");
			// `Long.parseLong` throws `NumberFormatException` on a non-numeric id; an empty or
			// missing id leaves `id` at 0.
			if (strId != null && !strId.equals("")) {
				id = Long.parseLong(strId);
			}
			// This local shadows the `count` field; a "running" extra of 1 calls
			// `params.isBackstageRunning` with false.
			int count = bundle.getInt("running", 0);
			if (count == 1) {
				params.isBackstageRunning(getApplicationContext(), false);
			}
		}
		// 与服务器 接收消息交互设置
		msgLister = SocketNoticeListers.getInstance();
	}

	/**
	 * 初始化Layout文件
	 */
	public void initView() {
		TextView topTilTextView = (TextView) findViewById(R.id.topTile);
		topTilTextView.setText(userName);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);

		ImageButton rightButton = (ImageButton) findViewById(R.id.menu_right_btn);
		rightButton.setImageResource(R.drawable.my5);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
 
		// add more
		addButt = (ImageButton) findViewById(R.id.btn_add);
		addButt.setOnClickListener(this);
		backButton.setOnClickListener(this);
        
		// 聊天内容部分
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnFocusChangeListener(this);
		mEditTextContent.addTextChangedListener(watcher);
		mEditTextContent.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// `refreshableView` is the inner `ListView` that holds the adapter and receives every
		// `setSelection` call in this class.
		mListView = mPullRefreshListView.refreshableView;

		sendSoundBtn = (ImageButton) findViewById(R.id.addSound);
		sendSoundBtn.setOnClickListener(this);

		pressSoundBtn = (Button) findViewById(R.id.sound_butt);
		pressSoundBtn.setOnTouchListener(buttonListener);
		// 底部LinearLayout部分
		moreLayout = (RelativeLayout) findViewById(R.id.more_Layout);
		moneFunction = (FrameLayout) findViewById(R.id.mone_function);
		moreGridView = (GridView) findViewById(R.id.more_gridView);
		moreGridView.setOnItemClickListener(this);
		moreGridView.setSelector(new ColorDrawable(0));

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// `FLAG_NOT_FOCUSABLE` plus `FLAG_NOT_TOUCH_MODAL` keep the floating hint from taking key
		// focus or touches, so the press button keeps receiving the move and up events of the
		// gesture.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		// The hint view is added to the window once here and only toggled between `GONE` and
		// `VISIBLE` afterwards; `onDestroy` removes it.
		convertView = mInflater.inflate(R.layout.voice_rcd_hint_window, null);
		volume = (ImageView) convertView.findViewById(R.id.volume);
		soundHink = (TextView) convertView.findViewById(R.id.sound_hink);
		rcdStart = (LinearLayout) convertView.findViewById(R.id.rcd_start);
		rcdCancel = (LinearLayout) convertView.findViewById(R.id.rcd_cancel);
		convertView.setVisibility(View.GONE);
		windowManager.addView(convertView, layoutParams);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down on the list loads the next older page through `GetDataTask`.
				new GetDataTask().execute();
			}
		});

		facechoose = (View) findViewById(R.id.ll_facechoose);
		setCropImage(-1);// 在拍照上传不需要进行裁剪
	}

	/**
	 * init data
	 */
	private void initData() {

		// 初始聊天历史记录
		from = 0;
		mAdapter = createTreeView(mListView);

		ChatMoreAdapter moreAdapter = new ChatMoreAdapter(this);
		moreGridView.setAdapter(moreAdapter);

		// These anonymous listeners capture this instance; other components call them to collapse
		// panels, show or hide the keyboard, or leave voice mode here.
		msgLister.chatMoreLister = new SocketNoticeListers.ChatMoreLister() {
			@Override
			public void hiddenMoreView() {
				hiddenMoreLayout();
			}
		};

		msgLister.chatKeyLister = new SocketNoticeListers.ChatKeyLister() {
			@Override
			public void showKey() {
				openKey();
			}

			@Override
			public void hiddenKey() {
				closeKey();
			}
		};

		msgLister.chatSayLister = new SocketNoticeListers.ChatSayLister() {
			@Override
			public void hiddenSay() {
				closeSay();
			}
		};

		// 接收到发送消息的状态回执
		msgLister.sendStateLister = new SocketNoticeListers.ChatSendStateLister() {
			@Override
			public void sendState(int respId, int code) {
				// Receipts are matched to list entries by send index in `updateChatView`.
				updateChatView(respId, code);
			}
		};

		// 重发处于失败状态的消息
		msgLister.repeatLister = new SocketNoticeListers.ChatRepeatLister() {
			@Override
			public void repeat(ChatMsgEntity entity) {
				// A new send index replaces the old one so the next receipt matches the retry;
				// type 1 is resent as a chat packet, type 76 is uploaded again with `REPEAT_SEND`,
				// and any other type is only redrawn.
				entity.setSendSign(CimSocket.getInstance().allocSendIndexId());//重新设置发送流水ID
				eventHandler.sendEmptyMessage(4);
				switch (entity.getType()) {
				case 1:
					sendXml(entity);
					break;
				case 76:
					uploadSoundFile(REPEAT_SEND, entity);
					break;
				}
			}
		};
		
		msgLister.chatMsgAdapterUpate = new SocketNoticeListers.ChatMsgAdapterUpate() {

			@Override
			public void notifyDataSetChanged() {
				// Lets other code redraw this list without holding the adapter; routed through the
				// handler so the redraw runs on the main thread.
				eventHandler.sendEmptyMessage(4);
			}
		};

		getHeaderImg();
	}

	/**
	 * Finds the first entry whose send sign equals `respId` and stops there. Code 99 keeps a
	 * failed (-1) entry failed and marks any other entry 1; codes 0 and 200 mark 1; anything else
	 * marks -1. For example, sign 7 with code 500 sets entry 7 to -1 and stores it via what=3.
	 */
	private void updateChatView(int respId, int code) {
		List<ChatMsgEntity> chatMsgEntities = mAdapter.getColl();
		for (ChatMsgEntity chatMsgEntity : chatMsgEntities) {
			if(chatMsgEntity.getSendSign() != respId){
				continue;
			}
			if(code == 99){
				if(chatMsgEntity.getMessageState() == -1){
					modifyData(chatMsgEntity, -1);
				}else{
					modifyData(chatMsgEntity, 1);
				}
			}else if(code == 0 || code == 200){
				modifyData(chatMsgEntity, 1);
			}else{
				modifyData(chatMsgEntity, -1);
			}
			break;
		}
	}

	/**
	 * Shows the cached header at once, then asks the server for fresh user info with this handler
	 * and the user's session id; case 20003 re-reads the cache if this first lookup found nothing.
	 */
	private void getHeaderImg() {
		tempUserInfo = cacheManager.getFriendInfoById(id);
		if (tempUserInfo != null) {
			mAdapter.getFriendHeaderImg(tempUserInfo);
		} 
		userBll.getUserInfo(eventHandler, id, cacheManager.getUserInfo(getApplicationContext())
								.getSessionId());
	}
	
	/**
	 * 初始化聊天列表
	 * 
	 * @param listView
	 * @return
	 */
	public ChatMsgAdapter createTreeView(ListView listView) {
		listView.setSelector(new ColorDrawable(0));
		// The adapter gets `eventHandler` so it can post messages back here; the first page is
		// read from the database synchronously on the calling thread.
		ChatMsgAdapter mAdapter = new ChatMsgAdapter(this, eventHandler);// 自定义的Adapter
		// 调用getChatRecord()读取数据库发送Adapter
		mAdapter.getColl().addAll(getChatRecord());
		listView.setAdapter(mAdapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches unconsumed, so scrolling and item clicks still
				// work.
				return false;
			}
		});

		// 设置OnItemClickListener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int childPosition, long itemId) {
				// Tapping any row collapses the bottom panel, the more grid and the emoji panel,
				// and hides the keyboard.
				moneFunction.setVisibility(View.GONE);
				hiddenMoreLayout();
				// 表情隐藏
				hiddenExpressLayout();
				// 输入框隐藏
				closeKey();
			}
		});

		// 设置OnItemLongClickListener
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View v,
					int childPosition, long itemId) {
				// Returning false lets a long press fall through to normal click handling.
				return false;
			}
		});
		return mAdapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Text is sent only when the device has a network and the socket server is connected;
			// the text passes through `repaceMess` and then `html` before it is stored in the
			// entity.
			if(CimUtils.isNetworkConnected(getApplicationContext())){
				if(CimSocket.getInstance().isEPServerConnected()){
					ChatMsgEntity entity = new ChatMsgEntity();
					String contString = mEditTextContent.getText().toString();
					contString = CimUtils.html(CimUtils.repaceMess(contString));
					entity.setText(contString);
					createChatMsgEntity(1, entity);
				}else{
					CimUtils.showToastView(getApplicationContext(), "通信服务器正在重新连接，请稍后...");
				}
			}else{
				CimUtils.showToastView(getApplicationContext(), "网络不可用");
			}
			break;
		case R.id.addSound:
			setSountBtn();
			break;
		case R.id.et_sendmessage:
			facechoose.setVisibility(View.GONE);
			moneFunction.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			// Jumps to the newest row when the input box is tapped, after hiding every bottom
			// panel.
			mListView.setSelection(mAdapter.getColl().size() - 1);
			hiddenMoreLayout();
			hiddenExpressLayout();
			break;
		case R.id.btn_add:
			showMoreLayout();
			break;
		case R.id.back_button:// 返回
			this.finish();
			break;
		case R.id.menu_right_btn:
			startUserInfoActivity();
			break;
		}
	}

	/**
	 * 启动用户详情
	 */
	private void startUserInfoActivity() {
		if(tempUserInfo != null){
			Intent intent = new Intent();
			intent.putExtra("isStartChatActivity", true);
			// The id is passed as a string because the profile screen and `init` read "id" with
			// `getString`.
			intent.putExtra("id", id + "");
			intent.putExtra("userName", userName);
			intent.putExtra("userFaceUrl", userFaceUrl);
			intent.setClass(ChatActivity.this, MineInfoActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 启动当前用户详情
	 */
	private void startMySelfUserInfoActivity() {
		Intent intent = new Intent();
		// Uses the user's own cached profile; `getFaceIndex` is passed under the "userFaceUrl"
		// key.
		UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
		intent.putExtra("isStartChatActivity", true);
		intent.putExtra("id", String.valueOf(userInfo.getUserId()));
		intent.putExtra("userName", userInfo.getNickName());
		intent.putExtra("userFaceUrl", userInfo.getFaceIndex());
		intent.setClass(ChatActivity.this, MineInfoActivity.class);
		startActivity(intent);
	}

	// 显示更多功能布局
	private void showMoreLayout() {
		// Handles three states. If the panel and the grid are both showing, the panel closes and
		// the keyboard opens. If the panel shows other content, it switches to the grid. If the
		// panel is hidden, the grid shows now and the panel appears 300 ms later, also leaving
		// voice mode.
		if (moneFunction.getVisibility() == LinearLayout.VISIBLE) {
			// 加号布局显示
			if (moreLayout.getVisibility() == LinearLayout.VISIBLE) {
				moneFunction.setVisibility(LinearLayout.GONE);
				addButt.setImageResource(R.drawable.chat_more_bg);
				openKey();
			} else {
				// 先隐藏键盘
				closeKey();
				// 隐藏表情布局
				hiddenExpressLayout();
				// 展示加号按钮页面
				moreLayout.setAnimation(XAnimation.showAction()); // 动画效果
				moreLayout.setVisibility(LinearLayout.VISIBLE);
				addButt.setImageResource(R.drawable.chat_msg_bg);
			}
		} else {
			closeKey();
			hiddenExpressLayout();
			moreLayout.setAnimation(XAnimation.showAction()); // 动画效果
			moreLayout.setVisibility(View.VISIBLE);
			relayhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The null check guards against the delayed runnable firing when the field is
					// not set.
					if (moneFunction != null) {
						moneFunction.setAnimation(XAnimation.showAction());
						moneFunction.setVisibility(View.VISIBLE);
						addButt.setImageResource(R.drawable.chat_msg_bg);
						closeSay();
					}
				}
			}, 300);
		}
	}

	// 设置语音按钮小图标
	private void setSountBtn() {
		// Switches between voice mode (hold-to-talk button shown, text box hidden) and text mode,
		// based on whether the hold button is currently gone.
		if (pressSoundBtn.getVisibility() == View.GONE) {
			closeKey();
			moneFunction.setVisibility(View.GONE);
			sendSoundBtn.setImageResource(R.drawable.chat_msg_bg);
			mEditTextContent.setVisibility(View.GONE);
			pressSoundBtn.setVisibility(View.VISIBLE);
			hiddenMoreLayout();
			hiddenExpressLayout();
		} else {
			sendSoundBtn.setImageResource(R.drawable.chat_sound_bg);
			mEditTextContent.setVisibility(View.VISIBLE);
			openKey();
			pressSoundBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏增多内容按钮文本部分
	 */
	private void hiddenMoreLayout() {
		if (moreLayout != null
				&& moreLayout.getVisibility() == LinearLayout.VISIBLE) {
			moreLayout.setAnimation(XAnimation.hiddenAction());
			moreLayout.setVisibility(LinearLayout.GONE);
		}
		// The add button icon is reset even when the grid was already hidden.
		addButt.setImageResource(R.drawable.chat_more_bg);
	}

	/**
	 * 隐藏表情页面
	 */
	private void hiddenExpressLayout() {
		// The emoji panel's listener is set elsewhere and may be null, in which case nothing is
		// hidden.
		if (msgLister.chatExpressLister != null) {
			msgLister.chatExpressLister.hiddenExpressView();
		}
	}

	/**
	 * 关闭软键盘状态(隐藏输入框)
	 */
	public void closeKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (getCurrentFocus() != null) {
			// 2 is the value of `InputMethodManager.HIDE_NOT_ALWAYS`; without a focused view there
			// is no window token, so nothing is hidden.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
	}

	/**
	 * 打开键盘事件(显示输入框)
	 */
	public void openKey() {
		// The text box is focused first so that `showSoftInput` targets it.
		mEditTextContent.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditTextContent, 0);
	}

	/**
	 * 关闭录音事件
	 */
	public void closeSay() {
		sendSoundBtn.setImageResource(R.drawable.chat_sound_bg);
		mEditTextContent.setVisibility(View.VISIBLE);
		pressSoundBtn.setVisibility(View.GONE);
	}

	/**
	 * 发送图片
	 */
	private void sendPhoto() {
	
		// 路径
		String path = CimUtils.geImagePath(cacheManager
				.getUserInfo(getApplicationContext()).getLoginId());
		// 图片
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setFileName(path_img); // 保存本地路径名称
		// 显示
		Bitmap bitmap = BitmapFactory.decodeFile(path + path_img);
		String messageText = "<img Width=\"" + bitmap.getWidth() + "\" Height=\"" + bitmap.getHeight() + "\" name=\"{" + pathFileName + "}\"" + "  hspace=1 vspace=1 src=\"{$USER_IMAGE_PATH$}{" + pathFileName + "}.jpg," + pathFileName + "\">";
		entity.setText(messageText);
		// The entity is added to the list and sent as a type 1 text message before the file upload
		// starts.
		createChatMsgEntity(1, entity);
		// 上传图片
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("fileName", path + path_img);
		paramsMap.put("id", String.valueOf(id));
		paramsMap.put("sessionId", cacheManager.getUserInfo(getApplicationContext())
						.getSessionId());
		// On a response, the server message is stored in the picture map keyed by `pathFileName`,
		// and the payload becomes "msg,{name}.jpg,{name}", e.g. "abc,{123}.jpg,{123}". A null
		// response uses -1 instead of the message. The packet is sent with 30 and a newly
		// allocated send index.
		CimUploadFile.call(paramsMap, "service/UserFileUpload", new IWSCallback() {
					@Override
					public void callback(CimWSReturn wsReturn) {
						String mess = "";
						if (wsReturn != null) {
							/*
							 * 保存图片流水号
							 */
							PicSteadVO picSteadVO = new PicSteadVO();
							picSteadVO.setFileImg(wsReturn.getMessage());
							picSteadVO.setFileName(pathFileName);
							picSteadVO.setFromUserId(cacheManager.getUserInfo(getApplicationContext()).getUserId());
							picSteadVO.setReceiveUserId(id);
							Map<String, PicSteadVO> userPicMap = cacheManager.getUserPicMap();
							userPicMap.put(pathFileName, picSteadVO);
							cacheManager.saveUserPicMap(userPicMap);
							mess = wsReturn.getMessage()
									+ ","
									+ "{" + pathFileName + "}" + ".jpg" + ","
									+ "{" + pathFileName + "}" + "";
						} else {
							mess = -1
									+ ","
									+ "{" + pathFileName + "}" + ".jpg" + ","
									+ "{" + pathFileName + "}" + "";
						}
						UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());

						// 发包
						SocketBuild.sendCustomFaceXml(CimSocket.getInstance()
								.allocSendIndexId(), 30, id,
								userInfo.getNickName(), mess);
					}
				});
	}

	/**
	 * 构建发送消息
	 */
	private void createChatMsgEntity(int msgType, ChatMsgEntity entity) {
		// Every outgoing entity is marked as sent by this user (`msgType` false), in state 0, and
		// gets a fresh send index that later receipts are matched against.
		entity.setDate(CimUtils.getDate());
		entity.setMsgType(false);
		entity.setName(userName);
		entity.setId(id);
		entity.setType(msgType);
		entity.setMessageState(0);// 发送中
		entity.setSoundTime(soundTime);
		entity.setSendSign(CimSocket.getInstance().allocSendIndexId());
		send(entity);
	}

	// 对ListView自动排序
	protected void sortList() {
		// Sorts in place by comparing date strings, so the order is chronological only if the date
		// format sorts by text.
		List<ChatMsgEntity> chatMsgEntities = mAdapter.getColl();
		Collections.sort(chatMsgEntities, new Comparator<ChatMsgEntity>() {
			@Override
			public int compare(ChatMsgEntity lhs, ChatMsgEntity rhs) {
				return lhs.getDate().compareTo(rhs.getDate());
			}
		});
	}

	/**
	 * 打包发送消息
	 */
	private void send(ChatMsgEntity entity) {
		
		// 显示到界面ListView上
		addChatRecordToListView(entity);
		
		// 保存到缓存中，避免再次进入时要去数据库读取
		CachMsg.getInstance().addChatEntity(
				getApplicationContext(),
				cacheManager.getUserInfo(getApplicationContext()).getUserId(),
				id, entity);
		
		if ((entity.getType() == 1) && (entity.getText().length() == 0)) {
			CimUtils.showToastView(this, "消息内容不能为空");
		} else {
			//添加聊天记录信息，让聊天记录界面刷新数据（第一条）   
			if(isFirst && msgLister.updateChatRecordSortLister != null){
				msgLister.updateChatRecordSortLister.updateMsg(id);
				isFirst = false;
			}
			
			if (entity.getType() == 1) {
				mEditTextContent.setText("");
				sendXml(entity);
			} else if (entity.getType() == 76) {
				// A voice entity takes the current recording `fileName` before upload, so the
				// release handler must have finished recording into that file.
				entity.setFileName(fileName);
				uploadSoundFile(NORMAL_SEND, entity);
			}
		}
	}
	
	/**
	 * 发送消息给对方
	 * @param entity
	 */
	private void sendXml(ChatMsgEntity entity) {
		// Chooses the packet by type; for type 76 the text is the "msg,msg,seconds" string that
		// `uploadSoundFile` builds after a successful upload.
		UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
		if (entity.getType() == 1) {
			SocketBuild.sendChatMessage(entity.getSendSign(), 0, id, userInfo.getNickName(), entity.getText());
		} else if (entity.getType() == 76) {
			// 发送语音消息
			SocketBuild.sendVoiceMessage(entity.getSendSign(), id, userInfo.getNickName(), entity.getText());
		}
	}

	/**
	 * listView上添加一条消息内容
	 */
	private void addChatRecordToListView(ChatMsgEntity entity) {
		// Goes through the handler so list changes happen on the main thread even when called from
		// socket or upload callbacks.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = entity;
		eventHandler.sendMessage(msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 获取对方当前状态
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String sessionId = cacheManager.getUserInfo(getApplicationContext())
				.getSessionId();
		paramsMap.put("userId", id);
		paramsMap.put("sessionId", sessionId);
		paramsMap.put("json", true);
		paramsMap.put("notify", true);
		WSCaller.call("getUserStatus", paramsMap, new IWSCallback() {
			@Override
			public void callback(CimWSReturn wsReturn) {
				if (wsReturn != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SocketBuild.sendMySetStatus((short) 10);
				}
			}
		});

		// Incoming messages for this chat are appended through the handler; `onDestroy` clears
		// this slot.
		msgLister.chatActivityLister = new SocketNoticeListers.ChatActivityLister() {
			@Override
			public void sendMsg(ChatMsgEntity chatMsgEntity) {
				addChatRecordToListView(chatMsgEntity);
			}
		};
	}

	/**
	 * listener event
	 */
	private View.OnTouchListener buttonListener = new View.OnTouchListener() {
		// Down starts the timer, the recorder and the hint. Move runs the slide state machine. Up
		// or cancel stops recording and sends only if `isSendSound` still holds. Returning true
		// keeps the whole gesture on this button.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isSendSound = true;
				isFlag = true;
				isReach = false;
				press_Y = (int) event.getY();
				changeSoundHink(R.string.finger_up, 0);
				startTime();
				mListView.setSelection(mAdapter.getColl().size() - 1);
				startSoundRecording();
				break;
			case MotionEvent.ACTION_CANCEL:
				// A press the system cancels ends the recording as a release does, unsent.
				isSendSound = false;
			case MotionEvent.ACTION_UP:
				stoptTime();
				pressSoundBtn
						.setText(getResources().getString(R.string.press_talk));
				pressSoundBtn
						.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				speexRecorder.setRecording(false);
				convertView.setVisibility(View.GONE);
				if (isSendSound) {
					// The timer fires at once and then every second, so `soundTime` reaches 3 at
					// about 2 s; a release before that shows a toast and sends nothing.
					if (soundTime > 2) {
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setFileName(fileName);
						entity.setSoundTime(soundTime);
						createChatMsgEntity(76, entity);
					} else {
						Toast.makeText(ChatActivity.this,
								R.string.not_Lessthan_two, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Ends the amplitude polling loop started in `startSoundRecording`.
				isStop = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int now_Y = (int) event.getY();
				moveDistance(now_Y);
				break;
			}
			return true;
		}
	};

	/**
	 * Example: pressing at y=500 and moving to 330 (up 170 > 160) enters the cancel zone and sets
	 * `press_Y` to 330. Moving back to 500 (down 170) returns to the send zone. After a switch the
	 * second check measures 0, so it cannot flip back within the same call.
	 */
	private void moveDistance(int now_Y) {
		// 移动到顶部为取消， 再次移动到指定位置为确定
		if (isFlag) {
			if (press_Y - now_Y > ChatActivity.distance_Y) {
				isFlag = false;
				isReach = true;
				press_Y = now_Y;
				isSendSound = false;
				changeSoundHink(R.string.finger_release,
						R.drawable.rcd_cancel_bg);
				changeRcdState(View.GONE, View.VISIBLE);
				pressSoundBtn.setText(getResources().getString(
						R.string.finger_release));
			}
		}
		if (isReach) {
			if (now_Y - press_Y > ChatActivity.distance_Y) {
				isReach = false;
				isFlag = true;
				press_Y = now_Y;
				isSendSound = true;
				changeSoundHink(R.string.finger_up, 0);
				changeRcdState(View.VISIBLE, View.GONE);
				pressSoundBtn.setText(getResources().getString(
						R.string.release_finish));
			}
		}
	}

	/**
	 * A `bgColor` of 0 passed to `setBackgroundResource` removes the background, as in the
	 * send-zone state.
	 */
	private void changeSoundHink(int resId, int bgColor) {
		// 修改描述内容
		soundHink.setText(getResources().getString(resId));
		// 修改描述背景
		soundHink.setBackgroundResource(bgColor);
	}

	private void changeRcdState(int startViewVisible, int cancelViewVisible) {
		rcdStart.setVisibility(startViewVisible);
		rcdCancel.setVisibility(cancelViewVisible);
	}

	/**
	 * 开始录音
	 */
	protected void startSoundRecording() {
		pressSoundBtn.setText(getResources().getString(R.string.release_finish));
		pressSoundBtn.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
		changeRcdState(View.VISIBLE, View.GONE);
		convertView.setVisibility(View.VISIBLE);
		// 声音名称
		fileName = params.getSoundPath() + "/" + System.currentTimeMillis()
				+ ".spx";
		speexRecorder = new SpeexRecorder(fileName);
		// The recorder runs on its own thread, and a second thread polls its amplitude every 100
		// ms until `isStop` is cleared.
		Thread recordThread = new Thread(speexRecorder);
		recordThread.start();
		speexRecorder.setRecording(true);
		isStop = true;
		new Thread() {
			@Override
			public void run() {
				while (isStop) {
					// 获取音量
					int amplitude = speexRecorder.getAmplitude();

					Message msg = new Message();
					msg.what = 1;
					// Scales the amplitude to a bucket index, e.g. 6500 becomes 6, which
					// `updateDisplay` shows as `amp4`.
					msg.arg1 = amplitude / 1000;
					eventHandler.sendMessage(msg);

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * uploadSoundFile
	 * 
	 * @param isNormal
	 * @param entity
	 */
	protected void uploadSoundFile(final int isNormal,
			final ChatMsgEntity entity) {
		// Uploads the voice file. On code 0 the text becomes "msg,msg,seconds", e.g. "x,x,5". A
		// normal send then just sends the packet; a retry first marks the entity 1. A null
		// response or non-zero code marks it -1 and posts what=2 for the failure toast.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("fileName", entity.getFileName());
		paramsMap.put("id", String.valueOf(id));
		paramsMap.put("sessionId", cacheManager.getUserInfo(getApplicationContext())
						.getSessionId());
		CimUploadFile.call(paramsMap, "service/UserFileUpload", new IWSCallback() {
					@Override
					public void callback(CimWSReturn wsReturn) {
						String mess = "";
						if (wsReturn != null) {
							mess = wsReturn.getMessage();
							int code = wsReturn.getCode();
							if (code == 0) {
								String contString = mess
										+ ","
										+ mess
										+ ","
										+ entity.getSoundTime();
								entity.setText(contString);
								if (isNormal == NORMAL_SEND) {
									sendXml(entity);
								} else {
									sendSates(entity);
								}
							} else {
								modifyData(entity, -1);
								eventHandler.sendEmptyMessage(2);
							}
						} else {
							modifyData(entity, -1);
							eventHandler.sendEmptyMessage(2);
						}
					}

				});
	}

	/**
	 * Marks a retried voice entity as sent before its packet goes out.
	 */
	private void sendSates(ChatMsgEntity entity) {
		modifyData(entity, 1);
		sendXml(entity);
	}

	/**
	 * Changes state in memory at once; the stored row is updated later on the main thread by
	 * handler case 3, keyed by the entity's date string.
	 */
	protected void modifyData(ChatMsgEntity entity, int stat) {
		entity.setMessageState(stat);
		Message msg = new Message();
		msg.obj = entity.getDate();
		msg.arg1 = stat;
		msg.what = 3;
		eventHandler.sendMessage(msg);
	}

	private void startTime() {
		soundTime = 0;
		timer = new Timer();
		// The `Timer` thread increments `soundTime` starting immediately and then every 1000 ms
		// until `stoptTime` cancels it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				soundTime++;
			}
		}, new Date(), 1000);
	}

	private void stoptTime() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Maps the scaled amplitude in steps of two: 0–1 to `amp1` up to 10–11 to `amp6`, and anything
	 * higher to `amp7`.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * 从数据库读取消息历史记录
	 * 
	 * @return
	 */
	private List<ChatMsgEntity> getChatRecord() {
		// Reads at most `count` rows for this user and peer starting at offset `from`. Columns 0–7
		// are group id, direction, date, text, type, sound seconds, file name and state. A
		// direction of 0 maps to the same flag as sent messages. Inserting at index 0 reverses the
		// cursor order.
		List<ChatMsgEntity> chatMsgEntities = null;
		Cursor cursor = DatabaseHelper.getInstance(getApplicationContext())
				.queryByID(cacheManager.getUserInfo(getApplicationContext()).getUserId(),
						id, from, count);
		chatMsgEntities = new ArrayList<ChatMsgEntity>();
		while (cursor.moveToNext()) {
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			chatMsgEntity.setGroupId(cursor.getLong(0));
			int msgType = cursor.getInt(1);
			if (msgType == 0) {
				chatMsgEntity.setMsgType(false);
			} else {
				chatMsgEntity.setMsgType(true);
			}
			chatMsgEntity.setDate(cursor.getString(2));
			chatMsgEntity.setText(cursor.getString(3));
			chatMsgEntity.setType(cursor.getInt(4));
			chatMsgEntity.setSoundTime(cursor.getInt(5));
			chatMsgEntity.setFileName(cursor.getString(6));
			chatMsgEntity.setMessageState(cursor.getInt(7));
			chatMsgEntities.add(0, chatMsgEntity);
		}
		
		if (chatMsgEntities.size() >= 5) {
			// 列表从底部开始显示
			mListView.setStackFromBottom(true);
		}
		cursor.close();
		return chatMsgEntities;
	}

	/**
	 * 返回键时先隐藏底部功能布局
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, on its first press with the bottom panel showing, only hides the panel and returns
		// false; otherwise the default key handling runs.
		boolean isExit = false;
		/* keyCode 为Back键时的动作 */
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& (moneFunction != null && moneFunction.getVisibility() == View.VISIBLE)) {
			moneFunction.setVisibility(View.GONE);
			return false;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the hint window added in `initView` and stops incoming messages reaching this
		// instance, then lets the chat record screen refresh this peer.
		windowManager.removeView(convertView);
		msgLister.chatActivityLister = null;
		//通知聊天记录更新信息
		if (msgLister.updateChatRecordActivityLister != null) {
			msgLister.updateChatRecordActivityLister.updateMsg(id);
		}

	}

	/**
	 * Loads the next older page off the main thread: the offset becomes the current list size, the
	 * rows are read, and a 500 ms pause follows. For example, with 10 rows shown and 10 returned,
	 * the list grows to 20 and selection moves to index 9, the last of the new rows.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<ChatMsgEntity>> {
		@Override
		protected List<ChatMsgEntity> doInBackground(Void... params) {
			List<ChatMsgEntity> chatMsgEntities = null;
			try {
				// 从什么时候开始读取数据
				from = mAdapter.getColl().size();
				// 获得数据库中数据
				chatMsgEntities = getChatRecord();
				// 休眠时间
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// 中断时直接返回已读取的数据
			}
			return chatMsgEntities;
		}

		@Override
		protected void onPostExecute(List<ChatMsgEntity> chatMsgEntities) {
			if (chatMsgEntities != null && chatMsgEntities.size() > 0) {
				mAdapter.getColl().addAll(0, chatMsgEntities);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(chatMsgEntities.size() - 1);
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(chatMsgEntities);
		}
	}

	/**
	 * 选择照相和照相模块
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both options name the picture by the current milliseconds and point `UpPhoto` at that
		// file under the user's image folder; the `id` parameter here shadows the peer id field.
		switch (position) {
		case 0:// 照相
			pathFileName = String.valueOf(System.currentTimeMillis());
			path_img = pathFileName + ".jpg";
			setImageFilePath(CimUtils.geImagePath(cacheManager
					.getUserInfo(getApplicationContext()).getLoginId())
					+ path_img);
			startCamera();
			break;
		case 1:// 从图片中选择
			pathFileName = String.valueOf(System.currentTimeMillis());
			path_img = pathFileName + ".jpg";
			setImageFilePath(CimUtils.geImagePath(cacheManager
					.getUserInfo(getApplicationContext()).getLoginId())
					+ path_img);
			startContent();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Passes this activity as context before `UpPhoto` handles the camera or gallery result.
		super.setContext(this);
		super.onActivityResult(reqCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus in the text box collapses all bottom panels and scrolls to the newest row.
		if (hasFocus) {
			hiddenMoreLayout();
			hiddenExpressLayout();
			moneFunction.setVisibility(View.GONE);
			mListView.setSelection(mAdapter.getColl().size() - 1);
		}
	}

	@Override
	public void uploadImageFile(String pathFileImg) {
		Message msg = new Message();
		msg.obj = pathFileImg;
		msg.what = 10;
		this.eventHandler.sendMessage(msg);
	}
	
	// 输入框有内容时显示发送按钮，否则显示语音按钮
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Any text shows the send button in place of the voice toggle; clearing the box swaps
			// them back.
			if (s.length() > 0) {
				sendSoundBtn.setVisibility(View.INVISIBLE);
				mBtnSend.setVisibility(View.VISIBLE);
			} else {
				mBtnSend.setVisibility(View.INVISIBLE);
				sendSoundBtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

}
