/*
 * Builds a chat-style notification whose custom layout shows the sender name, avatar, current time
 * and a message preview, and picks its tap action from the list type passed in. System messages
 * open either the given activity with a URL or the system message list. Video warnings go through
 * startX9Camera, which reads the stored user session. Every other type opens the given activity
 * for that chat and shows the chat's unread count.
 */
package com.misavan.xjwifi.vo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.data.CachMsg;
import com.misavan.xjwifi.ui.message.SysMessageListActivity;
import com.misavan.xjwifi.util.CimConsts;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.chat.ChatMsgEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通知栏对象
 */
public class NotificationBean extends Notification {

	/**
	 * Request code shared by every PendingIntent built here; with FLAG_UPDATE_CURRENT a matching
	 * pending intent keeps its identity but takes the newest extras, so a later notification
	 * changes where an earlier one leads.
	 */
	private static final int NOTIFY_ID = 2;

	@SuppressWarnings("deprecation")
	public NotificationBean(Context context, CimConsts.ChatListType type,
			Bitmap iconMap, int iconRid, CharSequence tickerText,
			ChatMsgEntity cme, long currentChatId, String url, Class<?> cls) {

		super(iconRid, tickerText, System.currentTimeMillis());
		// Auto-cancel removes the notification from the bar once the user taps it.
		this.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.chat_node_notifi);
		this.contentView = contentView;
		contentView.setTextViewText(R.id.chat_name, cme.getName());
		// Without a bitmap, the small icon resource doubles as the avatar.
		if (iconMap != null) {
			// 获取头像
			contentView.setImageViewBitmap(R.id.chat_logo_imge, iconMap);
		} else {
			contentView.setImageViewResource(R.id.chat_logo_imge, iconRid);
		}

		// 设置时间格式为 时:分
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		contentView.setTextViewText(R.id.chat_time, sdf.format(new Date()));
		// 判断是文本还是语音
		if (cme.getType() == 76) {
			contentView.setTextViewText(R.id.chat_record, "[语音]");
		} else {
			contentView.setTextViewText(R.id.chat_record, cme.getText());
		}

		// 系统消息
		if (type.equals(CimConsts.ChatListType.SYS_MESSAGE)) {
			// A null, empty or whitespace-only URL falls back to the system message list.
			if (url != null && !"".equals(url.trim())) {

				Intent intents = new Intent(context, cls);
				intents.putExtra("opType", 1);
				intents.putExtra("url", url);

				PendingIntent intent = PendingIntent.getActivity(context, NOTIFY_ID, intents,
						PendingIntent.FLAG_UPDATE_CURRENT);
				this.contentIntent = intent;
			} else {
				Intent intents = new Intent(context,
						SysMessageListActivity.class);
				PendingIntent intent = PendingIntent.getActivity(context, NOTIFY_ID, intents,
						PendingIntent.FLAG_UPDATE_CURRENT);
				this.contentIntent = intent;
			}
		} else if (type.equals(CimConsts.ChatListType.VIDEO_WARN)) {
			startX9Camera(context, url);
		} else {
			Intent intents = new Intent(context, cls);

			// 显示未读信息数目
			long num = CachMsg.getInstance().getCount(currentChatId);
			contentView.setTextViewText(R.id.chat_record_num, num + "");
			contentView.setViewVisibility(R.id.chat_record_num,
					View.VISIBLE);
			intents.putExtra("id", currentChatId + "");
			intents.putExtra("userName", cme.getName());
			intents.putExtra("running", 1);
			PendingIntent intent = PendingIntent.getActivity(context, NOTIFY_ID, intents,
					PendingIntent.FLAG_UPDATE_CURRENT);
			this.contentIntent = intent;
		}

	}

	/**
	 * Sends the stored session id and the URL to an external camera app, addressed by action and
	 * package. If no user is stored, the notification gets no tap action. Any exception shows a
	 * toast instead.
	 */
	private void startX9Camera(Context context, String url) {
		try {
			Gson gson = new Gson();
			SharedPreferences sp = context.getSharedPreferences("user_sessionId", Context.MODE_PRIVATE);
			String userInfo = sp.getString("user", "");
			// The saved user is JSON; when nothing usable is stored, jvo is null and no intent is
			// built.
			UserInfo jvo = gson.fromJson(userInfo,UserInfo.class);
			if (jvo != null) {
				Bundle bundle=new Bundle();
				bundle.putString("sessionId", jvo.getSessionId());
				bundle.putString("MSG", url);
				Intent intent=new Intent("xiao9.camera");
				intent.setPackage("com.misavan.xiao9_camera");
				intent.putExtras(bundle);
				PendingIntent intents = PendingIntent.getActivity(context,NOTIFY_ID, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				this.contentIntent = intents;
			}
		} catch (Exception ex) {
			StringUtils.toast(context, "对不起您未安装小九摄像头");
		}
	}

}
