/*
 * Shows a dialog for a device-control command carried in the launching intent: a video request, a
 * talk request or a text message, chosen by the cmdType extra. handleIntent reads the sn, cmdType,
 * data and puId extras and stores them in fields. The two show methods build an AlertDialog from
 * those fields. A text message is titled with the sender's channel name when puId matches an entry
 * in Parameters.pcdevices or Parameters.mobiledevices. Rejecting a media request answers the
 * device through NativeMethodSet with the stored sn and cmdType, then closes the activity.
 */
package com.dranenia.hy.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dranenia.config.Parameters;
import com.dranenia.hy.model.DeviceListModel;
import com.dranenia.jni.NativeMethodSet;

/**
 * 提示对话框
 * 
 */
public class DialogActivity extends Activity {
	/** 接受 */
	public static final int ResultSuccess = 1;
	/** 拒绝 */
	public static final int ResultFail = 2;

	/** 视频申请请求 */
	public static final int ConfigCmdVideoApply = 0x1a;
	/** 语音对讲请求 */
	public static final int ConfigCmdTalkApply = 0x1b;
	/** 文本信息 */
	public static final int ConfigCmdTextApply = 0x1c;

	private Context context;

	private String msg;
	/**
	 * sn and cmdType hold the values from the latest intent, and the reject button sends them
	 * back, so it answers the most recent request.
	 */
	private int sn;
	private int cmdType;
	private String puId;
	private DeviceListModel device = null;

	private static final String MsgVideoApplyText = "收到视频申请请求";
	private static final String MsgAudioApplyText = "收到语音对讲请求";
	private static final String MsgTxtApplyText = "收到文本信息";

	/**
	 * Keeping one reference per kind lets each show method replace its own earlier dialog and lets
	 * onDestroy dismiss both.
	 */
	private AlertDialog mediaDialog;
	private AlertDialog textDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Called from both onCreate and onNewIntent, so a later request delivered to this instance
	 * rebuilds the dialog. Missing extras come back as 0 or null.
	 */
	private void handleIntent(Intent intent) {
		sn = intent.getIntExtra("sn", 0);
		cmdType = intent.getIntExtra("cmdType", 0);
		String data = intent.getStringExtra("data");
		puId = intent.getStringExtra("puId");
		switch (cmdType) {
		case ConfigCmdVideoApply: // 视频申请请求
			msg = MsgVideoApplyText;
			break;
		case ConfigCmdTalkApply: // 语音对讲请求
			msg = MsgAudioApplyText;
			break;
		case ConfigCmdTextApply: // 文本信息
			msg = MsgTxtApplyText;
			break;
		default:
			break;
		}

		// If the first intent carries an unrecognized cmdType, msg is still null and no dialog is
		// shown.
		if (msg != null) {
			if (cmdType == ConfigCmdTextApply) {
				showTextDialog(data);
			} else {
				showMediaDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing dialogs still attached to this window before the activity goes away avoids
		// Android's leaked-window error.
		if (mediaDialog != null) {
			mediaDialog.dismiss();
		}
		if (textDialog != null) {
			textDialog.dismiss();
		}
	}

	/**
	 * 显示消息文本框
	 */
	private void showTextDialog(String data) {
		// Reset so a sender matched for an earlier message is not reused. The second loop runs
		// even after a hit in the first, so a puId found in both lists takes the mobile entry.
		// puId must be non-null whenever either list has entries, because equals is called on it.
		device = null;
		// PC客户端客户设备集合
		for (DeviceListModel dm : Parameters.pcdevices) {
			if (puId.equals(dm.getPuId())) {
				device = dm;
				break;
			}
		}
		// 移动终端设备集合
		for (DeviceListModel dm : Parameters.mobiledevices) {
			if (puId.equals(dm.getPuId())) {
				device = dm;
				break;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// With no matching entry, the title falls back to the raw puId.
		if (device != null) {
			builder.setTitle("收到来自" + device.getChannelName() + "的消息");
		} else {
			builder.setTitle("收到来自" + puId + "的消息");
		}
		builder.setMessage(data);
		builder.setPositiveButton("回复", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		// The dialog cannot be closed by the back key or an outside touch; only a button closes
		// it, and both buttons here also finish the activity.
		builder.setCancelable(false);
		// A text dialog still on screen is dismissed before the new one is created, so only one is
		// ever visible.
		if (textDialog != null && textDialog.isShowing()) {
			textDialog.dismiss();
		}
		textDialog = builder.create();
		textDialog.show();
	}

	/**
	 * 显示视频或语音请求对话框
	 */
	private void showMediaDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("接受", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Sends the refusal with ResultFail before finishing, while the fields still hold
				// the current request.
				NativeMethodSet.getInstance().sendDeviceControlResponseWithSn(sn, cmdType, ResultFail);
				finish();
			}
		});
		builder.setCancelable(false);
		if (mediaDialog != null && mediaDialog.isShowing()) {
			mediaDialog.dismiss();
		}
		mediaDialog = builder.create();
		mediaDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
