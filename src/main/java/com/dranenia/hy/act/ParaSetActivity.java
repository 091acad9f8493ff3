/*
 * Shows a device's image parameters. A background thread asks NativeMethodSet for the parameters
 * of the device in Constants.intent_data. The thread then waits until the public static flag
 * recPara becomes true. At that point the main-thread handler copies frame rate, bit rate and
 * I-frame interval from the static para object into the three fields. Nothing in this class sets
 * recPara to true; onDestroy clears it and also clears isLoop, which ends the wait.
 */
package com.dranenia.hy.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.EditText;

import com.ixlatec.demo.BaseActivity;
import com.misavan.xjwifi.R;
import com.dranenia.config.Constants;
import com.dranenia.hy.model.VideoPara;
import com.dranenia.jni.NativeMethodSet;

/**
 * 参数设置页面，设置图像参数
 * 
 */
public class ParaSetActivity extends BaseActivity {
	public static VideoPara para = new VideoPara();
	public static volatile boolean recPara = false;
	private volatile boolean isLoop = true;
	private EditText frameRateET;
	private EditText bitRateET;
	private EditText iFrameET;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may write to the EditTexts. Clearing isLoop is a second way to stop the waiting thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoop = false;
			frameRateET.setText(para.frameRate + "");
			bitRateET.setText(para.bitRate + "");
			iFrameET.setText(para.iFrameInterval + "");
		}
	};

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_para_set);
		init();
	}

	private void init() {
		frameRateET = (EditText) findViewById(R.id.frame_rate);
		bitRateET = (EditText) findViewById(R.id.bit_rate);
		iFrameET = (EditText) findViewById(R.id.i_frame);

		new GetParaThread().start();
	}

	/**
	 * 向设备请求图像参数，并等待参数返回
	 */
	private class GetParaThread extends Thread {
		@Override
		public void run() {
			super.run();
			NativeMethodSet.getInstance().getPicPara(Constants.intent_data.getPuId());
			// Re-checks recPara continuously without sleeping. The loop posts exactly one message
			// when recPara turns true, or exits silently once isLoop is cleared.
			while (isLoop) {
				if (recPara) {
					handler.sendEmptyMessage(0);
					break;
				}
			}
		}
	}

	/**
	 * 设置图像参数
	 */
	private void setPicPara() {
		int frameRate = 0, bitRate = 0, iFrame = 0;
		bitRate = Integer.parseInt(bitRateET.getText().toString());
		frameRate = Integer.parseInt(frameRateET.getText().toString());
		iFrame = Integer.parseInt(iFrameET.getText().toString());
		int result = NativeMethodSet.getInstance().setPicPara(Constants.intent_data.getPuId(), para.encodeMode,
				para.picQuality, bitRate, para.bitRateType, frameRate, para.imageSize, para.streamType, iFrame,
				para.channelMode);
		if (result > 0) {
			showShortToast("保存成功！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static flag makes the next opening wait for a fresh reply instead of
		// showing the old para at once.
		recPara = false;
		isLoop = false;
	}
}
