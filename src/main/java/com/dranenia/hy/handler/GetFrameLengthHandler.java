/*
 * Once per second, while Constants.isgetframedatalength stays true, posts the native frame data
 * length, converted to bits, to the given handler under "FrameLen".
 */
package com.dranenia.hy.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dranenia.config.Constants;
import com.dranenia.jni.NativeMethodSet;

/**
 * 每秒获取一次视频帧数据长度（按位计）并发送给Handler
 * 
 */
public class GetFrameLengthHandler extends Thread {
	private NativeMethodSet nmSet;
	private Handler m_handler;

	public GetFrameLengthHandler(Handler handler, NativeMethodSet _nmSet) {
		this.m_handler = handler;
		this.nmSet = _nmSet;
	}

	@Override
	public void run() {
		while (Constants.isgetframedatalength) {
			// Multiplying by 8 turns bytes into bits, so 1,500 bytes becomes 12,000. The cast
			// makes the product a long, so lengths above 268,435,455 bytes do not wrap an int.
			long len = 8 * (long) nmSet.getframedatalen();
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong("FrameLen", len);
			msg.setData(data);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_handler.sendMessage(msg);
		}
	}
}
