/*
 * Handles incoming chat and system messages for the socket layer: each is stored through
 * DatabaseHelper, counted in CacheManager, signalled by sound, vibration or a status-bar
 * notification, and passed to any callbacks registered in SocketNoticeListers. getInstance lazily
 * creates one shared instance; clear releases the SoundPool and drops that instance, so the next
 * getInstance builds a new one. chatId, set by the caller, marks the conversation on screen so its
 * messages go straight to the chat listener without alerts. Sound alerts in both message paths are
 * gated by recentOp under the "msgSound" key.
 */
package com.misavan.jiebuy.data.net.socket;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.vo.NotificationBean;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.db.DatabaseHelper;
import com.misavan.jiebuy.data.net.socket.message.CimSysMessage;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgLoader;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.uitl.FilePathUtils;
import com.misavan.jiebuy.uitl.RecentOpExt;
import com.misavan.xjwifi.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息类
 *
 */
public class CachMsg {
	
	private static CachMsg instance = null;
	/**
	 * Only read and replaced through its accessors here; the counts shown in notifications and
	 * sent to listeners come from cacheManager.
	 */
	private Map<Long,Integer> unreadMap;//未读消息数
	/**
	 * Id of the conversation open on screen; it is 0 until setChatId is called.
	 */
	private long chatId;
	private SocketNoticeListers msgLister;
	private RecentOpExt recentOp;
	private CacheManager cacheManager ;
	private CommonBill commonBill;
	
	/**
	 * Created lazily by msgSound; soundPoolId holds the id returned by load and stays 0 until a
	 * load has been requested.
	 */
	private SoundPool soundPool;
	private int soundPoolId;
	
	public static CachMsg getInstance(){
		if (instance==null) {
			instance = new CachMsg();
		}
		return instance;
	}
	public CachMsg() {
		this.msgLister = SocketNoticeListers.getInstance();
		unreadMap = new HashMap<Long,Integer>();
		recentOp = new RecentOpExt(1000, 2000, 1);
		commonBill = new CommonBill();
		cacheManager = new CacheManager();
	}
	
	public void clear(){
		if(this.soundPool != null){
			this.soundPool.release();
			this.soundPool = null;
		}
		// After this the released pool is gone, so a later msgSound on a new instance builds and
		// loads a fresh one.
		CachMsg.instance=null;
	}
	
	/**
	 * Sound uses the system-message sound setting while vibration uses the general shake setting.
	 * Type "201" gives a VIDEO_WARN notification and every other type a SYS_MESSAGE one, both
	 * opening WebViewActivity with the message href. Then the raw xmlStr is stored, the
	 * recent-session row is updated with systime, the unread count is raised and listeners are
	 * told.
	 */
	public void addSysMessage(long uId, Context context,long loginUserId, long userId, String contString, String xmlStr, int unRead,CimSysMessage sysMessage,long systime){
		if(commonBill.getIsOpenSysMsgSound(context)&&!recentOp.find("msgSound", new Date().getTime()))
			msgSound(context);
		if(commonBill.getIsOpenMsgShake(context))
			setVibrator(context);
		
		if(sysMessage.getType().equals("201")){
			this.showSysNotification(CimConsts.ChatListType.VIDEO_WARN,userId,context,sysMessage.getTitle(),contString,sysMessage.getHref());
		}else
			this.showSysNotification(CimConsts.ChatListType.SYS_MESSAGE,userId,context,sysMessage.getTitle(),contString,sysMessage.getHref());
		
		DatabaseHelper.getInstance(context).addSysMessage(uId, xmlStr, unRead, loginUserId, userId);
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setId(userId);
		entity.setName(sysMessage.getTitle());
		entity.setType(CimConsts.MessageType.MT_SYS_MESSAGE);
		entity.setText(contString);
		entity.setSendTime(systime);
		DatabaseHelper.getInstance(context).updateCimlately(loginUserId, userId, entity,systime);
		// The count is raised before sendMsgNum so the listeners receive the new total.
		cacheManager.addCount(context,userId);
		sendMsgNum(userId,entity);
		
	}

	/**
	 * @param context
	 * @param faceIndex 头像索引，为0时不加载头像
	 * @param data 消息内容
	 */
	public void addChatEntity(long uId, Context context, long loginUserId, String nowSex, long faceIndex,long id,
			String time, Short kind, String data, String name,boolean msgType) {
		
		// add fills the text or voice fields according to kind, which is unboxed from Short to
		// int.
		ChatMsgEntity chatMsgEntity = this.add(id, time, name, data,msgType,kind);
		String packageName = context.getPackageName();
		// The app counts as foreground when the running package equals ours. In the foreground
		// with this conversation open, the message goes only to the chat listener with no alert
		// and no count; otherwise it alerts and counts, and in the background it also posts a
		// notification.
		if(commonBill.getRunningPackName(context).equals(packageName))//在前台
		{
			if(msgLister.chatActivityLister!=null&&this.chatId == id)//在当前聊天界面
			{
				msgLister.chatActivityLister.sendMsg(chatMsgEntity);
			}else{
				if(commonBill.getIsOpenMsgSound(context)&&!recentOp.find("msgSound", new Date().getTime()))
					msgSound(context);
				if(commonBill.getIsOpenMsgShake(context))
					setVibrator(context);
				cacheManager.addCount(context,id);
			}
		}else{
			if(commonBill.getIsOpenMsgSound(context)&&!recentOp.find("msgSound", new Date().getTime()))
				msgSound(context);
			if(commonBill.getIsOpenMsgShake(context))
				setVibrator(context);
			cacheManager.addCount(context,id);
			
			//聊天通知
			Bitmap iconMap = null;
			// A faceIndex of 0 leaves iconMap null, so the notification has no avatar.
			if(faceIndex != 0){
				String filePath = FilePathUtils.getUserHeadPicPath(context, String.valueOf(id));
				iconMap = ImgLoader.getInstance().loadImg(0, String.valueOf(faceIndex), filePath, null);
			}
			NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.head_portrait_;// 这个参数设置状态栏的图标
			
			String temp = chatMsgEntity.getText();
			if(null == temp)
				temp = "";
			else
				temp = temp.replaceAll("<img.*?>", "[图片]");//XX:[图片] 表情在聊天界面表示
			CharSequence tickerText = chatMsgEntity.getName() + ":" + temp;// 状态栏显示内容
			if(chatMsgEntity.getType()==CimConsts.MessageType.MT_SOUND_MSG)
				tickerText = chatMsgEntity.getName() +":[语音]";
			
			NotificationBean notificationBean = new NotificationBean(context,
					CimConsts.ChatListType.ACCOST,iconMap, icon, tickerText, chatMsgEntity, id,null,ChatActivity.class,cacheManager.getCount(id));
			// The notification id is the sender id cast to int, keeping its low 32 bits; a later
			// message from the same sender replaces the earlier notification.
			mNotificationManager.notify( (int)id, notificationBean);
		}
		// Runs in every branch, before the message is written to the chat log and the
		// recent-session row.
		sendMsgNum(id,chatMsgEntity);
		DatabaseHelper.getInstance(context).addChatNotes(uId, chatMsgEntity, loginUserId, id);
		//最近会话
		DatabaseHelper.getInstance(context).updateCimlately(loginUserId, id, chatMsgEntity,0);
		
	}
	
	
	//系统消息通知
	private void showSysNotification(CimConsts.ChatListType type,long id,Context context,String title,String text,String url){
		// Opens WebViewActivity with url and passes a count of 0; the int-cast id means a new
		// system message with the same id replaces the previous notification.
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    int icon = R.drawable.ic_launcher;// 这个参数设置状态栏的图标
		CharSequence tickerText = title + ":" + text;// 状态栏显示内容
		
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setName(title);
		entity.setText(text);
		
		NotificationBean notificationBean = new NotificationBean(context,
				type,null, icon, tickerText, entity, id,url,WebViewActivity.class,0);
		mNotificationManager.notify( (int)id, notificationBean);
	}
	
	/**
	 * The first call builds a one-stream pool and plays once the load completes. Later calls play
	 * at once if soundPoolId is positive; otherwise they reload, and the listener still set on the
	 * pool plays the sound when that load finishes.
	 */
	private void msgSound(final Context context){
		if(this.soundPool == null){
			this.soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
			this.soundPoolId = this.soundPool.load(context, R.raw.feedtip, 1);
			this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {  

				@Override
				public void onLoadComplete(SoundPool arg0, int arg1, int arg2) {
					playSound(context,1, 0); 
				}  
            });
		}else{
			if (this.soundPoolId>0) {
				playSound(context,1, 0); 
			}else{
				this.soundPoolId = this.soundPool.load(context, R.raw.feedtip, 1);
			}
		}
	}
	
	//播放
	private  void playSound(Context context,int sound, int number) {
		
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		float currentSound = am.getStreamVolume(AudioManager.STREAM_MUSIC);//返回当前AudioManager对应的音量大小
		float maxSound = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//返回当前AudioManager对应的最大音量大小 
		
		// Both channels use the stream volume as a fraction, e.g. volume 6 of 15 plays at 0.4;
		// number is the loop count, so 0 plays the sound once.
		float audioRatio = currentSound/maxSound;
		this.soundPool.play(this.soundPoolId, audioRatio, audioRatio, 1, number, 1.0f);//播放指定声音id，左右声道，优先级，循环
		
	}
	
	
	private  void setVibrator(Context context) {
		long [] pattern = {10,2000};//停顿10毫秒，震动2000毫秒
		// The Vibrator service is fetched once and kept in the field for later calls.
		if (null == vibrator) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(pattern, -1);//-1，以非循环方式震动即震动一次
	}
	protected Vibrator vibrator = null;
	
	/**
	 * Unlike the other overload, this raises no alert, posts no notification and changes no count.
	 * It only passes the current count to the chat-record listener and stores the message with uId
	 * 0 and a recent-session time of 0.
	 */
	public void addChatEntity(Context context, long loginUserId, long id, ChatMsgEntity chatMsgEntity) {
		
		if (msgLister.chatRecordActivityLister!=null) {
			msgLister.chatRecordActivityLister.sendMsgNum(cacheManager.getCount(id),chatMsgEntity);
		}
		
		//一样的写到数据库 以备不时之需
		DatabaseHelper.getInstance(context).addChatNotes(0, chatMsgEntity, loginUserId, id);
		
		//最近会话
		DatabaseHelper.getInstance(context).updateCimlately(loginUserId, id, chatMsgEntity,0);
	}
	
	
	/**
	 * MT_CHAT copies data as text. MT_SOUND_MSG splits data on commas: "abc,x,12" sets text "abc",
	 * sound time 12 and a new .spx file name under the sound path made from the current millis. A
	 * non-numeric third part keeps the default time, and any other type leaves text unset.
	 */
	private ChatMsgEntity add(long id,String time,String name,String data,boolean msgType,int type){
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(time);
		entity.setId(id);
		entity.setName(name);

		entity.setMsgType(msgType);
		entity.setType(type);
		
		switch (type) {
		case CimConsts.MessageType.MT_CHAT://text
			entity.setText(data);
			break;
		case CimConsts.MessageType.MT_SOUND_MSG://语音
			// Null or empty voice data sets neither text nor a file name.
			if (data!=null&&!data.equals("")) {
				String[] soundContent = data.split(",");
				if (null!=soundContent&&soundContent.length>0) {
					entity.setText(soundContent[0]);
					if (soundContent.length > 2) {
						try {
							entity.setSoundTime(Integer.parseInt(soundContent[2].trim()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					entity.setFileName(FilePathUtils.getSoundPath()+"/"+System.currentTimeMillis()+".spx");//文件名
				}
			}
			break;
		}
		
		return entity;
	}

	/**
	 * 通知正在聊天的页面 此次的活跃度
	 * @param id
	 */
	private void sendMsgNum(long id,ChatMsgEntity entity) {
		// Each listener is optional: the chat-record screen gets this sender's count and the
		// message, the main screen gets the total from fullCount.
		if (msgLister.chatRecordActivityLister!=null) {
			msgLister.chatRecordActivityLister.sendMsgNum(cacheManager.getCount(id),entity);
		}
		if (msgLister.mainActivityLister!=null) {
			msgLister.mainActivityLister.sendMsgNum(cacheManager.fullCount());
		}
	}

	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}

	public Map<Long,Integer> getUnreadMap() {
		return unreadMap;
	}

	public void setUnreadMap(Map<Long,Integer> unreadMap) {
		this.unreadMap = unreadMap;
	}
	
}
