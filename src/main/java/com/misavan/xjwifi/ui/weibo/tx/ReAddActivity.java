/*
 * Shows a compose screen that posts text, plus optional picture, video and music paths taken from
 * the launching intent, through the Tencent Weibo SDK with a stored access token, and keeps a
 * remaining-character counter against a 140-character limit. onCreate reads the extras, builds the
 * WeiboAPI and fills the editor. The send button calls reAddWeibo, and its HttpCallback handles
 * the result. On success it either requests a coupon through SystemParams.sendCoupons, whose reply
 * message is posted to the Handler as a toast, or records the share through ShareInfo. The
 * activity finishes after a success or a reported failure, but stays open when the token has
 * expired or no result arrives.
 */
package com.misavan.xjwifi.ui.weibo.tx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.ui.weibo.ShareInfo;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.jiebuy.data.vo.UserInfo;

public class ReAddActivity extends Activity implements View.OnClickListener {
	private EditText content = null;
	private TextView textView_num;
	/**
	 * These start as empty strings, but when the intent has extras onCreate overwrites them with
	 * getString, which gives null for any absent key.
	 */
	private String contentStr = "", videoPath = "", picPath = "", musicPath = "", musicTitle = "", musicAuthor = "",
			accessToken;
	private WeiboAPI api;
	private Button send;

	private CustomProgressDialog progressDialog;
	private SystemParams params;
	private long shopId;
	private ImageButton backBtn;
	private TextView topTilTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tx_wb_broadcast);
		params = SystemParams.getInstance();
		// The token comes from the SDK's persistent store under "ACCESS_TOKEN", and the
		// AccountModel built below wraps it for every call made with api.
		accessToken = Util.getSharePersistent(this.getApplicationContext(), "ACCESS_TOKEN");
		initUI();
		Intent m = this.getIntent();
		Bundle p = m.getExtras();

		if (p != null) {
			// getLong gives 0 when "shopId" is absent, and 0 is not -1, so the callback then takes
			// the coupon branch rather than doShareInfo.
			shopId = p.getLong("shopId");
			contentStr = p.getString("content");
			videoPath = p.getString("video_url");
			picPath = p.getString("pic_url");
			musicPath = p.getString("music_url");
			musicTitle = p.getString("music_title");
			musicAuthor = p.getString("music_author");
		}

		AccountModel account = new AccountModel(accessToken);
		api = new WeiboAPI(account);

		content.setText(contentStr);
		// The watcher is attached only after setText, so filling the editor from the intent does
		// not run it; the counter is set by hand below instead.
		content.addTextChangedListener(watcher);
		// Shows how much is left, never below 0. For example, 150 characters show "0/140" and 30
		// show "110/140".
		if (contentStr != null && !contentStr.equals("")) {
			if (contentStr.length() > 140) {
				textView_num.setText("0/140");
			} else {
				textView_num.setText(String.valueOf(140 - contentStr.length()) + "/140");
			}

		}

	}

	private void initUI() {
		content = (EditText) findViewById(R.id.wb_content);
		textView_num = (TextView) findViewById(R.id.content_num);

		send = (Button) findViewById(R.id.send_circleprogress);
		send.setVisibility(View.VISIBLE);
		send.setText(getResources().getString(R.string.send));
		send.setTextColor(getResources().getColor(R.color.white));
		send.setOnClickListener(this);

		topTilTextView = (TextView) findViewById(R.id.topTile);
		topTilTextView.setText(getResources().getString(R.string.tx_wb));

		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	/**
	 * temp holds the sequence passed to beforeTextChanged and is checked against 140. When it is
	 * over, one character before the cursor is cut: typing a 141st character at the end cuts index
	 * 140 to 141 and leaves 140. Otherwise the counter shows what remains.
	 */
	TextWatcher watcher = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = content.getSelectionStart();
			selectionEnd = content.getSelectionEnd();
			if (temp.length() > 140) {
				Toast.makeText(ReAddActivity.this, "最多可输入140字符", Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				// The delete runs this watcher again, which reads the cursor after the delete; setText
				// moves the cursor, so that position is put back.
				int tempSelection = selectionStart;
				content.setText(s);
				content.setSelection(tempSelection);
			} else {
				// For example, 100 characters show "40/140".
				textView_num.setText(String.valueOf(140 - s.length()) + "/140");
			}

		}
	};
	/**
	 * Four outcomes: an expired token shows its error and keeps the screen open; success stops the
	 * dialog and then gives a coupon or records the share; a failure shows the error; a null
	 * result shows the network error and keeps the screen open.
	 */
	private HttpCallback mCallBack = new HttpCallback() {
		@Override
		public void onResult(Object object) {
			ModelResult result = (ModelResult) object;
			if (result != null) {
				if (result.isExpires()) {
					setToast(result.getError_message());
				} else {
					if (result.isSuccess()) {
						stopProgressDialog();
						if (shopId != -1) {
							// The reply message is handed to sendHandler, which posts it to the
							// Handler as a what == 1 message, so the toast is shown from the
							// Handler rather than from inside this listener.
							params.sendCoupons(getApplicationContext(), shopId, 4,
									new SystemParams.GetCouponsLister() {
										
										@Override
										public void result(String msg) {
											sendHandler(msg);
										}
									});
						}else {
							doShareInfo();
						}
					} else {
						setToast(result.getError_message());
					}
					// Runs for success and reported failure alike, right after the coupon request
					// or share upload has been started.
					ReAddActivity.this.finish();
				}
			} else {
				setToast(getResources().getString(R.string.login_error_net));
			}
		}
	};

	/**
	 * The editor's current text replaces contentStr before the post; the media fields are passed
	 * on as read from the intent. progressDialog is stored so that stopProgressDialog can close it
	 * from the callback.
	 */
	protected void reAddWeibo() {
		progressDialog = new CustomProgressDialog(this);
		contentStr = content.getText().toString();

		api.reAddWeibo(getApplicationContext(), contentStr, picPath, videoPath, musicPath, musicTitle, musicAuthor,
				mCallBack, null, 4);
	}

	// 发布成功添加分享记录
	private void doShareInfo() {
		SharedPreferences sp = getSharedPreferences("user_sessionId", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// Gson returns null for the empty default string, so with no stored user the share is not
		// uploaded.
		UserInfo theUser = gson.fromJson(sp.getString("user", ""), UserInfo.class);
		if (theUser == null) {
			return;
		}
		long userId = theUser.getId();
		int shareType = CimConsts.ShareType.TENCENT_WB_TYPE;

		ShareInfo shareInfo = new ShareInfo(this);
		shareInfo.uploadShareInfo(userId, shareType);

	}
	
	/**
	 * Only what == 1 is handled, and its obj is shown as a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ReAddActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void sendHandler(String msg) {
		// A null coupon message posts nothing.
		if (msg != null) {
			Message message = new Message();
			message.what = 1;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.send_circleprogress:
			reAddWeibo();
			break;
		}
	}

	private void setToast(String str) {
		stopProgressDialog();
		StringUtils.toast(this, str);
	}

	/**
	 * Clearing the field makes a second call a no-op; setToast and the success branch both call
	 * this.
	 */
	private void stopProgressDialog() {
		if(progressDialog != null){
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}

}
