/*
 * Builds a chat notification by subclassing the legacy Notification. The constructor fills a
 * custom RemoteViews layout with the sender name, logo, time and a text preview, then picks what a
 * tap opens from the chat list type. System messages open the given class with the link or,
 * without a link, the message list. Video warnings get their intent from startX9Camera. Every
 * other type opens the given class and shows the record count.
 */
package com.misavan.jiebuy.bl.vo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 通知的创建
 * 
 */
@SuppressLint("SimpleDateFormat")
public class NotificationBean extends Notification {
	/**
	 * Request code for every PendingIntent built here. With FLAG_UPDATE_CURRENT, a later intent
	 * for the same target replaces the extras of the earlier one.
	 */
	private static final int NOTIFY_ID = 2;
	
	@SuppressWarnings("deprecation")
	public NotificationBean(Context context, CimConsts.ChatListType type, Bitmap iconMap, int icon,
			CharSequence tickerText, ChatMsgEntity entity, long id,
				String href,Class<?> cls,int recordnum) {
		
		super(icon, tickerText, System.currentTimeMillis());
		this.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews chatNodenotifi = new RemoteViews(context.getPackageName(),R.layout.chat_node_notifi);//R中定义的布局文件名称
		chatNodenotifi.setTextViewText(R.id.chat_name, entity.getName());
			// A missing bitmap falls back to the small icon resource.
			if(iconMap!=null){
				chatNodenotifi.setImageViewBitmap(R.id.chat_logo_imge, iconMap);
			}else{
				chatNodenotifi.setImageViewResource(R.id.chat_logo_imge, icon);
			}
		 //添加更新时间  
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
        chatNodenotifi.setTextViewText(R.id.chat_time, sdf.format(new Date()));
		if(entity.getType()==CimConsts.MessageType.MT_SOUND_MSG){//语音
			chatNodenotifi.setTextViewText(R.id.chat_record, "[语音]");
		}else{
			String msgText = entity.getText();
			// Null text becomes empty, so the replaceAll below cannot throw.
			msgText = msgText==null? "":msgText;
			// The lazy match replaces each inline img tag separately with an image placeholder; a
			// greedy pattern would also swallow the text between two tags.
			msgText = msgText.replaceAll("<img.*?>", "[图片]");
			chatNodenotifi.setTextViewText(R.id.chat_record, msgText);
		}
		this.contentView = chatNodenotifi;
		
		if(type.equals(CimConsts.ChatListType.SYS_MESSAGE)){
			// A blank or whitespace-only href counts as no link and falls through to the message
			// list.
			if(href!=null&&!"".equals(href.trim())){
				
				Intent startIntent = new Intent(context, cls);
				startIntent.putExtra("opType", 1);
				startIntent.putExtra("ucId", id);
				startIntent.putExtra("url", href);
				PendingIntent sysPI = PendingIntent.getActivity(context, NOTIFY_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);//选中和新建Intent的跳转方向
				this.contentIntent = sysPI;
			}else{
				Intent startIntent = new Intent(context, SysMessageListActivity.class);
				startIntent.putExtra("ucId", id);
				PendingIntent sysPI = PendingIntent.getActivity(context, NOTIFY_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);//选中和新建Intent的跳转方向
				this.contentIntent = sysPI;
			}
		}else if(type.equals(CimConsts.ChatListType.VIDEO_WARN)){
			
			// contentIntent stays unset when startX9Camera finds no stored user or fails.
			startX9Camera(context,href);
		}else{
			
			Intent startIntent = new Intent(context, cls);
			// Only this branch shows the record count view.
			chatNodenotifi.setTextViewText(R.id.chat_record_num, recordnum+"");
			chatNodenotifi.setViewVisibility(R.id.chat_record_num, android.view.View.VISIBLE);
			startIntent.putExtra("id", id);
			startIntent.putExtra("userName", entity.getName());
			startIntent.putExtra("running", 1);
			PendingIntent sysPI = PendingIntent.getActivity(context, NOTIFY_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);//选中和新建Intent的跳转方向
			this.contentIntent = sysPI;
		}
	}
	
	private void startX9Camera(Context context,String msg){
		try {
			Gson gson = new Gson();
			SharedPreferences preferences = context.getSharedPreferences(
					"user_sessionId", Context.MODE_PRIVATE);
			// A missing preference gives an empty string, which Gson parses to null, so the branch
			// below is skipped.
			String user = preferences.getString("user", "");
			
			UserInfo userInfo = gson.fromJson(user, UserInfo.class);
			if(userInfo!=null){
				Bundle bundle = new Bundle();
				bundle.putString("sessionId", userInfo.getSessionId());
				bundle.putString("MSG", msg);
				
				Intent startIntent = new Intent("xiao9.camera"); //通过action启动其他应用
				startIntent.setPackage("com.misavan.xiao9_camera");
				startIntent.putExtras(bundle);
				//PendingIntent跳转
				PendingIntent sysPI = PendingIntent.getActivity(context, NOTIFY_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);//选中和新建Intent的跳转方向
				this.contentIntent = sysPI;
			}
			
		} catch (Exception e) {
			// Any exception here, such as malformed stored JSON, shows the toast and leaves
			// contentIntent unset.
			StringUtils.toast(context, "对不起您未安装小九摄像头");
		}
		
	}
}
