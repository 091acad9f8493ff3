/*
 * Keeps the chat socket session running as a background service. On creation it starts the socket
 * connection on a pool thread when a cached user exists, and registers itself to receive decoded
 * messages. dealMessage routes each message by its class to a handler for login results, chat,
 * status queries or send receipts. A successful login starts a timer that sends a status packet
 * every 30 seconds while connected. The timer and the destroyed flag are guarded by the service
 * lock, so onDestroy stops the timer and no later login can restart it.
 */
package com.misavan.xjwifi.service.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.data.CachMsg;
import com.misavan.xjwifi.lister.UserLister;
import com.misavan.xjwifi.net.http.ThreadPoolUtils;
import com.misavan.xjwifi.net.socket.CimSocket;
import com.misavan.xjwifi.net.socket.SocketBuild;
import com.misavan.xjwifi.net.socket.SocketNoticeListers;
import com.misavan.xjwifi.net.socket.message.CimAbstractMessage;
import com.misavan.xjwifi.net.socket.message.CimChatMessage;
import com.misavan.xjwifi.net.socket.message.CimLoginMessage;
import com.misavan.xjwifi.net.socket.message.CimMessageListener;
import com.misavan.xjwifi.net.socket.message.CimQueryStatusMessage;
import com.misavan.xjwifi.net.socket.message.CimRecvSendStatusMessage;
import com.misavan.xjwifi.net.socket.message.CimSysMessage;
import com.misavan.xjwifi.net.socket.message.UserStatus;
import com.misavan.xjwifi.util.CimLog;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.vo.PicSteadVO;
import com.misavan.xjwifi.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CimSocketServer extends Service implements CimMessageListener{

	private CacheManager cacheManager;
	private UserBll userBll;
	/**
	 * Heartbeat timer, null when not running; it is read and written only under the instance lock.
	 */
	private Timer sendStatusPackageTimer = null;
	/**
	 * Set once in onDestroy; after that startSendStatusPackageTimer refuses to create a timer.
	 */
	private boolean destroyed = false;
	/**
	 * Recently seen chat message ids used to drop duplicates; it is emptied whenever it reaches
	 * 100 entries.
	 */
	private List<Long> messageList = new ArrayList<Long>();
	@Override
	public IBinder onBind(Intent intent) {
		// The service is started rather than bound, so no binder is offered.
		return null;
	}

	@Override
	public void onCreate() {
		cacheManager = new CacheManager(this.getApplicationContext());
		userBll = new UserBll(this.getApplicationContext());
		// Connecting runs off the main thread because startEpserver reads the cache and starts the
		// socket.
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				startEpserver();
			}
		});
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The flag is raised before the timer is cancelled so that a login reply arriving during
		// shutdown cannot start a new timer.
		synchronized(this){
			destroyed = true;
		}
		epserverDestroy();
		super.onDestroy();
	}
	
	/**
	 * Cancels the heartbeat before stopping the socket so no status packet goes to a closing
	 * connection; also used when login returns code 9.
	 */
	private void epserverDestroy(){
		synchronized(this){
			if(sendStatusPackageTimer != null){
				sendStatusPackageTimer.cancel();
				sendStatusPackageTimer = null;
			}
		}
		stopEpserver();
	}
	@Override
	public void dealMessage(CimAbstractMessage cam) {
		if(cam instanceof CimLoginMessage){
			handleLoginMessage(cam);
		}else if(cam instanceof CimChatMessage){
			handleChatMessage(cam);
		}else if(cam instanceof CimQueryStatusMessage){
			handleStatusMessage(cam);
		}else if(cam instanceof CimRecvSendStatusMessage){
			handleRecvSendStatusMessage(cam);
		}
	}

	/**
	 * 处理发送消息确认消息
	 * @param cam
	 */
	private void handleRecvSendStatusMessage(CimAbstractMessage cam) {
		CimRecvSendStatusMessage recvSendStatusMessage = (CimRecvSendStatusMessage)cam;
		int respId=recvSendStatusMessage.getnRespId();
		int code=recvSendStatusMessage.getIsSendSuccess();
		// Forwards the response id and success code to the send-state listener if one is
		// registered; otherwise the receipt is dropped.
		if(SocketNoticeListers.getInstance().sendStateLister != null){
			SocketNoticeListers.getInstance().sendStateLister.sendState(respId, code);
		}
	}

	/**
	 * 
	 * 过滤消息列表中是否存在该消息
	 * 存在即不存入列表中
	 * 
	 * @param messageId
	 * @return
	 */
	private boolean addMessageCacheList(long messageId){
		boolean isFindMessage = false;
		for(Long mId : messageList){
			if(mId == messageId){
				isFindMessage = true;
				break;
			}
		}
		if(isFindMessage == false){
			messageList.add(messageId);
		}
		if(messageList.size() >= 100){
			messageList.clear();
		}
		return isFindMessage;
	}
	
	/**
	 * 聊天消息处理方法
	 * 
	 * @param cam
	 */
	private void handleChatMessage(CimAbstractMessage cam) {
		CimChatMessage chatMessage = (CimChatMessage)cam;
		if(addMessageCacheList(chatMessage.getMessageId()) == false){
			// Both helpers are recreated here if null, so a message can still be handled.
			if(cacheManager == null){
				cacheManager = new CacheManager(this.getApplicationContext());
			}
			// Defaults used when no user is cached: user id 0 and the localized male sex string.
			long loginUserId = 0;
			String sex = this.getApplicationContext().getResources().getString(R.string.man);
			if(cacheManager.getUserInfo(this.getApplicationContext()) != null){
				loginUserId = cacheManager.getUserInfo(this.getApplicationContext()).getUserId();
				sex = cacheManager.getUserInfo(this.getApplicationContext()).getSex();
			}
			if(userBll == null){
				userBll = new UserBll(this.getApplicationContext());
			}
			long userId = chatMessage.getFromUserId();
			String time = chatMessage.getTime();
			String nickName = chatMessage.getName();
			switch(chatMessage.getKind()){
				// Kinds 1 and 76 are stored as ordinary chat entries.
				case 1:
				case 76:
					UserInfo userInfo = cacheManager.getFriendInfoById(userId);
					// An unknown sender triggers a profile fetch with the session id; this message
					// still uses the fallback name and face index 0.
					if(userInfo == null && cacheManager.getUserInfo(this.getApplicationContext()) != null){
						userBll.getUserInfo(null, userId,cacheManager.getUserInfo(this.getApplicationContext()).getSessionId());
					}
					// An empty name falls back to the friend's nickname, then to the sender id as
					// text, so id 12345 shows as "12345".
					if(nickName == null || nickName.equals("")){
						if(userInfo != null){
							nickName = userInfo.getNickName();
						}else{
							nickName = userId+"";
						}
					}
					long faceIndex = 0;
					if(userInfo != null){
						faceIndex = userInfo.getFaceIndex();
					}
					CachMsg.getInstance().addChatEntity(this.getApplicationContext(),loginUserId,
							sex,
							faceIndex,
							userId, time,
							chatMessage.getKind(),
							chatMessage.getHtml(),
							nickName, true);
					break;
				case 30:
					// Kind 30 carries custom face metadata in its text rather than a message to
					// list.
					handleCustomFace(chatMessage.getText(),loginUserId,userId);
					break;
				case 74:
						CimSysMessage cimSysMessage = chatMessage.getSysMessage();
						// Type 201 is broadcast with its href in the MSG extra when the foreground
						// activity name starts with the camera package prefix. Otherwise, and for
						// every other type, the message is cached as a system message.
						if(cimSysMessage.getType().equals("201")){
							if(CimUtils.getRunningActivityName(this.getApplicationContext()).startsWith("com.misavan.xiao9_camera")){
								String X9VIDEO_MESSAGE = "com.misavan.action.X9VIDEO_MESSAGE";
								Intent myIntent = new Intent(
										X9VIDEO_MESSAGE);
								myIntent.putExtra("MSG",
										cimSysMessage.getHref());
								myIntent.setAction(X9VIDEO_MESSAGE);
								sendBroadcast(myIntent);
							}else{
								CachMsg.getInstance().addSysMessage(this.getApplicationContext(),loginUserId, chatMessage);
							}
						}else{
							CachMsg.getInstance().addSysMessage(this.getApplicationContext(),loginUserId, chatMessage);
						}
						
					break;
			}
		}
	}

	/**
	 * 处理自定义表情消息
	 * 
	 * @param text
	 * @param receiveUserId 
	 * @param fromUserId 
	 */
	private void handleCustomFace(String text, long receiveUserId, long fromUserId) {
		// Expects comma-separated text with at least three fields: field 0 is the image and field
		// 2 the file name. Text with fewer fields, or with field 0 equal to -1, is ignored.
		String[] file = text.split(",");
		if(file == null || file.length < 3 || file[0] == null || file[0].equals("-1")){
			return;
		}
		PicSteadVO picSteadVO = new PicSteadVO();
		picSteadVO.setFromUserId(fromUserId);
		picSteadVO.setReceiveUserId(receiveUserId);
		picSteadVO.setFileImg(file[0]);
		
		String fileName = file[2];
		// Surrounding braces are stripped, so {smile.gif} becomes smile.gif; this name is the map
		// key, and a later entry with the same name replaces the earlier one.
		if(fileName.startsWith("{") && fileName.endsWith("}")){
			fileName = fileName.substring(fileName.indexOf("{")+1, fileName.lastIndexOf("}"));
		}
		picSteadVO.setFileName(fileName);
		
		
		Map<String,PicSteadVO> userPicMap = cacheManager.getUserPicMap();
		userPicMap.put(fileName, picSteadVO);
		// The whole map is saved back, then the chat adapter is refreshed so the face can be
		// drawn.
		cacheManager.saveUserPicMap(userPicMap);
		if(SocketNoticeListers.getInstance().chatMsgAdapterUpate != null){
			SocketNoticeListers.getInstance().chatMsgAdapterUpate.notifyDataSetChanged();
		}
	}

	/**
	 * 好友状态管理消息
	 * 
	 * @param cam
	 */
	private void handleStatusMessage(CimAbstractMessage cam) {
		CimQueryStatusMessage query = (CimQueryStatusMessage)cam;
		long userId;
		short status;
		for(int i = 0 ; i < query.getUserCount() ; i ++){
			UserStatus user = query.getUserStatus(i);
			status = (short)user.getStatus();
			userId = user.getId();
			//暂时不写
		}
		
	}

	/**
	 * 登陆消息处理方法
	 * 
	 * @param cam
	 */
	private void handleLoginMessage(CimAbstractMessage cam) {
		// Code 0 means the login succeeded. The socket is told, the calling thread waits two
		// seconds, then the heartbeat starts and the user's own status 10 is sent.
		if(cam.getErrCode() == 0){
			CimSocket.getInstance().notifyLoginOk();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			startSendStatusPackageTimer();
			SocketBuild.sendMySetStatus((short)10);
		}else if(cam.getErrCode() == 9){
			epserverDestroy();
			SocketNoticeListers.getInstance().forcedlogoffLister.forcedlogoff();
			CimLog.d("SocketNoticeListers", "被迫下线-----");
		}else if(cam.getErrCode() == 100){
			loginLogicServer();
		}else if(cam.getErrCode() == 400){
			loginLogicServer();
		}else{
			CimSocket.getInstance().postReconnect(false);
		}
		
	}
	
	/**
	 * 重新登录逻辑服务器后重连
	 */
	private void loginLogicServer(){
		// The callback is installed before login is called so that it receives the result. On
		// success it saves the new user info, resets the connection history, restarts the socket
		// with the new session id and clears itself. A null result leaves the callback in place,
		// and nothing is sent when no user is cached.
		UserLister.out_LoginApi=new UserLister.Out_LoginApi() {
			
			@Override
			public void result(UserInfo userInfo) {
				if(userInfo!=null){
					cacheManager.saveUserInfo(getApplicationContext(), userInfo);
					CimSocket.getInstance().resetConnectHistory();
					CimSocket.getInstance().startScoket(cacheManager.getUserInfo(getApplicationContext()).getSessionId()
							, (short)10);
					UserLister.out_LoginApi =null;
				}
			}
		};
		if(cacheManager.getUserInfo(this.getApplicationContext()) != null){
			userBll.login(cacheManager.getUserInfo(this.getApplicationContext()).getLoginId(), 
					cacheManager.getUserInfo(this.getApplicationContext()).getPassword());
		}
	}
	
	public void startEpserver(){
		// Connects only when a cached user exists. The listener is set before the socket starts so
		// that replies, including the login result, reach dealMessage.
		if(cacheManager.getUserInfo(this.getApplicationContext()) != null){
			CimSocket cimSocket = CimSocket.getInstance();
			cimSocket.initMessageListener(this);//设置消息监听
			cimSocket.startScoket(cacheManager.getUserInfo(this.getApplicationContext()).getSessionId(), (short)10);
		}
	}
	
	private void stopEpserver(){
		CimSocket cimSocket = CimSocket.getInstance();
		cimSocket.stop();
	}
	private synchronized void startSendStatusPackageTimer(){
		// The lock and the destroyed flag ensure at most one timer exists and none starts after
		// onDestroy. The first packet goes after 1 second, then one every 30 seconds.
		if(sendStatusPackageTimer == null && !destroyed){
			sendStatusPackageTimer = new Timer();
			TreeTaskSendStatusPackageTimer statusPackageTimer = new TreeTaskSendStatusPackageTimer();
			sendStatusPackageTimer.schedule(statusPackageTimer, 1000,30*1000);
		}
	}
	
	private class TreeTaskSendStatusPackageTimer extends TimerTask{
		@Override
		public void run() {
			// Ticks while disconnected are skipped; the timer keeps running.
			if(CimSocket.getInstance().isEPServerConnected()){
				SocketBuild.sendStatusPackageXml();
			}
		}
		
	}

}
