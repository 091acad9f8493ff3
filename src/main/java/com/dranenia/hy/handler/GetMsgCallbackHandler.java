/*
 * Polls NativeMethodSet for a message-callback code and delivers it to the handler as the
 * message's what value.
 */
package com.dranenia.hy.handler;

import android.os.Handler;

import com.dranenia.jni.NativeMethodSet;

/**
 * 轮询C代码MessageCallback方法的回调参数
 * 
 */
public class GetMsgCallbackHandler extends Thread {
	private Handler handler = null;
	private int errorcode = -1;

	public GetMsgCallbackHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		long starttime = System.currentTimeMillis();
		// -1 means no code yet. The loop polls every 500 ms and stops after 30 s, so on a timeout
		// the handler receives -1.
		while (errorcode == -1 && !((System.currentTimeMillis() - starttime) > 30000)) {
			try {
				sleep(500);
				errorcode = NativeMethodSet.getInstance().getMsgCallbackCode();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(errorcode);
	}
}
