/*
 * Shows a cash-coupon amount and links to the coupon history. buildData calls
 * userBill.queryCashcoupon, which replies on handler. A reply with what 0 writes message.arg1,
 * formatted and prefixed with ¥, into tv_cashroll_result, and a reply with what -1 toasts
 * message.obj as text. Tapping my_cash_roll_lay opens MyCashRollListActivity.
 */
package com.misavan.jiebuy.ui.activitys.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 我的现金券
 */
public class MyCashRollActivity extends BaseActivity {
	private LinearLayout my_cash_roll_lay;
	private TextView tv_cashroll_result;
	/**
	 * Created along with the activity, so it already exists when buildData uses it.
	 */
	private UserBill userBill = new UserBill();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "我的现金券";
		super.onCreate(savedInstanceState, R.layout.my_cash_roll_lay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_cash_roll_lay:
			startActivity(MyCashRollListActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	protected void buildConvertView() {
		my_cash_roll_lay = (LinearLayout) findViewById(R.id.my_cash_roll_lay);
		tv_cashroll_result = (TextView) findViewById(R.id.tv_cashroll_result);
	}

	@Override
	protected void buildListeners() {
		my_cash_roll_lay.setOnClickListener(this);

	}

	@Override
	protected void buildData() {
		userBill.queryCashcoupon(handler, getApplicationContext());
	}

	/**
	 * The no-argument constructor binds the handler to the thread that builds the activity, the
	 * main thread, so handleMessage may update views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// arg1 is an int, so the amount arrives as a whole number before NumberUtil
				// formats it.
				tv_cashroll_result.setText("¥"
						+ NumberUtil.parseDecimalFormat(message.arg1));

				break;
			case -1:

				// String.valueOf prints "null" if the failure message carries no object.
				StringUtils.toast(getApplicationContext(),
						String.valueOf(message.obj));
				break;
			default:
				break;
			}
		};
	};
}
