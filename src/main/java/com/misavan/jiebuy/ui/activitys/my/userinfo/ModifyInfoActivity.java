/*
 * Edits one profile text, the nickname or the signature, chosen by the "type" extra, and uploads
 * it. initData sets the title, length limit and line mode for that type, and onTextChanged turns
 * the save button on and off. saveInfo checks the nickname length, then setUser hands the text to
 * UserBill.update together with the handler. The handler's reply either closes the screen with
 * RESULT_OK or shows the server's message, and the caller then reads the new value back from the
 * cache.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.xjwifi.R;

/**
 * 类/接口的名称：修改我的信息（昵称/签名）
 * 
 */
public class ModifyInfoActivity extends Activity implements OnClickListener, TextWatcher, IErrorCode {
	private ProgressDialog progressDialog; // 滚动条
	private LinearLayout wordLayout;
	private TextView wordCountText; // 字数
	private TextView textView; // 修改的类型
	private TextView topTilTextView; // 标题
	private Button saveBtn; // 保存
	private String parameter;
	private CacheManager cacheManager;
	private EditText editText; // 编辑
	private UserBill userBill = new UserBill();
	/**
	 * "1" selects the nickname and "2" the signature; initData, saveInfo, setUser and
	 * onTextChanged all branch on it.
	 */
	private String type;
	private String text;
	/**
	 * 0 makes the signature read-only in initData; any other value leaves it editable.
	 */
	private int ismine;

	/**
	 * Codes: 1 shows a toast from arg1. UserBill.update answers 0 when saved (RESULT_OK and
	 * finish) or -1 with its message when not.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				toast(msg.arg1);
				break;
			case 0:
				stopProgressDialog();
				toast(R.string.upload_success);
				// MineInfoActivity re-reads the cached user only when it gets RESULT_OK, so a
				// failed save leaves its screen unchanged.
				setResult(RESULT_OK);
				finish();
				break;
			case -1:
				stopProgressDialog();
				Toast.makeText(ModifyInfoActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_mine_info);
		cacheManager = new CacheManager(getApplicationContext());
		// initUI must run first because initData writes to the views it looks up.
		initUI();
		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		editText = (EditText) findViewById(R.id.modify_edit);
		editText.addTextChangedListener(this);
		topTilTextView = (TextView) findViewById(R.id.tv_title);
		topTilTextView.setText(getResources().getString(R.string.login_userinfo));
		ImageButton backButton = (ImageButton) findViewById(R.id.back_butt);
		backButton.setVisibility(ImageView.VISIBLE);
		backButton.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.save_butt);
		saveBtn.setText(getResources().getString(R.string.save));
		saveBtn.setTextColor(getResources().getColor(R.color.white));
		saveBtn.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.hink);
		wordCountText = (TextView) findViewById(R.id.word_count_text);
		wordLayout = (LinearLayout) findViewById(R.id.word_layout);

	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		text = getIntent().getStringExtra("text");
		// jiebuy opens this screen only for the user's own profile and sends no "ismine".
		ismine = getIntent().getIntExtra("ismine", 1);
		// The text watcher is already attached, so this call fires onTextChanged and may enable
		// save; the disable at the end of initData undoes that.
		editText.setText(text);
		if (type.equals("1")) {
			topTilTextView.setText(getResources().getString(R.string.modify_nick_name));
			textView.setText(getResources().getString(R.string.nick_name_hink));
			parameter = "nickName";
			// A nickname is capped at 20 characters on one line, and its word counter is hidden.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			editText.setSingleLine(true);
			wordLayout.setVisibility(LinearLayout.GONE);
		} else if (type.equals("2")) {
			topTilTextView.setText(getResources().getString(R.string.sign_name));
			textView.setVisibility(TextView.GONE);
			parameter = "usersign";
			editText.setSingleLine(false);
			// A signature may span lines up to 100 characters, and its counter stays visible for
			// onTextChanged to fill.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
			if(ismine==0){
				// With no key listener, typing has no effect, so another user's signature can be
				// viewed but not changed.
				editText.setKeyListener(null);
			}
		}
		// Save stays off until the user edits the text, even if the starting text is not empty.
		saveBtn.setEnabled(false);
	}

	/**
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_butt:
			saveInfo();
			break;
		case R.id.back_butt:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存并上传修改好的信息
	 */
	private void saveInfo() {

		String text = editText.getText().toString();
		// The filter accepts up to 20 characters but this rejects more than 12. For example, a
		// 15-character nickname shows nickname_tolong and nothing is uploaded. A signature gets no
		// check here beyond its 100-character filter.
		if (type.equals("1") && text != null && text.length() > 12) {
			// The toast goes through handler code 1 rather than being shown directly.
			sendIntent(R.string.nickname_tolong);
			
		} else {
			// stopProgressDialog dismisses this dialog when the handler gets code 0 or -1.
			progressDialog = new ProgressDialog(this);
			setUser(text);
		}
	}

	// 返回用户修改信息
	private void setUser(final String text) {
		// UserBill.update stores the new name or signature in the cached user once the server
		// accepts it, and answers on handler. The signature must not be null, so a nickname
		// change sends the current one again.
		if (type.equals("1")) {
			String signature = cacheManager.getUserInfo(getApplicationContext()).getSignature();
			// Both branches pass INIT_NODATA_NULL in the second text slot; a signature change also
			// passes it in the first.
			userBill.update(handler, getApplicationContext(), text, INIT_NODATA_NULL,
					signature == null ? "" : signature, 0L, 0L);
		} else {
			userBill.update(handler, getApplicationContext(), INIT_NODATA_NULL, INIT_NODATA_NULL, text, 0L, 0L);
		}
	}

	private void sendIntent(int toastTextId) {
		Message message = new Message();
		message.arg1 = toastTextId;
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * 系统消息提示
	 */
	protected void toast(int toastTextId) {
		Toast.makeText(this, toastTextId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 *      int, int, int)
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * 
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
	 *      int, int)
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For a nickname, save is enabled only while the text is not empty.
		if (s.length() > 0) {
			saveBtn.setEnabled(true);
		} else {
			saveBtn.setEnabled(false);
		}
		// For a signature, the counter shows the length and save stays enabled even at length 0,
		// so a signature can be cleared.
		if (type.equals("2")) {
			wordCountText.setText(String.valueOf(s.length()));
			saveBtn.setEnabled(true);
		}
	}

	/**
	 * 关闭圆形骨动条
	 */
	private void stopProgressDialog() {
		// The null check covers replies that arrive when no dialog exists, and clearing the field
		// stops a second dismiss.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
