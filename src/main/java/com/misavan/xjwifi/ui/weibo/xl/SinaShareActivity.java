/*
 * Shows a compose screen that posts a status to Sina Weibo with a direct HTTP POST instead of an
 * SDK call. onCreate fills the editor with the intent's description and attaches a 140-character
 * watcher. The send button runs sendWeiBo, which posts on a background thread using the token
 * saved in the "com_weibo_sdk_android" preferences and reports the outcome to the activity's
 * Handler as message codes. On code 0 the Handler shows success, requests a coupon through
 * SystemParams and finishes; the coupon reply returns as code 2 and is shown as a toast.
 */
package com.misavan.xjwifi.ui.weibo.xl;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.SystemParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SinaShareActivity extends Activity implements View.OnClickListener{

	private EditText content = null;
	private TextView textView_num;
	private String contentStr = "";
	private Button send;
	private String description = "";
	private String url = "https://api.weibo.com/2/statuses/update.json";
	private SystemParams params;
	private long shopId;
	private String title;
	private String shopIconUrl;
	private ImageButton backBtn;
	private TextView topTilTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tx_wb_broadcast);
		params = SystemParams.getInstance();
		initUI();
		Intent intent = getIntent();
		Bundle p = intent.getExtras();

		if (p != null) {
			// getLong gives 0 when "shopId" is absent, and that 0 is sent with the coupon request.
			shopId = p.getLong("shopId");
			title = p.getString("title");
			// contentStr holds "actionUrl" and is used only for the first counter below, while the
			// editor shows description. That counter shows characters used, capped at 140, so a
			// 30-character actionUrl shows "30/140". After the first edit the watcher shows 140
			// minus the editor's length instead.
			contentStr = p.getString("actionUrl");
			description = p.getString("description");
			shopIconUrl = p.getString("shopIconUrl");
		}
		content.setText(description);
		content.addTextChangedListener(watcher);
		if (contentStr != null && !contentStr.equals("")) {
			if (contentStr.length() > 140) {
				textView_num.setText("140/140");
			} else {
				textView_num.setText(contentStr.length() + "/140");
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
		topTilTextView.setText(getResources().getString(R.string.xl_wb));
		
		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	TextWatcher watcher = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = content.getSelectionStart();
			selectionEnd = content.getSelectionEnd();
			// When the limit is passed, the character before the cursor is cut and the cursor is
			// restored after setText. Otherwise the counter shows what remains, e.g. 100
			// characters show "40/140".
			if (temp.length() > 140) {
				Toast.makeText(SinaShareActivity.this, "最多可输入140字符",
						Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				content.setText(s);
				content.setSelection(tempSelection);
			} else {
				textView_num
						.setText(String.valueOf(140 - s.length()) + "/140");
			}

		}
	};

	/**
	 * Codes: 0 is a successful post, 1 a failure, 2 carries the coupon reply in obj, and 3 is
	 * error_code 20019 from the API, shown as a repeat-post warning.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				StringUtils.toast(getApplicationContext(), getResources()
						.getString(R.string.share_success));
				params.sendCoupons(SinaShareActivity.this, shopId, 2,
						new SystemParams.GetCouponsLister() {

							@Override
							public void result(String msg) {
								sendHandler(msg);
							}
						});
				// The activity finishes right after the coupon request starts; its reply still
				// arrives as code 2 and is shown with the application context.
				finish();
				break;
			case 1:
				StringUtils.toast(getApplicationContext(), getResources()
						.getString(R.string.share_fail));
				break;
			case 2:
				StringUtils.toast(getApplicationContext(), (String)msg.obj);
				break;
			case 3:
				StringUtils.toast(getApplicationContext(), "不要太贪心哦，发一次就够啦");
				break;
			default:
				;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.send_circleprogress:
			sendWeiBo();
			break;
		}
	}

	private void sendWeiBo() {
		final SharedPreferences preferences = this.getSharedPreferences(
				"com_weibo_sdk_android", Context.MODE_PRIVATE);
		// With no saved token this is the empty string, and the request is still sent; the
		// server's non-200 reply then maps to code 1 or 3.
		final String token = preferences.getString("access_token", "");

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					String contentStr = content.getText().toString();
					HttpPost post = new HttpPost(url);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("status", contentStr));
					params.add(new BasicNameValuePair("access_token", token));
					// The body is form-encoded in UTF-8 with only the status text and the token.
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = httpClient.execute(post);
					int state = response.getStatusLine().getStatusCode();
					final String tmp = EntityUtils
							.toString(response.getEntity());
					// Only status 200 counts as success. Any other reply is parsed as JSON for its
					// error_code, and a body that is not JSON throws and falls into the catch
					// below.
					if (state == 200) {
						handler.sendEmptyMessage(0);
					} else {
						JSONObject tmpObject = new JSONObject(tmp);
						if (tmpObject.optInt("error_code") == 20019) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the network, the reply or the JSON parsing reports code
					// 1.
					handler.sendEmptyMessage(1);
				} finally {
					// A new client is made on each send, so its connection manager is shut down
					// here whether the request succeeded or threw.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	private void sendHandler(String msg) {
		// A null coupon reply posts nothing.
		if (msg != null) {
			Message message = new Message();
			message.what = 2;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

}
