/*
 * Long-running Android service that keeps the chat socket session open and reacts to what arrives
 * on it. onCreate starts a shake detector, registers network and screen receivers, and schedules a
 * one-minute network check. It also submits startEpserver to a pool, which opens CimSocket with
 * the cached session ID and registers this service as listener, so replies come back through
 * dealMessage. A successful login reply starts a 30-second status heartbeat, while other login
 * codes log in again, reconnect or force a logout. Chat messages are deduplicated by ID and stored
 * through ChatBill. onDestroy tears everything down, using the same lock that guards heartbeat
 * creation.
 */
package com.misavan.jiebuy.ui.servers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.ChatBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.receiver.NetworkConnectChangedReceiver;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.data.net.socket.CimSocket;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.data.net.socket.SocketBuild;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.data.net.socket.message.CimAbstractMessage;
import com.misavan.jiebuy.data.net.socket.message.CimChatMessage;
import com.misavan.jiebuy.data.net.socket.message.CimLoginMessage;
import com.misavan.jiebuy.data.net.socket.message.CimMessageListener;
import com.misavan.jiebuy.data.net.socket.message.CimQueryStatusMessage;
import com.misavan.jiebuy.data.net.socket.message.CimRecvSendStatusMessage;
import com.misavan.jiebuy.data.net.socket.message.CimSysMessage;
import com.misavan.jiebuy.data.net.socket.message.UserStatus;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.uitl.CimLog;
import com.misavan.jiebuy.uitl.JBuyUtils;
import com.misavan.jiebuy.uitl.ShakeUtils;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.auth.NetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CimSocketServer extends Service implements CimMessageListener {
	private CacheManager cacheManager;
	private UserBill userBll;
	/**
	 * Heartbeat timer; it is created only by startSendStatusPackageTimer and cancelled and nulled
	 * by epserverDestroy, both under the lock on this.
	 */
	private Timer sendStatusPackageTimer = null;
	/**
	 * Set under the lock on this in onDestroy, so a login reply arriving afterwards cannot start a
	 * new heartbeat timer.
	 */
	private boolean destroyed = false;
	/** 网络监控接收机 */
	private NetworkConnectChangedReceiver receiver;
	/**
	 * Counts forced-logoff replies (code 9) since the last successful login, so the logout screen
	 * is opened at most once until a login succeeds again.
	 */
	private int forcedlogoffTop = 0;
	private ChatBill chatBill;
	/** 网络计时器 */
	private Timer checkNetWorkTime = null;
	private NetManager netManager;
	/** 消息缓存队列 */
	private List<Long> messageList = new ArrayList<Long>();
	/** 摇一摇 */
	private ShakeUtils shakeUtils;
	/**
	 * Time of the last handled shake, used by doShake to ignore shakes closer together than 4
	 * seconds.
	 */
	private long shakeStartTime = 0;
	private TeleListener teleListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Lazily creates the cache manager, so callers that run before onCreate has set the field
	 * still get an instance.
	 */
	public CacheManager getCacheManager() {
		if (cacheManager == null)
			cacheManager = new CacheManager(this.getApplicationContext());
		return cacheManager;
	}

	public ChatBill getChatBill() {
		if (chatBill == null)
			chatBill = new ChatBill();
		return chatBill;
	}

	public UserBill getUserBill() {
		if (userBll == null)
			userBll = new UserBill();
		return userBll;
	}

	public void doShake() {
		// Debounce: with a shake handled at t=0, a shake at 3000 ms is ignored and one at 4500 ms
		// is handled; the time is stamped before the activity checks, so even an ignored early
		// return restarts the 4-second window.
		if(System.currentTimeMillis() - shakeStartTime > 4000) {
			shakeStartTime = System.currentTimeMillis();
			String className = JBuyUtils.getRunningTasksClassName(getApplicationContext());
			// Does nothing while the waves screen is already in front.
			if(className.equals("com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity")) {
				return;
			}
			// When the shake screen is in front, it is told through a broadcast; otherwise the
			// phone vibrates and the waves screen is launched in a new task, which a start from a
			// service context requires.
			if(className.equals("com.misavan.jiebuy.ui.activitys.card.ShakeActivity")){
				Intent intent = new Intent();
				intent.setAction("SHAKE_ACTION");
				sendBroadcast(intent);
			}else {
				JBuyUtils.vibrator(this, true);
				Intent intent = new Intent(getApplicationContext(), WavesMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}
		}
	}
	
	@Override
	public void onCreate() {
		shakeUtils = new ShakeUtils(getApplicationContext());
		shakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
			@Override
			public void onShake() {
				doShake();
			}
		});
		// Shake detection starts active and is later paused or resumed by the screen receiver and
		// the call-state listener.
		shakeUtils.onResume();
		
		cacheManager = new CacheManager(this.getApplicationContext());
		userBll = new UserBill();
		netManager = new NetManager();

		/** 注册广播 */
		registerReceiver();
		/** 每一分钟验证网络 */
		startCheckNetWorkTime();

		/** 电话服务 */
		TelephonyManager serviceManager = (TelephonyManager) this
				.getSystemService( Service.TELEPHONY_SERVICE); 
		// The phone listener is kept in a field so onDestroy can detach it with LISTEN_NONE.
		if (serviceManager != null) {
			teleListener = new TeleListener();
			serviceManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// The socket start is handed to the thread pool instead of being run inside onCreate.
		ThreadPoolUtils.submit(new Runnable() {
			@Override
			public void run() {
				startEpserver();
			}
		});
		super.onCreate();
	}

	private void startCheckNetWorkTime() {
		if (checkNetWorkTime == null) {
			checkNetWorkTime = new Timer();
			// First network check after 60 seconds, then one every 60 seconds.
			checkNetWorkTime.schedule(new TreeTaskCheckNetWorkTime(), 1000 * 60,
					1000 * 60);
		}
	}

	private void stopCheckNetWorkTime() {
		if (checkNetWorkTime != null)
			checkNetWorkTime.cancel();
	}

	/** 注册所要的广播 */
	public void registerReceiver() {
		receiver = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		// The same NetworkConnectChangedReceiver is registered with two filters; the single
		// unregisterReceiver(receiver) call in unregisterReceiver() removes both registrations.
		registerReceiver(receiver, filter);

		IntentFilter BOOT_COMPLETEDfilter = new IntentFilter();
		BOOT_COMPLETEDfilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		registerReceiver(receiver, BOOT_COMPLETEDfilter);

		IntentFilter lockScreenReceiverfilter = new IntentFilter();
		lockScreenReceiverfilter.addAction(Intent.ACTION_SCREEN_ON);
		lockScreenReceiverfilter.addAction(Intent.ACTION_SCREEN_OFF);
		lockScreenReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(broadcastReceiver, lockScreenReceiverfilter);
	}

	/** 取消注册的广播 */
	public void unregisterReceiver() {
		unregisterReceiver(receiver);
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			// Setting the flag first stops a login reply that is still being handled from starting
			// a heartbeat after teardown begins.
			destroyed = true;
		}
		if(shakeUtils != null) shakeUtils.onPause();
		if (teleListener != null) {
			TelephonyManager serviceManager = (TelephonyManager) this
					.getSystemService(Service.TELEPHONY_SERVICE);
			if (serviceManager != null) {
				serviceManager.listen(teleListener, PhoneStateListener.LISTEN_NONE);
			}
		}
		// Teardown order: heartbeat and socket first, then receivers, then the network check
		// timer.
		epserverDestroy();
		unregisterReceiver();
		stopCheckNetWorkTime();
		super.onDestroy();
	}

	/**
	 * 关闭所有epserver
	 */
	private void epserverDestroy() {
		synchronized (this) {
			if (sendStatusPackageTimer != null) {
				// Nulling the timer after cancelling lets startSendStatusPackageTimer create a
				// fresh one later, unless destroyed is set.
				sendStatusPackageTimer.cancel();
				sendStatusPackageTimer = null;
			}
		}
		stopEpserver();
	}

	@Override
	public void dealMessage(CimAbstractMessage cam) {

		// Routes each reply by its concrete message type; any other type is ignored.
		if (cam instanceof CimLoginMessage) {
			handleLoginMessage(cam);
		} else if (cam instanceof CimChatMessage) {
			handleChatMessage(cam);
		} else if (cam instanceof CimQueryStatusMessage) {
			handleStatusMessage(cam);
		} else if (cam instanceof CimRecvSendStatusMessage) {
			handleRecvSendStatusMessage(cam);
		}
	}

	private void handleRecvSendStatusMessage(CimAbstractMessage cam) {

		CimRecvSendStatusMessage recvSendStatusMessage = (CimRecvSendStatusMessage) cam;
		// Passes the response ID and send result code to the registered send-state listener, if
		// one is set; otherwise the status is dropped.
		int respId = recvSendStatusMessage.getnRespId();
		int code = recvSendStatusMessage.getIsSendSuccess();
		if (SocketNoticeListers.getInstance().sendStateLister != null) {
			SocketNoticeListers.getInstance().sendStateLister.sendState(respId,
					code);
		}

	}

	/**
	 * Returns true when the ID was already seen, which makes the caller skip the message. New IDs
	 * are appended, and once the list reaches 100 entries it is cleared entirely, so an ID seen
	 * before the clear would be treated as new again.
	 */
	private boolean addMessageCacheList(long messageId) {
		boolean isFindMessage = false;
		for (Long mId : messageList) {
			if (mId == messageId) {
				isFindMessage = true;
				break;
			}
		}
		if (!isFindMessage) {
			messageList.add(messageId);
		}
		if (messageList.size() >= 100) {
			messageList.clear();
		}
		return isFindMessage;
	}

	private void handleChatMessage(CimAbstractMessage cam) {

		CimChatMessage chatMessage = (CimChatMessage) cam;
		if (!addMessageCacheList(chatMessage.getMessageId())) {
			// Defaults when no user is cached: owner ID 0 and the sex string from R.string.man.
			long loginUserId = 0;
			String sex = getApplicationContext().getResources().getString(R.string.man);
			if (getCacheManager().getUserInfo(getApplicationContext()) != null) {
				loginUserId = getCacheManager()
						.getUserInfo(getApplicationContext()).getId();
				sex = getCacheManager()
						.getUserInfo(getApplicationContext())
						.getSex();
			}
			long userId = chatMessage.getFromUserId();
			String time = chatMessage.getTime();
			String nickName = chatMessage.getName();

			switch (chatMessage.getKind()) {
			// Plain chat and sound messages share one storage path, which keeps the message kind.
			case CimConsts.MessageType.MT_CHAT:
			case CimConsts.MessageType.MT_SOUND_MSG:
				getChatBill().addChatEntity(getApplicationContext(),
								chatMessage.getMessageId(),
								chatMessage.getHtml(), loginUserId, userId,
								nickName, sex, time, chatMessage.getKind()
										);
				break;
			case CimConsts.MessageType.MT_SYS_MESSAGE:

				CimSysMessage cimSysMessage = chatMessage.getSysMessage();
				// A system message of type "201" is forwarded as a broadcast carrying its href
				// only while an activity whose name starts with the camera package is in front; in
				// every other case it is stored as a system message.
				if(cimSysMessage.getType()
						.equals("201")
						&& CimUtils.getRunningActivityName(getApplicationContext()).startsWith("com.misavan.xiao9_camera")) {
					// 发送广播到 X9
					String X9VIDEO_MESSAGE = "com.misavan.action.X9VIDEO_MESSAGE";
					Intent myIntent = new Intent(X9VIDEO_MESSAGE);
					myIntent.putExtra("MSG", cimSysMessage.getHref());
					myIntent.setAction(X9VIDEO_MESSAGE);
					sendBroadcast(myIntent);
				}else {
					getChatBill().addSysMessage(
							getApplicationContext(),
							chatMessage.getMessageId(),
							chatMessage.getHtml(),
							loginUserId,
							sex,
							chatMessage.getTime(),
							chatMessage.getXmlStr(),
							chatMessage.getUnRead(),
							chatMessage.getSysMessage());
				}
				break;
			// Kind 30 carries custom-face data in its text and is handled by handleCustomFace.
			case 30:
				handleCustomFace(chatMessage.getText(), loginUserId, userId);
				break;
			}
		}
	}

	private void handleCustomFace(String text, long receiveUserId,
			long fromUserId) {
		// Expects at least three comma-separated fields: the image in field 0 and the file name in
		// field 2. A first field of "-1" or fewer than three fields drops the message.
		String[] file = text.split(",");
		if (file == null || file.length < 3 || file[0] == null
				|| file[0].equals("-1")) {
			return;
		}
		PicSteadVO picSteadVO = new PicSteadVO();
		picSteadVO.setFromUserId(fromUserId);
		picSteadVO.setReceiveUserId(receiveUserId);
		picSteadVO.setFileImg(file[0]);
		String fileName = file[2];
		// Strips one pair of surrounding braces, so the text "a.png,x,{abc}" gives the image
		// "a.png" and the file name "abc".
		if(fileName.startsWith("{") && fileName.endsWith("}")) {
			fileName = fileName.substring(fileName.indexOf("{")+1, fileName.lastIndexOf("}"));
		}
		picSteadVO.setFileName(fileName);

		Map<String, PicSteadVO> userPicMap = getCacheManager()
				.getUserPicMap();
		// Keyed by file name, so a later face with the same name replaces the earlier entry before
		// the map is saved back.
		userPicMap.put(fileName, picSteadVO);

		getCacheManager().saveUserPicMap(userPicMap);

		// Refreshes the chat list adapter, if one is registered, so it picks up the new face.
		if (SocketNoticeListers.getInstance().chatMsgAdapterUpate != null) {
			SocketNoticeListers.getInstance().chatMsgAdapterUpate
					.notifyDataSetChanged();
		}
	}

	private void handleStatusMessage(CimAbstractMessage cam) {
		CimQueryStatusMessage query = (CimQueryStatusMessage) cam;
		for (int i = 0; i < query.getUserCount(); i++) {
			UserStatus user = query.getUserStatus(i);
			short s = (short) user.getStatus();
			long soId = user.getId();
		}
	}

	private void handleLoginMessage(CimAbstractMessage cam) {
		// Code 0 is a successful login. It clears the forced-logoff counter, notifies the socket,
		// waits 2 seconds on this thread, starts the heartbeat and sends status 0x0A.
		if (cam.getErrCode() == 0) {
			forcedlogoffTop = 0;
			CimSocket.getInstance().notifyLoginOk();
			/** 开启定时发送发送状态计时器 */
			try {
				Thread.sleep(2*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			startSendStatusPackageTimer();
			SocketBuild.sendMySetStatus((short) 0x0A);
		} else if (cam.getErrCode() == 9) {
			if (forcedlogoffTop < 1) {
				forcedlogoffTop++;
				Intent intent = new Intent();
				intent.setAction("com.misavan.xjwifi.finish");
				sendBroadcast(intent);

				Intent intentRe = new Intent(getApplicationContext(),
						LoginActivity.class);
				intentRe.putExtra("isForcedlogoff", true);
				intentRe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intentRe);

				stopSelf();
			}

		} else if (cam.getErrCode() == 100) {
			/** 重新登录 */
			loginLogicServer();

		} else if (cam.getErrCode() == 400) {
			loginLogicServer();
		} else {
			/** 开启重连 */
			CimSocket.getInstance().postReconnect(false);
		}
	}

	private void loginLogicServer() {

		// The callback is installed in the static slot before login is called. On a result with a
		// session ID, it resets the connect history, restarts the socket using the session ID read
		// from the cache rather than from the result, and then clears itself.
		XListeners.out_LoginApi = new XListeners.Out_LoginApi() {

			@Override
			public void result(UserInfo userInfo) {
				if (userInfo != null && userInfo.getSessionId() != null) {

					CimSocket cims = CimSocket.getInstance();
					cims.resetConnectHistory();
					cims.startScoket(
							getCacheManager().getUserInfo(getApplicationContext())
									.getSessionId(), CimConsts.UserStatus.US_ONLINE);

					XListeners.out_LoginApi = null;

				}
			}
		};

		// Without cached user info, no login is attempted and the callback stays installed.
		if (getCacheManager().getUserInfo(getApplicationContext()) != null) {
			getUserBill().login(
					getCacheManager().getUserInfo(getApplicationContext())
							.getLoginId(),
					getCacheManager().getUserInfo(getApplicationContext())
							.getPassword());
		}
	}

	/**
	 * 启动EPserver
	 */
	public void startEpserver() {
		UserInfo userInfo = getCacheManager().getUserInfo(getApplicationContext());
		if (userInfo != null && userInfo.getSessionId() != null) {
			CimSocket cimSocket = CimSocket.getInstance();
			// Registering this service as message listener before starting the socket is what
			// routes the socket's replies into dealMessage.
			cimSocket.initMessageListener(this);
			cimSocket.startScoket(
					getCacheManager().getUserInfo(getApplicationContext())
							.getSessionId(), CimConsts.UserStatus.US_ONLINE);
		}else {
			CimLog.d("startEpserver", "未获取sessionId");
		}
	}

	/**
	 * 关闭epserver
	 */
	private void stopEpserver() {
		CimSocket cimSocket = CimSocket.getInstance();
		cimSocket.cimSocketStop();
	}

	/**
	 * 开启发送状态计时器
	 */
	private synchronized void startSendStatusPackageTimer() {
		if (sendStatusPackageTimer == null && !destroyed) {
			sendStatusPackageTimer = new Timer();
			TreeTaskSendStatusPackageTimer statusPackageTimer = new TreeTaskSendStatusPackageTimer();
			// First heartbeat after 1 second, then one every 30 seconds.
			sendStatusPackageTimer.schedule(statusPackageTimer, 1000, 30000);
		}
	}

	/**
	 * 每隔三十秒发送一次状态包，停止该服务时关闭计时器
	 */
	private class TreeTaskSendStatusPackageTimer extends TimerTask {
		@Override
		public void run() {
			// A tick while the socket is disconnected sends nothing and simply waits for the next
			// period.
			if (CimSocket.getInstance().isEPServerConnected()) {
				SocketBuild.sendStatusPackageXml();
			}

		}
	}

	/**
	 * 监控电话执行状态
	 */
	private class TeleListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int nPhoneState, String phoneNumber) {
			super.onCallStateChanged(nPhoneState, phoneNumber);
			switch (nPhoneState) {
			// Shake detection is paused while the phone is ringing or in a call, and resumed when
			// the line goes idle.
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				if(shakeUtils != null) shakeUtils.onPause();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if(shakeUtils != null) shakeUtils.onResume();
				break;
			}
		}
	}

	/** 每隔一分钟检测网络信息 */
	private class TreeTaskCheckNetWorkTime extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread, not the main thread.
			netManager.networkAuthentication(getApplicationContext(), false);
		}
	}

	/**
	 * Pauses shake detection when the screen turns off, and resumes it when the screen turns on or
	 * the user unlocks.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				CimLog.d("-----", "ACTION_USER_PRESENT");
				if(shakeUtils != null) shakeUtils.onResume();
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				CimLog.d("-----", "ACTION_SCREEN_ON");
				if(shakeUtils != null) shakeUtils.onResume();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				CimLog.d("-----", "ACTION_SCREEN_OFF");
				if(shakeUtils != null) shakeUtils.onPause();
			}

		}

	};
}
