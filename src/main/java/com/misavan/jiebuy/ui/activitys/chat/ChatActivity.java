/*
 * Runs a one-to-one chat screen. Stored messages are read from the database in pages of ten into a
 * pull-to-refresh list. Text, recorded Speex voice clips and photos are sent through the socket
 * layer; voice and photo files go through an upload call first. onResume relies on cacheManager
 * and msgLister, which init sets, and on the views that buildConvertView finds. Each resume
 * rebuilds the adapter and rebinds listener fields on the shared SocketNoticeListers instance.
 * Background callbacks reach the list through eventHandler, and each outgoing message's state
 * moves from 0 (sending) to 1 or -1.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.ConnectBill;
import com.misavan.jiebuy.bl.vo.CimWSReturn;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.db.DatabaseHelper;
import com.misavan.jiebuy.data.db.MessageHelper;
import com.misavan.jiebuy.data.net.http.CimUploadFile;
import com.misavan.jiebuy.data.net.http.IWSCimCallback;
import com.misavan.jiebuy.data.net.http.WSCaller;
import com.misavan.jiebuy.data.net.socket.CachMsg;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.data.net.socket.CimSocket;
import com.misavan.jiebuy.data.net.socket.SocketBuild;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshBase;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.OhterUserInfoActivity;
import com.misavan.jiebuy.ui.adapter.chat.ChatMoreAdapter;
import com.misavan.jiebuy.ui.adapter.chat.ChatMsgAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.FilePathUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.gauss.recorder.SpeexRecorder;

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
 * 聊天界面
 */
@SuppressLint("HandlerLeak") public class ChatActivity extends UpPhoto implements View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener, View.OnFocusChangeListener, IErrorCode {

    /**
     * Created in init and used for the own user's info, cached friend nickname and face, unread
     * counts and the picture map.
     */
    private CacheManager cacheManager;
    /**
     * Number of records already shown, passed with count to queryByID. initData resets it to 0;
     * GetDataTask sets it to the adapter size before loading an older page. With 10 rows shown,
     * the next query starts at 10.
     */
    private int from = 0;
    /**
     * Page size for every database read, both the first load and each pull-down.
     */
    private int count = 10;
    private TextView backButton;
    private FrameLayout moneFunction; // 功能菜单
    private Button mBtnSend; // 发送btn
    private TextView ib; // 用户信息
    private ImageButton addButt, // 菜单加号
            sendSoundBtn; // 语音按钮
    private RelativeLayout moreLayout; // 更多布局
    private GridView moreGridView; // 更多布局gridview
    ImageView mDialogText;
    private String userName; // 用户名
    private boolean hiddenUserInfo; // 隐藏用户信息 按钮
    private EditText mEditTextContent; // 输入内容
    private long id, // 聊天用户id
            logo; // 用户logo
    private ListView mListView; // 消息列表
    private PullToRefreshListView mPullRefreshListView;
    private ChatMsgAdapter mAdapter; // 消息适配器
    /**
     * Floating recording hint window, added to the WindowManager in buildConvertView and removed
     * in onDestroy.
     */
    View convertView = null;
    /**
     * Decides on ACTION_UP whether the recording is sent. It is cleared when the finger enters the
     * cancel zone or the press is cancelled.
     */
    private boolean isSendSound;
    private TextView soundHink;
    private Button pressSoundBtn;
    private LinearLayout rcdStart;
    private LinearLayout rcdCancel;
    private ImageView volume;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Vertical drag in pixels needed to switch between the send and cancel zones while recording.
     */
    private static final int distance_Y = 160;
    /**
     * Y coordinate of the press, moved to the current Y each time the zone switches, so each
     * further switch needs another 160 pixels of drag.
     */
    private static int press_Y;
    /**
     * True while in the send zone, where an upward drag can enter the cancel zone. isReach is the
     * reverse state; exactly one of the two is true during a press.
     */
    private boolean isFlag; // 进入取消
    private boolean isReach; // 进入发送
    private SocketNoticeListers msgLister; // 事件监听
    private Handler relayhandler; // 延迟加载
    /* ---------------------------语音输入---------------------------------- */
    private SpeexRecorder speexRecorder = null;
    private String fileName = null;
    public static final int RECORDING = 1;
    public static final int STOPPED = 0;
    /**
     * Written on the UI thread and read by the amplitude polling loop on a pool thread, hence
     * volatile. Setting it false ends that loop.
     */
    private volatile boolean isStop; // 停止录音开关
    /**
     * Passed to uploadSoundFile. A normal send transmits right after upload; a repeat send also
     * marks the entity state 1 first.
     */
    private static int NORMAL_SEND = 1; // 普通发送状态
    private static int REPEAT_SEND = 2; // 重发发送状态
    /**
     * Lets the first send from this instance notify updateChatRecordSortLister once.
     */
    private boolean isFirst = true;
    private CommonBill commonBill = new CommonBill();
    private ConnectBill connectBill = new ConnectBill();
    private View facechoose;

    // ----------------------- 时间计时器变量 ------------------
    private int soundTime; // 录音时长
    private Timer timer; // 计时器

    /**
     * pathFileName is a millisecond timestamp set when the camera or gallery is opened; path_img
     * is that value plus ".jpg". sendPhoto reads both later.
     */
    private String path_img = "";
    private String pathFileName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.chat_main);
        // Keeps the soft keyboard hidden when the screen opens; openKey shows it on demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        relayhandler = new Handler();

    }

    @Override
    protected void onResume() {
        // Marking this chat as the active one and dropping its cached unread entries comes before
        // the other screens are told to refresh their counts.
        super.onResume();
        // 设置聊天标识
        CachMsg.getInstance().setChatId(id);
        // 清除缓存
        cacheManager.remove(getApplicationContext(), id);
        if (msgLister.updateChatRecordActivityLister != null) {
            msgLister.updateChatRecordActivityLister.updateMsg(id);
        }
        // 用户消息通知
        if (msgLister.mainActivityLister != null) {
            msgLister.mainActivityLister.sendMsgNum(cacheManager.fullCount());
        }
        // Runs on every resume: the adapter is rebuilt from the newest rows of the database, and
        // the listeners are bound to this instance again.
        initData();
    }

    @Override
    public void init() {
        // If the chat partner is the logged-in user, the method opens the own profile and returns
        // before msgLister is set. running == 1 marks a start from the background.
        super.init();
        cacheManager = new CacheManager(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getLong("id");
            // 聊天对象是自己时跳转到我的信息
            if (cacheManager.getUserInfo(getApplicationContext()).getId() == id) {
                startActivity(MyUserInfoActivity.class);
                finish();
                return;
            }
            userName = bundle.getString("userName");
            logo = bundle.getLong("logo", 0);
            hiddenUserInfo = bundle.getBoolean("hiddenUserInfo", false);
            int running = bundle.getInt("running", 0);
            if (running == 1) {// 由后台启动
                commonBill.isBackstageRunning(getApplicationContext(), false);
            }
        }
        msgLister = SocketNoticeListers.getInstance();
    }

    @Override
    protected void buildConvertView() {
        backButton = (TextView) findViewById(R.id.tv_title);
        backButton.setText(userName);
        backButton.setVisibility(View.VISIBLE);
        ib = (TextView) findViewById(R.id.tv_menu_right);// 用户信息图标
        ib.setVisibility(View.GONE);
        if (!hiddenUserInfo) {
            ib.setVisibility(View.VISIBLE);
            ib.setOnClickListener(this);
        }
        mBtnSend = (Button) findViewById(R.id.btn_send); // 发送按钮
        mBtnSend.setOnClickListener(this);
        addButt = (ImageButton) findViewById(R.id.btn_add); // 显示功能按钮
        addButt.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.setOnFocusChangeListener(this);
        mEditTextContent.addTextChangedListener(watcher);// 监听输入内容，切换发送按钮
        mEditTextContent.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview); // 信息列表
        mListView = mPullRefreshListView.refreshableView;
        sendSoundBtn = (ImageButton) findViewById(R.id.addSound); // 语音按钮
        sendSoundBtn.setOnClickListener(this);
        pressSoundBtn = (Button) findViewById(R.id.sound_butt); // 按住说话
        pressSoundBtn.setOnTouchListener(buttonListener);
        // 功能按钮菜单
        moreLayout = (RelativeLayout) findViewById(R.id.more_Layout); // 更多按钮布局
        moneFunction = (FrameLayout) findViewById(R.id.mone_function); // 底部菜单
        moreGridView = (GridView) findViewById(R.id.more_gridView); // 更多文本按钮布局
        moreGridView.setOnItemClickListener(this);
        moreGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // 录音界面
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the hint reach the
        // activity, so the press-to-talk button keeps getting its move and up events.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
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
                // 下拉加载更早的聊天记录
                new GetDataTask().execute();
            }

            @Override
            public void onRefresh(String stats) {
            }

        });
        facechoose = findViewById(R.id.ll_facechoose);
        setCropImage(-1);
    }

    @Override
    protected void buildListeners() {
    }

    @Override
    protected void buildData() {
    }

    /**
     * Loads the next older page when the list is pulled down. doInBackground takes the current
     * adapter size as the offset, reads one page and waits 500 ms before handing the rows to the
     * UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<ChatMsgEntity>> {

        @Override
        protected List<ChatMsgEntity> doInBackground(Void... params) {
            List<ChatMsgEntity> result = null;
            try {
                from = mAdapter.getColl().size();
                result = getChatRecord();
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<ChatMsgEntity> result) {
            if (result != null && result.size() > 0) {
                // Older rows go in front of the shown ones. Selecting index result.size() - 1
                // keeps the view at the newest of the loaded rows: after 10 rows are added,
                // position 9 is selected. When no rows come back, only the refresh indicator is
                // stopped.
                mAdapter.getColl().addAll(0, result);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(result.size() - 1);
            }
            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Rebuilds the adapter from offset 0 and replaces all callback fields on the shared listener
     * instance with ones bound to this activity. The socket layer and other screens call back into
     * this screen through those fields.
     */
    private void initData() {
        // 初始化消息列表
        from = 0;
        mAdapter = createTreeView(mListView);
        // 功能按钮
        final ChatMoreAdapter moreAdapter = new ChatMoreAdapter(this);
        moreGridView.setAdapter(moreAdapter);
        // 菜单事件监听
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
        msgLister.sendStateLister = new SocketNoticeListers.ChatSendStateLister() {

            @Override
            public void sendState(int respId, int code) {
                updateChatView(respId, code);
            }
        };
        // 信息重发
        msgLister.repeatLister = new SocketNoticeListers.ChatRepeatLister() {

            @Override
            public void repeat(ChatMsgEntity entity) {
                // A fresh send sign is taken so later sendState responses match the resent copy.
                // Text, including photo tags sent as chat text, goes straight to sendXml; voice is
                // uploaded again. Other types are only refreshed in the list.
                entity.setSendSign(CimSocket.getInstance().allocSendIndexId());
                eventHandler.sendEmptyMessage(4);
                switch (entity.getType()) {
                    case CimConsts.MessageType.MT_CHAT: // 文本
                        sendXml(entity);
                        break;
                    case CimConsts.MessageType.MT_SOUND_MSG: // 语音
                        uploadSoundFile(REPEAT_SEND, entity);
                        break;
                }
            }
        };
        // 聊天界面列表刷新
        msgLister.chatMsgAdapterUpate = new SocketNoticeListers.ChatMsgAdapterUpate() {

            @Override
            public void notifyDataSetChanged() {
                eventHandler.sendEmptyMessage(4);
            }
        };
        // 获得聊天人员头像及姓名
        getHeaderImg();
    }


    /**
     * Matches a sendState response to the first listed entity with the same send sign. Code 99
     * keeps an existing -1 and otherwise marks 1; 0 or 200 marks 1; any other code marks -1. For
     * example, respId 42 with code 500 turns that entity to -1. An unmatched respId changes
     * nothing.
     */
    private void updateChatView(int respId, int code) {
        List<ChatMsgEntity> chatMsgEntities = mAdapter.getColl();
        for (ChatMsgEntity chatMsgEntity : chatMsgEntities) {
            if (chatMsgEntity.getSendSign() == respId) {
                if (code == 99) { // 保留已有的失败状态
                    if (chatMsgEntity.getMessageState() == -1) {
                        modifyData(chatMsgEntity, -1);
                    } else {
                        modifyData(chatMsgEntity, 1);
                    }
                } else if (code == 0 || code == 200) { // 发送成功
                    modifyData(chatMsgEntity, 1);
                } else {
                    modifyData(chatMsgEntity, -1);
                }
                break;
            }
        }
    }

    /**
     * Cached face and nickname are shown at once, then a server lookup is started with
     * eventHandler handed over. The handler's GET_USERINfO case repeats this same cache read.
     */
    private void getHeaderImg() { // 加载本地缓存信息，快速显示图像
        long faceIndex = cacheManager.getFriendFaceIndex(getApplicationContext(), id);
        if (faceIndex != 0) {
            mAdapter.getFriendHeaderImg(faceIndex);
        }
        String tempUserName = cacheManager.getFriendNickName(getApplicationContext(), id);
        if (!StringUtils.isEmpty(tempUserName)) {
            userName = tempUserName;
            backButton.setText(userName);
        }
        // 从服务端获取用户资料信息
        connectBill.getContactsUserById(eventHandler, getApplicationContext(), id);
    }

    // 初始化消息列表
    public ChatMsgAdapter createTreeView(ListView listView) {
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ChatMsgAdapter mAdapter = new ChatMsgAdapter(this, eventHandler);
        mAdapter.getColl().addAll(getChatRecord());
        listView.setAdapter(mAdapter);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int childPosition, long nid) {
                moneFunction.setVisibility(View.GONE);
                hiddenMoreLayout();
                hiddenExpressLayout();
                closeKey();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, int childPosition, long nid) {
                return false;
            }

        });
        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title: // 返回
                finish();
                break;
            case R.id.btn_send: // 发送
                // A message is built only when the network is up and the socket server is
                // connected; otherwise a toast explains which check failed. The text passes
                // through repaceMess and then html before it is stored on the entity.
                if (CimUtils.isNetworkConnected(getApplicationContext())) { // 判断网络是否可用
                    if (CimSocket.getInstance().isEPServerConnected()) {
                        ChatMsgEntity entity = new ChatMsgEntity();
                        String contString = mEditTextContent.getText().toString();
                        contString = CimUtils.html(CimUtils.repaceMess(contString));
                        entity.setText(contString);
                        createChatMsgEntity(CimConsts.MessageType.MT_CHAT, entity);
                    } else {
                        StringUtils.toast(getApplicationContext(), "通信服务器正在重新连接，请稍后...");
                    }
                } else {
                    StringUtils.toast(getApplicationContext(), "网络不可用");
                }
                break;
            case R.id.tv_menu_right: // 聊天用户信息
                startUserInfoActivity();
                break;
            case R.id.addSound: // 发送语音
                setSountBtn();
                break;
            case R.id.et_sendmessage: // 文本输入
                // Tapping the input closes every panel and scrolls to the last message so it stays
                // visible above the keyboard.
                facechoose.setVisibility(View.GONE);
                moneFunction.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                mListView.setSelection(mAdapter.getColl().size() - 1);
                hiddenMoreLayout();
                hiddenExpressLayout();
                break;
            case R.id.btn_add: // 显示底部菜单
                showMoreLayout();
                break;
        }
    }

    private void startUserInfoActivity() { // 跳转到用户信息界面
        Intent intent = new Intent();
        intent.putExtra("isStartChatActivity", true);
        intent.putExtra("id", id);
        intent.putExtra("userName", userName);
        intent.putExtra("logo", logo);
        intent.setClass(this, OhterUserInfoActivity.class);
        startActivity(intent);
    }
    
    private void startMySelfUserInfoActivity() { // 跳转到我的信息界面
        Intent intent = new Intent();
        intent.setClass(this, MyUserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 显示更多菜单
     */
    @SuppressWarnings("deprecation")
    private void showMoreLayout() {
        // Three cases. Panel and menu both visible: the panel is closed and the keyboard shown,
        // acting as a toggle. Panel visible with the menu hidden: the menu replaces the emoji
        // view. Panel hidden: the menu is prepared and the panel slides in 300 ms later, which
        // also leaves voice mode.
        if (moneFunction.getVisibility() == View.VISIBLE) { // 更多显示
            if (moreLayout.getVisibility() == View.VISIBLE) { // 是不是显示功能菜单
                moneFunction.setVisibility(View.GONE);
                addButt.setImageResource(R.drawable.chat_more_bg);
                openKey();
            } else {
                closeKey();
                hiddenExpressLayout();
                moreLayout.setAnimation(XAnimation.showAction());
                moreLayout.setVisibility(View.VISIBLE);
                addButt.setImageResource(R.drawable.chat_msg_bg);
            }
        } else {
            closeKey();
            hiddenExpressLayout();
            moreLayout.setAnimation(XAnimation.showAction());
            moreLayout.setVisibility(View.VISIBLE);
            relayhandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The delayed runnable may run after the activity is gone, hence the null
                    // check.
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

    /**
     * 语音
     */
    private void setSountBtn() {
        // Toggles between the press-to-talk button and the text field. Entering voice mode hides
        // the keyboard and every panel; leaving it brings the keyboard back.
        if (pressSoundBtn.getVisibility() == View.GONE) { // 切换声音设置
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

    private void hiddenMoreLayout() {
        if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setAnimation(XAnimation.hiddenAction());
            moreLayout.setVisibility(View.GONE);
        }
        // The plus icon is reset even when the menu was already hidden, so callers can use this to
        // restore it.
        addButt.setImageResource(R.drawable.chat_more_bg);
    }

    /**
     * 表情菜单
     */
    private void hiddenExpressLayout() {
        if (msgLister.chatExpressLister != null) {
            msgLister.chatExpressLister.hiddenExpressView();
        }
    }

    /**
     * 键盘
     */
    public void closeKey() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏文本输入软键盘
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void openKey() {
        mEditTextContent.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditTextContent, 0); // 弹出文本输入软键盘

    }

    /**
     * 语音
     */
    public void closeSay() {
        sendSoundBtn.setImageResource(R.drawable.chat_sound_bg);
        mEditTextContent.setVisibility(View.VISIBLE);
        pressSoundBtn.setVisibility(View.GONE);
    }

    /**
     * Reads the picked image only for its width and height. An HTML img tag naming pathFileName is
     * sent as ordinary chat text through createChatMsgEntity, then the file is uploaded. The
     * upload callback stores a PicSteadVO under pathFileName and sends a custom-face message.
     */
    private void sendPhoto() {
        String path = FilePathUtils.geImagePath(cacheManager.getUserInfo(getApplicationContext()).getLoginId());
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setFileName(path_img);
        Bitmap bitmap = BitmapFactory.decodeFile(path + path_img);
        String ms = "<img Width=\"" + bitmap.getWidth() + "\" Height=\"" + bitmap.getHeight() + "\" name=\"{" + pathFileName + "}\"  hspace=1 vspace=1 src=\"{$USER_IMAGE_PATH$}{"
                + pathFileName + "}.jpg," + pathFileName + "\">";
        entity.setText(ms);
        createChatMsgEntity(CimConsts.MessageType.MT_CHAT, entity);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("fileName", path + path_img);
        hashMap.put("id", String.valueOf(id));
        hashMap.put("sessionId", cacheManager.getUserInfo(getApplicationContext()).getSessionId());
        CimUploadFile.call(hashMap, "service/UserFileUpload", new IWSCimCallback() {

            @Override
            public void callback(CimWSReturn wsReturn) {
                String mess = null;
                if (wsReturn != null) {
                    PicSteadVO picSteadVO = new PicSteadVO();
                    picSteadVO.setFileImg(wsReturn.getMessage());
                    picSteadVO.setFileName(pathFileName);
                    picSteadVO.setFromUserId(cacheManager.getUserInfo(getApplicationContext()).getId());
                    picSteadVO.setReceiveUserId(id);
                    Map<String, PicSteadVO> userPicMap = cacheManager.getUserPicMap();
                    userPicMap.put(pathFileName, picSteadVO);
                    cacheManager.saveUserPicMap(userPicMap);
                    // With server message m and pathFileName 123, the payload becomes
                    // "m,{123}.jpg,{123}". A null upload result puts -1 in place of m, so the
                    // receiver still gets the names.
                    mess = wsReturn.getMessage() + "," + "{" + pathFileName + "}" + ".jpg" + "," + "{" + pathFileName + "}";
                } else {//失败
                    mess = "-1" + "," + "{" + pathFileName + "}" + ".jpg" + "," + "{" + pathFileName + "}";
                }
                UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
                SocketBuild.sendCustomFaceXml(CimSocket.getInstance().allocSendIndexId(), 30, id, userInfo.getName(), mess);
            }
        });
    }

    /**
     * Fills every outgoing entity the same way. State 0 is the sending state that updateChatView
     * or modifyData later turns into 1 or -1. The send sign allocated here is the key that
     * sendState responses are matched against.
     */
    private void createChatMsgEntity(int type, ChatMsgEntity entity) {
        entity.setDate(CimUtils.getDate());
        entity.setMsgType(false);
        entity.setName(userName);
        entity.setId(id);
        entity.setType(type);
        entity.setMessageState(0);// 发送中状态
        entity.setSoundTime(soundTime);
        entity.setSendSign(CimSocket.getInstance().allocSendIndexId());
        send(entity);
    }

    protected void sortList() {
        List<ChatMsgEntity> chatMsgEntities = mAdapter.getColl();
        Collections.sort(chatMsgEntities, new Comparator<ChatMsgEntity>() {

            @Override
            public int compare(ChatMsgEntity lhs, ChatMsgEntity rhs) {
                // Dates are compared as strings, not as parsed times.
                return (lhs.getDate().compareTo(rhs.getDate()));
            }
        });
    }

    private void send(ChatMsgEntity entity) {
        // The entity is listed and cached before the empty check, so an MT_CHAT entity with empty
        // text still shows and is stored. It only produces a toast and is not sent.
        addChatRecordToListView(entity);
        CachMsg.getInstance().addChatEntity(getApplicationContext(), cacheManager.getUserInfo(getApplicationContext()).getId(), id, entity);
        if (entity.getType() == CimConsts.MessageType.MT_CHAT && entity.getText().length() == 0) {
            StringUtils.toast(this, "消息内容不能为空");
        } else {
            if (isFirst && msgLister.updateChatRecordSortLister != null) {
                msgLister.updateChatRecordSortLister.updateMsg(id);
                isFirst = false;
            }
            if (entity.getType() == CimConsts.MessageType.MT_CHAT) {
                mEditTextContent.setText("");
                sendXml(entity);
            } else if (entity.getType() == CimConsts.MessageType.MT_SOUND_MSG) {
                // Voice entities take the fileName of the latest recording before upload.
                entity.setFileName(fileName);
                uploadSoundFile(NORMAL_SEND, entity);
            }
        }

    }

    private void sendXml(ChatMsgEntity entity) { // 发送xml
        UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
        if (entity.getType() == CimConsts.MessageType.MT_CHAT) {
            // The send sign goes with the message so the server's reply can be matched in
            // updateChatView.
            SocketBuild.sendChatMessage(entity.getSendSign(), 0, id, userInfo.getName(), entity.getText());
        } else if (entity.getType() == CimConsts.MessageType.MT_SOUND_MSG) {
            SocketBuild.sendVoiceMessage(entity.getSendSign(), id, userInfo.getName(), entity.getText());
        }
    }

    /**
     * 通过eventHandler把消息加入列表
     * 
     * @param entity
     */
    private void addChatRecordToListView(ChatMsgEntity entity) {
        // Posting through eventHandler lets callers on any thread add a message. The adapter is
        // only changed in handleMessage on the main looper.
        Message m = new Message();
        m.what = 0;
        m.obj = entity;
        eventHandler.sendMessage(m);
    }

    @Override
    public void onStart() {
        super.onStart();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        String sessionId = cacheManager.getUserInfo(getApplicationContext()).getSessionId();
        paramsMap.put("userId", id);
        paramsMap.put("sessionId", sessionId);
        paramsMap.put("json", true);
        paramsMap.put("notify", true);
        // Asks the server for the partner's status. On any non-null reply the callback waits one
        // second and then announces this user as online.
        WSCaller.call("getUserStatus", paramsMap, new IWSCimCallback() {

            @Override
            public void callback(CimWSReturn wsReturn) {
                if (wsReturn != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SocketBuild.sendMySetStatus(CimConsts.UserStatus.US_ONLINE);
                }

            }
        });
        // Registered on each start and cleared in onDestroy. Incoming messages for this chat are
        // added through it.
        msgLister.chatActivityLister = new SocketNoticeListers.ChatActivityLister() {

            @Override
            public void sendMsg(ChatMsgEntity chatMsgEntity) {
                addChatRecordToListView(chatMsgEntity);
            }
        };
    }

    /**
     * Drives press-to-talk. Down starts the recorder, timer and overlay. Move checks the drag
     * zones. Up or cancel stops everything and sends when allowed. Returning true consumes every
     * event, so the move and up events keep arriving.
     */
    private View.OnTouchListener buttonListener = new View.OnTouchListener() {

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
                    mListView.setSelection(mAdapter.getColl().size() - 1); // 首先更新中listview
                    startSoundRecording(); // 录音
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A press the system cancels ends the recording as a release does, unsent.
                    isSendSound = false;
                case MotionEvent.ACTION_UP:
                    stoptTime();
                    pressSoundBtn.setText(getResources().getString(R.string.press_talk));
                    pressSoundBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    speexRecorder.setRecording(false);
                    convertView.setVisibility(View.GONE);
                    if (isSendSound) {
                        // soundTime counts timer ticks, the first at press time. A release at 1.9
                        // s gives ticks at 0 and 1, so 2, which is rejected; a release at 2.1 s
                        // gives 3, which is sent.
                        if (soundTime > 2) { // 录音时间过短不发送
                            ChatMsgEntity entity = new ChatMsgEntity();
                            entity.setFileName(fileName);
                            entity.setSoundTime(soundTime);
                            createChatMsgEntity(CimConsts.MessageType.MT_SOUND_MSG, entity);
                        } else {
                            Toast.makeText(ChatActivity.this, R.string.not_Lessthan_two, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Stops the amplitude polling loop started in startSoundRecording.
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
     * Screen Y grows downward, so an upward drag makes press_Y - now_Y positive. Pressing at 500
     * and moving to 330 (170 > 160) enters the cancel zone and resets press_Y to 330. Moving back
     * down to 500 returns to the send zone.
     */
    private void moveDistance(int now_Y) {
        if (isFlag && (press_Y - now_Y) > distance_Y) {
            isFlag = false;
            isReach = true;
            press_Y = now_Y;
            isSendSound = false;
            changeSoundHink(R.string.finger_release, R.drawable.rcd_cancel_bg);
            changeRcdState(View.GONE, View.VISIBLE);
            pressSoundBtn.setText(getResources().getString(R.string.finger_release));
        }
        if (isReach && (now_Y - press_Y) > distance_Y) {
            isReach = false;
            isFlag = true;
            press_Y = now_Y;
            isSendSound = true;
            changeSoundHink(R.string.finger_up, 0);
            changeRcdState(View.VISIBLE, View.GONE);
            pressSoundBtn.setText(getResources().getString(R.string.release_finish));
        }
    }

    private void changeSoundHink(int strId, int resId) {
        soundHink.setText(getResources().getString(strId));
        soundHink.setBackgroundResource(resId);
    }

    private void changeRcdState(int sId, int cId) {
        rcdStart.setVisibility(sId);
        rcdCancel.setVisibility(cId);
    }

    protected void startSoundRecording() {
        pressSoundBtn.setText(getResources().getString(R.string.release_finish));
        pressSoundBtn.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
        // 0 and 8 are View.VISIBLE and View.GONE, so the start hint shows and the cancel hint
        // hides.
        changeRcdState(0, 8);
        convertView.setVisibility(View.VISIBLE);
        // Each recording gets a new file named by the current millisecond time under the sound
        // directory. That name is kept in fileName until the next press.
        fileName = FilePathUtils.getSoundPath() + "/" + System.currentTimeMillis() + ".spx";
        speexRecorder = new SpeexRecorder(fileName);
        Thread th = new Thread(speexRecorder);
        th.start();
        speexRecorder.setRecording(true);
        isStop = true;
        // Polls the recorder every 100 ms while isStop is true and posts the amplitude divided by
        // 1000 as a RECORDING message. An amplitude of 4500 becomes level 4.
        ThreadPoolUtils.submit(new Runnable() {

            @Override
            public void run() {
                while (isStop) {
                    int top = speexRecorder.getAmplitude();
                    Message m = new Message();
                    m.what = RECORDING;
                    m.arg1 = (top / 1000);
                    eventHandler.sendMessage(m);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any sound still playing is stopped when the screen leaves view.
        if (SocketNoticeListers.getInstance().stopSoundListerInner != null) {
            SocketNoticeListers.getInstance().stopSoundListerInner.stop();
        }
    }

    /**
     * Uploads the entity's file. On code 0 the text becomes "m,m,soundTime": for m "abc" and 5
     * seconds, "abc,abc,5". A normal send then goes straight to sendXml; a repeat first marks
     * state 1. Any other code or a null result marks -1 and posts the failure toast.
     */
    protected void uploadSoundFile(final int type, final ChatMsgEntity entity) { // 上传录音文件
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("fileName", entity.getFileName());
        hashMap.put("id", String.valueOf(id));
        hashMap.put("sessionId", cacheManager.getUserInfo(getApplicationContext()).getSessionId());
        CimUploadFile.call(hashMap, "service/UserFileUpload", new IWSCimCallback() {

            @Override
            public void callback(CimWSReturn wsReturn) {
                if (wsReturn != null) {
                    String mess = wsReturn.getMessage();
                    int code = wsReturn.getCode();
                    if (code == 0) { // 上传成功
                        String contString = mess + "," + mess + "," + entity.getSoundTime();
                        entity.setText(contString);
                        if (type == NORMAL_SEND) {
                            sendXml(entity);
                        } else {
                            sendSates(entity);
                        }
                    } else { // 上传不成功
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

    private void sendSates(ChatMsgEntity entity) { // 更新状态并发送
        modifyData(entity, 1); // 更新成功状态
        sendXml(entity); // 发送xml
    }

    /**
     * The entity changes at once for the adapter. Handler case 3 then saves the state through
     * MessageHelper, using the entity's date string with the chat id to find the stored row.
     */
    protected void modifyData(ChatMsgEntity entity, int state) {
        entity.setMessageState(state);
        Message m = new Message();
        m.obj = entity.getDate();
        m.arg1 = state;
        m.what = 3;
        eventHandler.sendMessage(m);
    }

    private void startTime() {
        soundTime = 0;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                soundTime++;
            }

        };
        // The first run happens at once, then once a second, which is why a release at time t
        // gives floor(t) + 1.
        timer.schedule(task, new Date(), 1000);
    }

    private void stoptTime() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * What codes: 0 add, 1 volume, 2 voice failure, 3 state, 4 refresh, 5 and 6 profiles, 10
     * photo, GET_USERINfO name and face.
     */
    private Handler eventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // 添加聊天信息
                    ChatMsgEntity chatMsgEntity = (ChatMsgEntity) msg.obj;
                    mAdapter.add(chatMsgEntity);
                    // Stacking from the bottom starts once five or more messages are listed, so
                    // short chats stay at the top.
                    if (mAdapter.getColl().size() >= 5) {
                        mListView.setStackFromBottom(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                    break;
                }
                case RECORDING: // 录音音量
                    updateDisplay(msg.arg1);
                    break;
                case 2:
                    Toast.makeText(ChatActivity.this, "发送语言消息失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3: // 更新发送状态
                    MessageHelper helper = MessageHelper.getMsgHelper();
                    // msg.obj is the date string that modifyData puts in, and arg1 is the new
                    // state.
                    helper.updateMsgState(msg.arg1, ChatActivity.this.getApplicationContext(), (String) msg.obj, id);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 4:// 更新聊天信息
                    mAdapter.notifyDataSetChanged();
                    break;
                case 5:// 启动聊天用户信息界面
                    startUserInfoActivity();
                    break;
                case 6:// 启动我的信息界面
                    startMySelfUserInfoActivity();
                    break;
                case 10: // 发送图片
                    sendPhoto();
                    break;
                case GET_USERINfO: { // 刷新头像及昵称
                    long faceIndex = cacheManager.getFriendFaceIndex(getApplicationContext(), id);
                    if (faceIndex != 0) {
                        mAdapter.getFriendHeaderImg(faceIndex);
                    }
                    String tempUserName = cacheManager.getFriendNickName(getApplicationContext(), id);
                    if (!StringUtils.isEmpty(tempUserName)) {
                        userName = tempUserName;
                        backButton.setText(userName);
                    }
                    break;
                }
            }

        }
    };

    /**
     * Maps each pair of levels to one image: 0–1 gives amp1, up to 10–11 giving amp6. Any other
     * value, such as 12 or more, gives amp7.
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
     * Reads one page of the conversation between the own user and id, starting at from. Each row
     * is put at index 0, so the list comes out in the reverse of the cursor order. The columns in
     * order are group id, direction flag, date, text, type, sound time, file name and state. A
     * non-zero direction flag also sets the entity id to this chat's id.
     */
    private List<ChatMsgEntity> getChatRecord() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        Cursor cursor = dbHelper.queryByID(cacheManager.getUserInfo(getApplicationContext()).getId(), id, from, count);
        List<ChatMsgEntity> chatMsgEntities = new ArrayList<ChatMsgEntity>();
        while (cursor.moveToNext()) {
            ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
            chatMsgEntity.setGroupId(cursor.getLong(0));
            if (cursor.getInt(1) == 0) {
                chatMsgEntity.setMsgType(false);
            } else {
                chatMsgEntity.setMsgType(true);
                chatMsgEntity.setId(id);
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
            mListView.setStackFromBottom(true);
        }
        cursor.close();
        return chatMsgEntities;
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty input shows the send button in place of the voice button, and clearing
            // it swaps them back.
            if (s.length() > 0) {
                sendSoundBtn.setVisibility(View.INVISIBLE);
                mBtnSend.setVisibility(View.VISIBLE);
            } else {
                mBtnSend.setVisibility(View.INVISIBLE);
                sendSoundBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the bottom panel is open, the first back press only hides the panel. super is not
        // called, so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (moneFunction != null && moneFunction.getVisibility() == View.VISIBLE) {
                moneFunction.setVisibility(View.GONE);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay added in buildConvertView must be removed here, or the WindowManager keeps a
        // view of a destroyed activity.
        windowManager.removeView(convertView);
        // init() returns before msgLister is set when the chat is with the user himself.
        if (msgLister != null) {
            msgLister.chatActivityLister = null;
        }
        // Drops queued list updates, state changes and volume updates so none runs after destroy.
        eventHandler.removeCallbacksAndMessages(null); // 清除所有信息
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Grid position 0 opens the camera and 1 the gallery. Both first set pathFileName and
        // path_img so the result is written to that path, and sendPhoto reads the same fields
        // later.
        switch (position) {
            case 0://拍照
                pathFileName = System.currentTimeMillis() + "";
                path_img = pathFileName + ".jpg";
                String path = FilePathUtils.geImagePath(cacheManager.getUserInfo(getApplicationContext()).getLoginId());
                setImageFilePath(path + path_img);
                startCamera();
                break;

            case 1://相册
                pathFileName = System.currentTimeMillis() + "";
                path_img = pathFileName + ".jpg";
                String path_photo = FilePathUtils.geImagePath(cacheManager.getUserInfo(getApplicationContext()).getLoginId());
                setImageFilePath(path_photo + path_img);
                startContent();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onFocusChange(View arg0, boolean hasFocus) {
        if (hasFocus) {
            hiddenMoreLayout();
            hiddenExpressLayout();
            moneFunction.setVisibility(View.GONE);
            if (mListView != null && mAdapter != null && mAdapter.getColl() != null) {
                mListView.setSelection(mAdapter.getColl().size() - 1);
            }
        }

    }
    
    @Override
	public void uploadImageFile(String filePath) {
    	 // sendPhoto builds the path again from path_img and does not read msg.obj.
    	 Message m = new Message();
    	 m.obj = filePath;
         m.what = 10;
         eventHandler.sendMessage(m);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The base class gets this activity as its context before its own result handling runs.
    	super.setContext(this);
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
