/*
 * Android service that downloads an APK, named by the apkUrl intent extra, to external storage on
 * a worker thread. It shows progress in an ongoing notification, and on completion it marks that
 * notification finished and launches the package installer. The worker thread never touches the UI
 * directly. Instead it posts messages to a main-thread Handler: 0 means done, 1 means progress, 2
 * means failure, and 3 means toast text. The flag field allows only one download to start at a
 * time.
 */
package com.misavan.xjwifi.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.misavan.xjwifi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {
	private NotificationManager mNotificationManager;
	/**
	 * Every notify and cancel call uses this id, so progress, completion and failure all update
	 * one notification.
	 */
	private static final int NOTIFY_ID = 0x0;
	private String apkUrl;
	private Context mContext = this;
	private String saveFileName;
	/**
	 * True when no download is running. onCreate sets it, onStartCommand clears it when a download
	 * starts, and message 0 sets it again.
	 */
	private boolean flag;
	private int type;//下载类型，1：相机界面下載。
	private int progress;
	/**
	 * Holds the last reported percentage; a new progress update is posted only once progress rises
	 * at least 5 points above it.
	 */
	private int lastRate = 0;

	/**
	 * Created while the service is constructed on the main thread, so these cases run there and
	 * can safely update notifications and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Notification temMNotification = (Notification) msg.obj;
				temMNotification.flags = Notification.FLAG_AUTO_CANCEL;//要求用户点击通知消息后 取消
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + new File(saveFileName).toString()), "application/vnd.android.package-archive");
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				temMNotification.setLatestEventInfo(mContext, getResources().getString(R.string.download_finish), getResources().getString(R.string.file_download_finish), contentIntent);
				
				mNotificationManager.notify(NOTIFY_ID, temMNotification);
				// The service asks to stop first, then resets flag and launches the installer
				// through mContext.
				stopSelf();
				flag = true;
				installApk();
				break;
			case 1:
				int rate = msg.arg1;				
				Notification temmNotification = (Notification) msg.obj;
				RemoteViews remoteView = temmNotification.contentView;
				// The maximum is 100, so arg1 is a whole percentage from 0 to 100.
				remoteView.setProgressBar(R.id.progressbar, 100, rate, false);
				remoteView.setTextViewText(R.id.tv_progress, "下载" + rate
						+ "%");
				mNotificationManager.notify(NOTIFY_ID, temmNotification);
				break;
			case 2:
				setToast(getResources().getString(R.string.download_fail));
				mNotificationManager.cancel(NOTIFY_ID);//如果没有创建成功则删除
				stopSelf();
				break;
			case 3:
				// Case 3 falls through to default, which only breaks.
				String msgString = (String) msg.obj;
				setToast(msgString);
			default:
				break;
			}

		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		flag = true;
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing apkUrl posts message 2, which shows the failure toast,
		// cancels the notification and stops the service.
		if (intent != null) {
			apkUrl = intent.getStringExtra("apkUrl");
			type = intent.getIntExtra("type", 0);
			if (apkUrl != null) {
				if (flag) {
					flag = false;
					Notification notification = setUpNotification();
					startDownload(notification);//后台下载APK
				} else {
					// A second start while a download runs only shows a toast; apkUrl and type
					// were already replaced above.
					setToast(getResources().getString(R.string.task_exist));
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		} else {
			handler.sendEmptyMessage(2);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressWarnings("deprecation")
	private Notification setUpNotification() {
		int icon = R.drawable.ic_launcher;
		// Type 1 swaps in the camera icon for both the status-bar icon and the layout image.
		if (type == 1) {
			icon = R.drawable.ic_camera;
		}
		CharSequence tickerText = getResources().getString(
				R.string.start_download);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Case 0 later replaces these flags with FLAG_AUTO_CANCEL once the download finishes.
		notification.flags = Notification.FLAG_ONGOING_EVENT; //正在进行的通知，不可清除
		RemoteViews remoteView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
		notification.contentView = remoteView;
		remoteView.setImageViewResource(R.id.image, icon);
		remoteView.setTextViewText(R.id.tv_progress, "下载0%");
		Intent intent = new Intent(mContext, getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(
				mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFY_ID, notification);
		return notification;
	}

	private void startDownload(Notification notification) {
		// Despite its name, this is a Thread subclass; start runs the download off the main
		// thread.
		mdownApkRunnable mdownApkRunnable = new mdownApkRunnable(notification);
		mdownApkRunnable.start();
	}

	/**
	 * Posts the text as message 3, which the handler shows as a toast.
	 */
	private void sendHandler(String message) {
		Message temMsg = handler.obtainMessage();
		temMsg.obj = message;
		temMsg.what = 3;
		handler.sendMessage(temMsg);
	}
	
	/**
	 * 带字字符串的Toast消息
	 * 
	 * @param message
	 */
	private void setToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts message what with the notification as obj and mArg as arg1; for message 1, arg1 is the
	 * percentage.
	 */
	private void sendHandler(int what, Notification notification, int mArg) {
		Message temMsg = handler.obtainMessage();
		temMsg.what = what;
		temMsg.obj = notification;
		temMsg.arg1 = mArg;
		handler.sendMessage(temMsg);
	}

	private void installApk() {
		File apkfile = new File(saveFileName);
		// Nothing happens if the downloaded file is absent.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the activity is started from a service context rather than
		// from an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private class mdownApkRunnable extends Thread {
		private Notification notification;

		public mdownApkRunnable(Notification notification) {
			this.notification = notification;
		}

		@Override
		public void run() {
			if (isSdcard()) {
				// Announces the start with a toast before connecting.
				sendHandler(getResources().getString(R.string.start_download));
				URL url;
				HttpURLConnection conn;
				int length;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					url = new URL(apkUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// This is -1 when the server sends no length, and the progress formula then
					// stays at 0.
					length = conn.getContentLength();
					// 获得输入流
					is = conn.getInputStream();
					String savePath = Environment.getExternalStorageDirectory()
							.getPath() + "/xiaoJiuWifi/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					// Every download writes to this same path, and FileOutputStream truncates any
					// earlier file. saveFileName is set here on the worker thread and is read
					// later by the handler and by installApk.
					saveFileName = savePath + "xjwifi.apk";
					File apkFile = new File(saveFileName);
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						if (numread == -1) {
							// End of stream (-1) posts message 0 with the notification, so the
							// handler finishes it and starts installation.
							sendHandler(0, notification, 0);
							break;
						}
						count += numread;
						// Example: 51200 of 1024000 bytes gives (51200 / 1024000) * 100 = 5.
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// 更新进度
						if (progress >= lastRate + 5) {
							sendHandler(1, notification, progress);
							lastRate = progress;
						}
						fos.write(buf, 0, numread);
					}
				} catch (Exception e) {
					// Any failure here, such as a bad URL, a connection error or a write error,
					// posts message 2 to show the failure toast and stop the service.
					Message temMsg = handler.obtainMessage();
					temMsg.what = 2;
					handler.sendMessage(temMsg);
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Without mounted external storage, this shows the storage error toast, and
				// message 2 then cancels the notification and stops the service.
				sendHandler(getResources().getString(R.string.sdcard_error));
				handler.sendEmptyMessage(2);
			}

		}
	};

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	public boolean isSdcard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

}
