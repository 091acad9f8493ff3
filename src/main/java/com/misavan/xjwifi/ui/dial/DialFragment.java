/*
 * Shows the phone's call log as a scrolling list, with a dial pad that filters the list and places
 * calls. Call-log rows are read 50 at a time on a thread pool. Each row is posted as a message to
 * the handler, which adds it to both the adapter and allPhoneList unless that number is already
 * present. Typing edits dial_edit, and its text watcher rebuilds the adapter from allPhoneList.
 * While a number is being typed, isScrollLoad stops scrolling from loading more pages. A
 * dial_telephone broadcast clears everything and reloads from row 0, while onResume and onPause
 * build and release the tone generator under mToneGeneratorLock.
 */
package com.misavan.xjwifi.ui.dial;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.StringUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.sipdroid.sipua.ui.Receiver;

/**
 * @Description:   电话主界面，展示通话历史和拨号键盘界面
 */
public class DialFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnLongClickListener{
	
	private RelativeLayout dail_linear;
	private TextView dail_click;
	private ListView mListView;
	private LinearLayout number_linear;
	private DialAdapter adapter;
	private EditText dial_edit;
	/**
	 * True while the pad holds digits, so onScrollStateChanged loads no further pages over a
	 * filtered list; clearText, refreshListData and delText reset it once the field is empty.
	 */
	private boolean isScrollLoad;
	/**
	 * Null until initTone succeeds, again after onPause releases it, or if construction threw;
	 * playTone checks for that.
	 */
	private ToneGenerator mToneGenerator;
    private static final int TONE_LENGTH_MS = 150;
    private boolean mDTMFToneEnabled;
    /**
     * Every read or write of mToneGenerator (playTone, initTone, onPause) happens inside a block
     * on this lock.
     */
    private Object mToneGeneratorLock = new Object();
    private  String TAG = "result";
	/**
	 * Created in initData before the first load is submitted, because the pool thread formats each
	 * row's date with it.
	 */
	private SimpleDateFormat sdf = null;
    
	
	/**
	 * Page counter for scroll loading, read when the scroll query is submitted. Page n starts at
	 * row n*50, so count 2 asks for rows 100 to 149.
	 */
	private volatile int count = 0;
	
	/**
	 * Holds one bean per distinct number, in load order; queryDialByNumber refills the adapter
	 * from it, and dialPhone takes its first entry.
	 */
	private ArrayList<DialBean> allPhoneList = new ArrayList<DialBean>(50);
	
	/**
	 * A Handler built with no looper argument binds to the thread that creates the fragment, so
	 * updataAdapter runs there rather than on the pool thread that sends the message.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Each message with what 0 carries one call-log row; other codes are ignored.
			switch (msg.what) {
			case 0:
				DialBean dialBean = (DialBean) msg.obj;
				updataAdapter(dialBean);
				break;
			}
		}
		
	};
	
	/**
	 * Fires on every text change, including the setText calls in dialPhone and clearText; clearing
	 * to an empty string makes every number match, so the full list returns.
	 */
	TextWatcher watcher=new TextWatcher(){  

	    @Override  
	    public void afterTextChanged(Editable arg0) {  
	    }  
	    @Override  
	    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,  
	            int arg3) {  
	    }  
	    @Override  
	    public void onTextChanged(CharSequence arg0, int arg1, int arg2,  
	            int arg3) {  
	    	queryDialByNumber(arg0.toString());
	    	
	    }  
	}; 
	
	private String ACTION_NAME="dial_telephone";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();   
            // Any broadcast with this action discards the loaded rows and reloads from the top.
            if(action.equals(ACTION_NAME)){   
            	refreshListData();
            }   
		}
		
	};
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.taba_layout, null);
        // The adapter is created in findView before numberFindView attaches the watcher and before
        // initData starts loading, since both the watcher and the handler write to it.
        findView(view);
        numberFindView(view);
        initData();
        return view;
    }

    private void findView(View view) {
        mListView = (ListView) view.findViewById(R.id.dial_listview);
        mListView.setOnItemClickListener(this);//子item点击事件
        mListView.setOnScrollListener(this);//scrollview滑动事件，用来加载更多

		dail_linear = (RelativeLayout) view.findViewById(R.id.dail_linear);
		dail_linear.setOnClickListener(this);
		dail_click = (TextView) view.findViewById(R.id.dail_click);
		dail_click.setOnClickListener(this);//点击展开拨号键盘
		number_linear = (LinearLayout) view.findViewById(R.id.number_linear);
		number_linear.setOnClickListener(this);
		
		adapter = new DialAdapter(getActivity());
		mListView.setAdapter(adapter);
    }

	/**
	 * 初始化控件信息.
	 */
	private void numberFindView(View view){

		dial_edit = (EditText) view.findViewById(R.id.dial_show_number);

        hodeSoftKeyboard(dial_edit);

        ImageView number_1 = (ImageView) view.findViewById(R.id.number_1);
		ImageView number_2 = (ImageView) view.findViewById(R.id.number_2);
		ImageView number_3 = (ImageView) view.findViewById(R.id.number_3);
		ImageView number_4 = (ImageView) view.findViewById(R.id.number_4);
		ImageView number_5 = (ImageView) view.findViewById(R.id.number_5);
		ImageView number_6 = (ImageView) view.findViewById(R.id.number_6);
		ImageView number_7 = (ImageView) view.findViewById(R.id.number_7);
		ImageView number_8 = (ImageView) view.findViewById(R.id.number_8);
		ImageView number_9 = (ImageView) view.findViewById(R.id.number_9);
		ImageView number_x = (ImageView) view.findViewById(R.id.number_x);
		ImageView number_0 = (ImageView) view.findViewById(R.id.number_0);
		ImageView number_j = (ImageView) view.findViewById(R.id.number_j);
		ImageView dial_del = (ImageView) view.findViewById(R.id.dial_del);
		

		ImageView open_dail_click = (ImageView) view.findViewById(R.id.open_dail_click);
		ImageView close_number = (ImageView) view.findViewById(R.id.close_number);
		
		number_1.setOnClickListener(this);
		number_2.setOnClickListener(this);
		number_3.setOnClickListener(this);
		number_4.setOnClickListener(this);
		number_5.setOnClickListener(this);
		number_6.setOnClickListener(this);
		number_7.setOnClickListener(this);
		number_8.setOnClickListener(this);
		number_9.setOnClickListener(this);
		number_x.setOnClickListener(this);
		number_0.setOnClickListener(this);
		number_j.setOnClickListener(this);
		

		open_dail_click.setOnClickListener(this);
		close_number.setOnClickListener(this);
		dial_del.setOnClickListener(this);
		// A short press deletes one character; a long press clears the whole number.
		dial_del.setOnLongClickListener(this);
		
		dial_edit.addTextChangedListener(watcher);
		
	}
    /**
     * 初始化需要的数据
     */
    private void initData() {
		registerBoradcastReceiver();
		// Pattern gives month, day, hour and minute.
		sdf = new SimpleDateFormat("MM月dd日  HH:mm");
		ThreadPoolUtils.submit(new Runnable() {
			
			@Override
			public void run() {
				// First page: rows 0 to 49.
				getQueryData(0, 50);
			}
		});
		
	}
    
	/**
	 * Calls notifyDataSetChanged once per row message, so a page of 50 rows refreshes the list up
	 * to 50 times.
	 */
	private void updataAdapter(DialBean dialBean){
		addPhoneNumberNode(dialBean);
		adapter.notifyDataSetChanged();
	}
	
	
    /**
     * 获取数据，通过handler更新ui
     */
    private void getQueryData(int cutoff,int count) {

		Cursor cursor = getCursor(cutoff,count);		
		DialBean b;		
		// getCursor returns null when the fragment has no activity; nothing is loaded then.
		if (cursor == null) {
			return;
		}
		// Rows are posted one by one in cursor order, which DEFAULT_SORT_ORDER makes newest first,
		// so each number keeps the data of its latest loaded call.
		while (cursor.moveToNext()) {
			Date date = new Date(cursor	.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
			String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
			String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			
			b = new DialBean();
			b.setId(id);
			b.setNumber(number);
			b.setName(cachedName);
			b.setType(type);
			b.setDate(sdf.format(date));
			Message msg = new Message();
			msg.obj = b;
			msg.what = 0;
			handler.sendMessage(msg);
		}
		// The beans already hold copies of the values, so the cursor can be closed before the
		// handler has processed them.
		cursor.close();		
    	
    }
    /**
     * 向数据集合中添加数据
     * @param dialBean
     */
    private void addPhoneNumberNode(DialBean dialBean) {
    	boolean isFinde = false;
    	// Linear scan comparing numbers across all pages loaded so far; a number that appears
    	// three times in the log is listed only once.
    	for(DialBean dialBeanTemp : allPhoneList){
    		if(dialBeanTemp.getNumber().equals(dialBean.getNumber())){
    			isFinde = true;
    			break;
    		}
    	}
    	if(!isFinde){
    		adapter.addListData(dialBean);
    		allPhoneList.add(dialBean);
    	}
	}
    /**
     * 通过设定的位置获取指定条数的通话记录
     * @param start 起始位置
     * @param count 返回个数
     * @return
     */
    private Cursor getCursor(int start,int count) {
		
		// getQueryData looks up each of these columns by name.
		String[] projection = new String[] {
				CallLog.Calls.DATE, 
				CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE, 
				CallLog.Calls.CACHED_NAME,
				"_id"
				};
		
		Context context = getActivity();
		if (context == null) {
			return null;
		}
		// The limit clause is appended to the sort order to page the query; for start 100 and
		// count 50 the tail is " limit 100,50", giving rows 100 to 149.
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER+" limit "+start+","+count);
		return cursor;
	}
	
    
    /**
     * 根据拨号键盘上的数字搜索和查询通话记录相匹配的通话记录
     * @param text
     */
    public void queryDialByNumber(String text) {
		adapter.clearListData();
		for(DialBean b : allPhoneList){
			// Substring rather than prefix match: typing "38" keeps both "13800..." and "...238".
			if(b.getNumber().contains(text)){
				adapter.addListData(b);
			}
		}
		adapter.notifyDataSetChanged();
	}
    
    /**
     * 拨打电话
     */
    private void dialPhone(){
		dial_edit.setVisibility(View.VISIBLE);
		String phoneNumber = dial_edit.getText().toString();
		// An empty field does not place a call: the first loaded number is filled in, and a second
		// press dials it.
		if(TextUtils.isEmpty(phoneNumber)){
			if(null != allPhoneList && allPhoneList.size() > 0){
				//直接将第一个号码设置到拨号显示界面上
				dial_edit.setText(allPhoneList.get(0).getNumber());
			}
		}else{
			startDialPhone(phoneNumber);
			// Clearing after the call hides the field, and through the watcher it restores the
			// unfiltered list.
			clearText();
    		
    	}
		
		
	}
    
    private void startDialPhone(final String phoneNumber){
    	//检查网络
    	NetworkInfo networkInfo=CimUtils.getNetWorkInfo(getActivity().getApplicationContext());
		// Calls are placed only on Wi-Fi; a false return from call shows a toast. Mobile data is
		// refused, and no network or another type shows a different toast.
		if(networkInfo!=null && networkInfo.getType()== ConnectivityManager.TYPE_WIFI){
			if(!Receiver.engine(getActivity()).call(phoneNumber, true)){
				StringUtils.toast(getActivity(), "账号认证失败");
			}
		}else if(networkInfo!=null&&networkInfo.getType()== ConnectivityManager.TYPE_MOBILE){
			StringUtils.toast(getActivity(), "对不起，3G网络不允许使用网络电话 请在wifi下使用");
		}else {
			StringUtils.toast(getActivity(), "网络异常，请查看wifi是否开启");
		}
    }
    
    /**
     * 刷新listview
     */
    private void refreshListData(){
    	// Both lists are emptied and count is reset, so the next idle scroll asks for page 1 (rows
    	// 50 to 99) again.
    	allPhoneList.clear();
    	adapter.clearListData();
    	isScrollLoad = false;
    	count = 0;
    	ThreadPoolUtils.submit(new Runnable() {
			
			@Override
			public void run() {
				getQueryData(0, 50);
			}
		});
    	
    }
	/**
	 * 获取拨号键盘上点击的数字及其逻辑部分
	 * @param Str
	 */
	private void showWriteEditText(String Str){
		dial_edit.setVisibility(View.VISIBLE);
		// The digit is inserted at the cursor position, not appended at the end.
		doEditText(dial_edit, Str,true);
		
		isScrollLoad = true;
		// 播放在拨号时的音调
		int ton = 0;
		// ToneGenerator's DTMF constants for 0 to 9 have the values 0 to 9, so a digit maps
		// straight to its tone, while * and # both play the tone for 0.
		if("*".equals(Str)||"#".equals(Str)){
			ton = 0;
		}else{
			ton = Integer.parseInt(Str);
		}
		playTone(ton);
		
	}
	/**
	 * 清除拨号键盘上输入的号码,每次只删除一个数字
	 */
	private void delText(){
		String phoneNumber = dial_edit.getText().toString();
		if(!TextUtils.isEmpty(phoneNumber)){
			
			// Removes the character before the cursor; with "123" and the cursor at the end this
			// leaves "12", and the field stays visible.
			doEditText(dial_edit, "", false);
			int len = dial_edit.getText().length();
			if(len>0){
				isScrollLoad = true;
			}
			else if(len == 0){
				isScrollLoad = false;
				// The field is hidden once the last character is gone.
				dial_edit.setVisibility(View.GONE);
			}
		}else{
			isScrollLoad = false;
			dial_edit.setVisibility(View.GONE);
		}
	}
	/**
	 * 清除所有的数字
	 */
	private void clearText(){
		dial_edit.setVisibility(View.GONE);
		isScrollLoad = false;
		// This setText also fires the watcher, which refills the adapter with every loaded number.
		dial_edit.setText("");
	}
	/**
	 * 手机的震动
	 */
	private void Vibrator(){
		Vibrator ve =(Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 500 ms as feedback for the long press that clears the number.
		ve.vibrate(500);
	}
	
	/**
     * Plays the specified tone for TONE_LENGTH_MS milliseconds.
     * 
     * The tone is played locally, using the audio stream for phone calls.
     * Tones are played only if the "Audible touch tones" user preference
     * is checked, and are NOT played if the device is in silent mode.
     *
     * @param tone the tone to play
     */
    private void playTone(int tone) {
        if (!mDTMFToneEnabled) {
            return;
        }

        // Also do nothing if the phone is in silent mode.
        // The ringer mode is re-checked for every playTone() call.
        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Only the normal ringer mode lets the tone play.
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
            || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
    }
    
    /**
     * Initializes the local tone generator, if it's not already set up.  This is kind of
     * bookkeeping for the mToneGenerator object (which is used by the playTone() method above.)
     */
    private void initTone() {
        // Read the "DTMF tone" enabled/disabled preference.
        ContentResolver contentResolver = getActivity().getContentResolver();
        // A missing setting defaults to 1, which counts as enabled.
        mDTMFToneEnabled = Settings.System.getInt(contentResolver,
            Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    // Volume 80 on ToneGenerator's 0 to 100 scale. If construction throws, the
                    // generator stays null and playTone logs and returns.
                    mToneGenerator = new ToneGenerator(
                            AudioManager.STREAM_MUSIC,
                            80);
                    // The volume keys control the music stream the tones are played on.
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } catch (RuntimeException e) {
                    mToneGenerator = null;
                }
            }
        }
    }

	@Override
	public void onClick(View v) {
		
		// Each key id maps to one character; the other ids open or close the pad, dial, or delete.
		switch (v.getId()) {
		case R.id.number_1:
			showWriteEditText("1");
			break;
		case R.id.number_2:
			showWriteEditText("2");
			
			break;
		case R.id.number_3:
			showWriteEditText("3");
			break;
		case R.id.number_4:
			showWriteEditText("4");
			break;
		case R.id.number_5:
			showWriteEditText("5");
			break;
		case R.id.number_6:
			showWriteEditText("6");
			break;
		case R.id.number_7:
			showWriteEditText("7");
			break;
		case R.id.number_8:
			showWriteEditText("8");
			break;
		case R.id.number_9:
			showWriteEditText("9");
			break;
		case R.id.number_x:
			showWriteEditText("*");
			break;
		case R.id.number_0:
			showWriteEditText("0");
			break;
		case R.id.number_j:
			showWriteEditText("#");
			break;
		case R.id.close_number:
			showDialNumber(false);
			break;
		case R.id.open_dail_click:
			dialPhone();
			break;
		case R.id.dial_del:
			delText();
			break;
		case R.id.dail_click:
			showDialNumber(true);
			break;
		default:
			break;
		}
	}
	
	private void showDialNumber(boolean flag){
		if(flag){
			number_linear.setVisibility(View.VISIBLE);
		}else{
			number_linear.setVisibility(View.GONE);
		}
	}
	/**
	 * 中专，供activity使用，当点击listview以外的位置是用于隐藏拨号键盘
	 */
	public void hideKeyboard(){
		// Acts only while the pad is shown, then also clears the typed number; the null check
		// covers calls that arrive before onCreateView has run.
		if(number_linear != null && number_linear.getVisibility() == View.VISIBLE){
			number_linear.setVisibility(View.GONE);
			clearText();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A pager can call this before the view exists, which is why hideKeyboard checks for null.
		if(!isVisibleToUser){
			hideKeyboard();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Tapping an entry closes the pad and dials that entry's number directly, ignoring
		// anything typed.
		if(number_linear.getVisibility() == View.VISIBLE){
			showDialNumber(false);
		}
		// The adapter is filled only with DialBean objects here, which the cast relies on.
		DialBean dialBean = (DialBean) arg0.getItemAtPosition(position);
		//进入到通话界面
		startDialPhone(dialBean.getNumber());
		clearText();
		
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		//停止滚动且未在输入号码时，加载更多
		if(arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isScrollLoad){
			// Every idle stop moves to the next page, wherever the list is positioned; after two
			// stops count is 2 and rows 100 to 149 are requested.
			count++;
			final int start = count*50;
			ThreadPoolUtils.submit(new Runnable() {
				
				@Override
				public void run() {
					// The start row is taken when the task is submitted, not when it runs.
					getQueryData(start, 50);
					
				}
			});
			
		}	
		// Starting a finger drag hides an open pad.
		if(arg1 == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& number_linear.getVisibility() == View.VISIBLE){
			//滚动的时候，隐藏拨号键盘
			showDialNumber(false);
		}
		
	}

	@Override
	public boolean onLongClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.dial_del:
			Vibrator();
			clearText();
			break;
		default:
			break;
		}
		// Returning false leaves the long press unconsumed, so releasing the key also delivers a
		// click to delText, which finds the field empty and keeps it hidden.
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The tone generator is rebuilt here because onPause releases it; while paused, playTone
		// makes no sound.
		registerBoradcastReceiver();
		initTone();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The generator is released and nulled under the lock, so a concurrent playTone sees null
		// instead of a released object.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}
	/** 
     * 注册广播 
     */  
    public void registerBoradcastReceiver(){
    	IntentFilter myIntentFilter = new IntentFilter();
		// The receiver reacts only to this one action.
		myIntentFilter.addAction(ACTION_NAME);
		//注册广播        
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		//注销广播
		if(null != mBroadcastReceiver){
			// Unregisters from the same activity that registerBoradcastReceiver used.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}
    
    /**
     * Plain holder for one call-log row, filled by getQueryData; duration and count are never set
     * in this class.
     */
    public static class DialBean{
		
		/**
		 * The row's _id column.
		 */
		private int id;
		private String name;
		private String number;
		/**
		 * The CallLog.Calls.TYPE value of the row.
		 */
		private int type;
		/**
		 * Already formatted with sdf, not a timestamp.
		 */
		private String date;
		private int count;
		private String duration;//通话时长
		
		public String getDuration() {
			return duration;
		}
		public void setDuration(String duration) {
			this.duration = duration;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		
	}

    
    /**
     * 拨号窗口软键盘隐藏，不弹出系统键盘，只弹出光标
     * @param editText
     */
    private void hodeSoftKeyboard(EditText editText) {
        // The window is set to keep the system keyboard hidden. On API 10 and below the field
        // takes no input type; on later versions both method names are looked up by reflection.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // Each name is tried in its own block, so whichever exists on the running platform
            // takes effect, and a failed lookup of the other is only printed.
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拨号文本框的输入
     * @param editText
     * @param keyName
     * @param isUp
     */
    private void doEditText(EditText editText, String keyName, boolean isUp){
        // Works at the selection start: with "135" and the cursor after "3" (index 2), inserting
        // "9" gives "1395", and deleting gives "15".
        int index = editText.getSelectionStart();
        Editable editable = editText.getText();
        if(isUp){
            editable.insert(index, keyName);
        }else{
            // With the cursor at position 0, a delete does nothing.
            if(index>0){
                editable.delete(index-1,index);
            }
        }
    }
}
