/*
 * Reads the native frame counter and posts it to the given handler under "FrameCount", once per
 * second, while Constants.isgetframecount stays true.
 */
package com.dranenia.hy.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dranenia.config.Constants;
import com.dranenia.jni.NativeMethodSet;

/**
 * 每秒获取一次视频帧数并发送给Handler
 * 
 */
public class GetFrameCountHandler extends Thread {
	private NativeMethodSet nmSet;
	private Handler m_handler;

	public GetFrameCountHandler(Handler handler, NativeMethodSet _nmSet) {
		this.m_handler = handler;
		this.nmSet = _nmSet;
	}

	@Override
	public void run() {
		while (Constants.isgetframecount) {
			long count = nmSet.getframecount();
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong("FrameCount", count);
			msg.setData(data);
			// The count is read before the sleep, so each posted value is about a second old.
			// Clearing the flag allows at most one more message to be sent.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_handler.sendMessage(msg);
		}
	}
}
