/*
 * Downloads a file from the URL in the start intent, shows its progress in an ongoing notification
 * and, when it finishes, opens the system installer for the saved file. onStartCommand reads the
 * extras, builds the notification and starts one worker thread. That thread streams the response
 * to external storage and reports back only through handler messages: 0 done, 1 progress, 2
 * failure, 3 toast text. All notification and toast work therefore runs on the handler's thread.
 * The flag field allows one download per service instance at a time, and saveFileName, written by
 * the worker before it posts completion, is what the handler and installApk later open.
 */
package com.misavan.jiebuy.ui.servers;

import android.annotation.SuppressLint;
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

@SuppressLint("HandlerLeak")
public class DownLoadService extends Service {

    private Context mContext = this;
    /**
     * apkUrl is replaced on each start command; saveFileName is set by the worker thread and read
     * on the handler thread after the completion message arrives.
     */
    private String apkUrl, saveFileName;
    private NotificationManager mNotificationManager;
    /**
     * Every post, update and cancel uses this one ID, so the progress notification is replaced in
     * place rather than stacked.
     */
    private static final int NOTIFY_ID = 0;
    /**
     * True while no download is running; it is cleared in onStartCommand before the thread starts
     * and set again only on completion (case 0) or by onCreate of a fresh instance.
     */
    private boolean flag;
    /**
     * type 3 keeps the URL's own file name; lastRate is the last percent reported, so updates go
     * out only in steps of at least 5.
     */
    private int type, progress, lastRate = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        flag = true;
        mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing "apkUrl" extra is treated as a failed download: the handler
        // shows the failure toast, cancels the notification and stops the service.
        if (intent != null) {
            apkUrl = intent.getStringExtra("apkUrl");
            type = intent.getIntExtra("type", 0);
            if (apkUrl != null) {
                if (flag) {
                    flag = false;
                    Notification mNotification = setUpNotification();
                    startDownload(mNotification);
                } else {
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

    /**
     * 初始化通知栏
     */
    private Notification setUpNotification() {
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = getResources().getString(R.string.start_download);
        long when = System.currentTimeMillis();
        Notification mNotification = new Notification(icon, tickerText, when);// 构建一个新的通知对象
        // Ongoing so the user cannot swipe it away while downloading; case 0 swaps this for
        // auto-cancel.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        // These RemoteViews stay attached to this Notification, which is handed to the thread and
        // then to each progress message, so case 1 updates the same views.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        mNotification.contentView = remoteViews;
        remoteViews.setImageViewResource(R.id.image, icon);
        remoteViews.setTextViewText(R.id.tv_progress, "下载0%");

        Intent intent = new Intent(mContext, getClass());
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
        return mNotification;
    }

    /**
     * 开始下载
     */
    private void startDownload(Notification mNotification) {
        new mdownApkRunnable(mNotification).start();
    }

    private class mdownApkRunnable extends Thread {
        private Notification notification;

        public mdownApkRunnable(Notification notification) {
            super();
            this.notification = notification;
        }

        @Override
        public void run() {
            URL url;
            // Needs mounted external storage; otherwise it toasts the storage error and posts the
            // failure message.
            if (isSdcard()) {
                sendHandler(getResources().getString(R.string.start_download));
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length; the progress
                    // formula below then yields 0 and no progress update is posted.
                    int length = conn.getContentLength();
                    is = conn.getInputStream();

                    String savePath = Environment.getExternalStorageDirectory().getPath() + "/xiaojiu/";
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // Example: with type 3, a URL ending in "/files/report.zip" saves as
                    // report.zip in the folder; any other type writes the same apk name, replacing
                    // an earlier download.
                    if (type == 3) {
                        String filename = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
                        saveFileName = savePath + filename;
                    } else {
                        saveFileName = savePath + "xiaojiu" + ".apk";
                    }
                    File apkFile = new File(saveFileName);

                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];

                    while (true) {
                        int numread = is.read(buf);
                        if (numread == -1) {
                            sendHandler(0, notification, 0);// 下载完成
                            break;
                        }
                        count += numread;
                        // Percent is computed in float before scaling; e.g. count 10,240 of length
                        // 204,800 gives 5, which reaches lastRate + 5 when lastRate is 0, so one
                        // update is posted and lastRate becomes 5.
                        progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                        if (progress >= lastRate + 5) {
                            sendHandler(1, notification, progress);// 更新进度
                            lastRate = progress;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    }// 写入完成
                } catch (Exception e) {
                    // Any failure (bad URL, connection, I/O) posts the failure message; the partly
                    // written file stays on disk.
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }// 关闭文件操作
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                sendHandler(getResources().getString(R.string.sdcard_error));
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 下载失败与成功的显示与取消，停止自己
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 下载完成通知安装
                    Notification mNotification = (Notification) msg.obj;
                    // Swapping the ongoing flag for auto-cancel lets the user dismiss the finished
                    // notification; tapping it opens the installer for saveFileName through a file
                    // URI.
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + new File(saveFileName).toString()),
                            "application/vnd.android.package-archive");
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification.setLatestEventInfo(mContext, getResources().
                            getString(R.string.download_finish), getResources().
                            getString(R.string.file_download_finish), contentIntent);
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                    // stopSelf only requests the stop; the rest of this case still runs, resetting
                    // flag and launching the installer.
                    stopSelf();
                    flag = true;
                    installApk();
                    break;

                case 1:
                    int rate = msg.arg1;
                    Notification notification = (Notification) msg.obj;
                    RemoteViews contentview = notification.contentView;
                    // Max is fixed at 100 to match the percent carried in arg1.
                    contentview.setProgressBar(R.id.progressbar, 100, rate, false);
                    contentview.setTextViewText(R.id.tv_progress, "下载" + rate + "%");
                    mNotificationManager.notify(NOTIFY_ID, notification);
                    break;

                case 2:// 下载失败
                    setToast(getResources().getString(R.string.download_fail));
                    // Cancelling by the shared ID removes the progress notification if one was
                    // posted.
                    mNotificationManager.cancel(NOTIFY_ID);
                    stopSelf();
                    break;

                case 3:// 信息提醒
                    String s = (String) msg.obj;
                    setToast(s);
                    break;
            }

        }

    };

    /**
     * Message type 3 carries only text, so the toast is shown on the handler's thread rather than
     * on the worker thread.
     */
    private void sendHandler(String string) {
        Message msg = handler.obtainMessage();
        msg.obj = string;
        msg.what = 3;
        handler.sendMessage(msg);
    }

    private void setToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Carries the Notification in obj and the percent in arg1; for completion the percent is
     * passed as 0 and not read.
     */
    private void sendHandler(int what, Notification notification, int i) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = notification;
        msg.arg1 = i;
        handler.sendMessage(msg);
    }

    /**
     * 下载完成提示安装
     */
    private void installApk() {
        // Does nothing if the file is missing; FLAG_ACTIVITY_NEW_TASK is needed because the
        // activity is started from a service context.
        File apkFile = new File(saveFileName);
        if (apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * SDcard的检测
     */
    public boolean isSdcard() {
        // Only the fully mounted state counts, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }
}
