/*
 * Base screen that hides the title bar. Each time a screen starts, it registers itself as the
 * forced-logoff listener on the shared SocketNoticeListers instance. When that listener fires, the
 * screen opens LoginActivity with "isForcedlogoff" = true and closes itself.
 */
package com.misavan.xjwifi.ui.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.misavan.xjwifi.net.socket.SocketNoticeListers;
import com.misavan.xjwifi.ui.login.LoginActivity;

/**
 * 基础 Activity
 * 
 */
public class BaseActivity extends Activity {
	private SocketNoticeListers noticeListers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noticeListers = SocketNoticeListers.getInstance();
		// Must run before a subclass calls setContentView, so subclasses need to call
		// super.onCreate first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		noticeListers = SocketNoticeListers.getInstance();
		// The field holds one listener, so the screen started most recently replaces the previous
		// screen's listener.
		noticeListers.forcedlogoffLister = new SocketNoticeListers.ForcedlogoffLister() {
			@Override
			public void forcedlogoff() {
				showForcedlogoffDialog();
			}
		};
		super.onStart();
	}

	/**
	 * 顯示強制下綫信息
	 */
	public void showForcedlogoffDialog() {
		Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
		intent.putExtra("isForcedlogoff", true);
		startActivity(intent);
		finish();
	}
}
