/*
 * Lets the user write a rated comment for one shop and send it through ConmentBill. The shop id
 * and title come from the launching intent. The send button checks that the text is non-empty and
 * at most 100 characters, then passes the session id from CacheManager, the shop id, the rating
 * and the text to ConmentBill together with this screen's handler, which receives the outcome. A
 * TextWatcher shows a live character count.
 */
package com.misavan.xjwifi.ui.comment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.ConmentBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.consts.ConmentConsts;

/**
 * Screen for writing one comment on a shop. After the request handler gets CONMENT_SHOP_YES it
 * returns RESULT_OK with "refresh" = true and closes.
 */
public class CommentAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Created only when a request is sent, so it stays null until the first valid submit.
	 */
	private CustomProgressDialog progressDialog;
	private CacheManager cacheManager;
	private Button appearBtn;
	private TextView topTile;
	private ImageButton backButton;
	private ConmentBill conmentBill;
	/**
	 * Stays 0 when the intent has no non-empty "shopId" extra.
	 */
	private long shopId;
	private String title;
	private RatingBar rating;
	private EditText txtcontent;
	private TextView contentSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_add);
		cacheManager = new CacheManager(this.getApplicationContext());
		conmentBill = new ConmentBill();
		initUI();
		initData();
	}

	private void initUI() {
		topTile = (TextView) this.findViewById(R.id.topTile);
		backButton = (ImageButton) this.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rating = (RatingBar) this.findViewById(R.id.rating);
		txtcontent = (EditText) this.findViewById(R.id.txtcontent);
		txtcontent.addTextChangedListener(watcher);
		contentSize = (TextView) this.findViewById(R.id.content_size);
		appearBtn = (Button) this.findViewById(R.id.appearBtn);
		appearBtn.setOnClickListener(this);
	}

	private void initData() {
		// The id arrives as a string; Long.parseLong throws NumberFormatException on non-numeric
		// text such as "12a".
		String strId = getIntent().getStringExtra("shopId");
		if (null != strId && !strId.equals("")) {
			shopId = Long.parseLong(strId);
			// Title is read only when an id is present; otherwise title stays null and the header
			// gets null text.
			title = getIntent().getStringExtra("title");
		}
		topTile.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appearBtn:
			commentShop();
			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}

	}

	// 提交
	private void commentShop() {
		String commentContent = txtcontent.getText().toString();
		if (checkIsNull(commentContent, R.string.comment_content)) {
			// length() counts UTF-16 units: 100 passes, 101 is rejected with a toast and nothing
			// is sent.
			if(commentContent.length()>100){
				Toast.makeText(this, "评论不能超过100字", Toast.LENGTH_SHORT).show();
			}else{
			progressDialog = new CustomProgressDialog(this);
			// Sends the bar's integer progress, not its float rating.
			conmentBill.commentShop(handler, cacheManager.getUserInfo()
					.getSessionId(), shopId, rating.getProgress(), txtcontent.getText().toString());
			}
		}
	}

	/**
	 * Returns true when the text is non-null and non-empty, so whitespace-only text passes;
	 * otherwise it shows a toast made of the field's label plus the not_null string and returns
	 * false.
	 */
	private boolean checkIsNull(String parameter, int strID) {
		boolean result = false;
		String errorToast = getResources().getString(strID)
				+ getResources().getString(R.string.not_null);
		if (null != parameter && !parameter.equals("")) {
			result = true;
		} else {
			Toast.makeText(this, errorToast, Toast.LENGTH_SHORT).show();
		}
		return result;

	}

	/**
	 * CONMENT_SHOP_YES closes the screen with a refresh result for the caller. CONMENT_SHOP_NO only
	 * shows msg.obj and keeps the screen open so the text can be resent.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConmentConsts.CONMENT_SHOP_YES:
				stopProgressDialog();
				Toast.makeText(CommentAddActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				intent.putExtra("refresh", true);
				CommentAddActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case ConmentConsts.CONMENT_SHOP_NO:
				stopProgressDialog();
				Toast.makeText(CommentAddActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};

	/**
	 * Does nothing if no request ever created a dialog.
	 */
	private void stopProgressDialog() {
		if (null != progressDialog) {
			progressDialog.stopProgressDialog();
		}
	}
	//监视评论字数
	TextWatcher watcher = new TextWatcher() {
		 @Override
		 public void afterTextChanged(Editable arg0) {
		 }

		 @Override
		 public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
		 int arg3) {
		 }
		 @Override
		 public void onTextChanged(CharSequence s, int start, int before,
		 int count) {
			// Example: 37 characters show "37/100个字". Typing past 100 is not blocked; the limit
			// applies only at submit.
			contentSize.setText(s.length()+"/100个字");
		 }
	};

}
