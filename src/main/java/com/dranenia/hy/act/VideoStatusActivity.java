/*
 * Shows a device's recording status. GetStatusThread asks NativeMethodSet for the video status of
 * the device in Constants.intent_data. It then waits for the public static flag recStatus to
 * become true and posts one message. The main-thread handler formats the static status object into
 * five TextViews. recStatus and status are static and shared across openings, so onDestroy clears
 * recStatus, and clears isLoop to end the wait.
 */
package com.dranenia.hy.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixlatec.demo.BaseActivity;
import com.misavan.xjwifi.R;
import com.dranenia.config.Constants;
import com.dranenia.hy.model.VideoStatus;
import com.dranenia.jni.NativeMethodSet;
import com.dranenia.util.TimeFormat;

/**
 * 视频状态页面，显示设备录像状态
 * 
 */
public class VideoStatusActivity extends BaseActivity {
	public static VideoStatus status = new VideoStatus();
	public static volatile boolean recStatus = false;
	private volatile boolean isLoop = true;
	private TextView statusTV;
	private TextView rateTV;
	private TextView volumeTV;
	private TextView beginTV;
	private TextView endTV;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoop = false;
			String statusStr = "";
			// A recordStatus of 0 or 1 maps to a label; any other value shows an empty string.
			if (status.recordStatus == 0) {
				statusStr = "没有录像";
			} else if (status.recordStatus == 1) {
				statusStr = "在录像";
			}
			statusTV.setText(statusStr);
			rateTV.setText(status.bitRate + "");
			// A freeSize of 0 is displayed as the total over itself, so a total of 500 gives
			// "500/500MB".
			if (status.freeSize == 0) {
				volumeTV.setText(status.totalSize + "/" + status.totalSize + "MB");
			} else {
				volumeTV.setText(status.freeSize + "/" + status.totalSize + "MB");
			}

			if (status.beginTime == 0) {
				beginTV.setText(" ");
			} else {
				// beginTime counts seconds. The 1000L factor makes the product a long, so
				// 2,000,000 s becomes 2,000,000,000 ms without wrapping an int. A time of 0 shows
				// a single space instead of a date.
				beginTV.setText(TimeFormat.millisecondToDate(status.beginTime * 1000L));
			}
			if (status.endTime == 0) {
				endTV.setText(" ");
			} else {
				endTV.setText(TimeFormat.millisecondToDate(status.endTime * 1000L));
			}
		}
	};

	@Override
	protected void initViews() {
		// Relies on setContentView having already run in onCreate. The thread starts only after
		// the views exist, because the handler writes into them.
		statusTV = (TextView) findViewById(R.id.status_tv);
		rateTV = (TextView) findViewById(R.id.status_bit_rate);
		volumeTV = (TextView) findViewById(R.id.status_volume);
		beginTV = (TextView) findViewById(R.id.status_start_time);
		endTV = (TextView) findViewById(R.id.status_end_time);
		new GetStatusThread().start();
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_status);
		initViews();
	}

	/**
	 * 向设备获取视频状态参数
	 */
	private class GetStatusThread extends Thread {
		@Override
		public void run() {
			super.run();
			NativeMethodSet.getInstance().getVideoStatus(Constants.intent_data.getPuId());
			// Re-checks recStatus without sleeping until it turns true, which sends one message,
			// or until isLoop is cleared.
			while (isLoop) {
				if (recStatus) {
					handler.sendEmptyMessage(0);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this reset, the next opening would see the stale flag and display the old status
		// immediately.
		recStatus = false;
		isLoop = false;
	}
}
