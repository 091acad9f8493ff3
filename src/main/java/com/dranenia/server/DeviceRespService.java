/*
 * Android service that gives device control requests a static entry point, deviceRespJni. The
 * service must have been created first, because onCreate stores the Context that deviceRespJni
 * uses later. Commands 1 and 2 are dropped when the data is exactly "mobile". Command 0x1C with
 * data is acknowledged through NativeMethodSet, saved as an unread message, and followed by a
 * broadcast. Every request that is not dropped then opens DialogActivity with the request values
 * as extras.
 */
package com.dranenia.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dranenia.db.MessageDAO;
import com.dranenia.hy.act.DialogActivity;
import com.dranenia.hy.model.MessageItem;
import com.dranenia.jni.NativeMethodSet;
import com.dranenia.util.TimeFormat;

public class DeviceRespService extends Service {
	private static final String TAG = "DeviceRespService";
	/**
	 * Static so that the static deviceRespJni can reach it. It stays null until onCreate runs, and
	 * any call before that fails with a NullPointerException.
	 */
	private static Context context;
	public static final int AlarmTypeReboot = 0xC8; // 平台通知终端重启
	public static final int AlarmTypePuOffline = 0x71; // 终端下线
	public static final int AlarmTypePuOnline = 0x72; // 终端上线
	public static final int AlarmTypeCuOffline = 0x101; // 客户端下线
	public static final int AlarmTypeCuOnline = 0x102; // 客户端上线

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind to this service; it can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "DeviceRespService onCreate!");
		context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "DeviceRespService onDestroy!");
	}

	/**
	 * Called with a request sequence number, a command code, optional text and a unit id. The same
	 * sn is passed back when the request is acknowledged.
	 */
	public static void deviceRespJni(int sn, int command, String data, String puId) {
		// Leaves early only when all three hold: data is non-null, data equals "mobile", and the
		// command is 1 or 2.
		if (data != null && (data.equals("mobile")) && (command == 0x01 || command == 0x02)) {
			return;
		}
		if (command == 0x1C) {

			if (data != null) {

				// The acknowledgement goes out before the message is saved, so it is sent even if
				// saving fails later.
				NativeMethodSet.getInstance().sendDeviceControlResponseWithSn(
						sn, command, 1);

				// The text is saved as an unread message from puId, stamped with the current time.
				// The name and image fields are left empty.
				MessageItem entity = new MessageItem();
				entity.entityType = 0;
				entity.isComMeg = true;
				entity.unread = true;
				entity.sentType = 1;
				entity.message = data;
				entity.name = "";
				entity.time = TimeFormat.millisecondToDate(System
						.currentTimeMillis());
				entity.image = "";
				entity.userId = puId;
				MessageDAO.getInstance(context).save(entity);
                Intent intent = new Intent();
				context.sendBroadcast(intent);
			}
		}
		// Command 0x1C also reaches this point, so it gets the dialog as well as the saved
		// message.
		Intent intent = new Intent();
		// 从Service启动Activity，必须设置此flag
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DialogActivity.class);
		intent.putExtra("sn", sn);
		intent.putExtra("cmdType", command);
		intent.putExtra("data", data);
		intent.putExtra("puId", puId);
		context.startActivity(intent);
	}

	public static void recAlarmTrans(int alarmType, String userId)
	{
	}
}
