/*
 * Shows the user's talk-time account in two table views: the balance with a rules link, and the
 * account name with a masked bound phone. The first time the fragment becomes visible, name,
 * balance and phone are read from the private preferences file and written into row TextViews kept
 * from findView. The balance is fetched again for the stored phone in two cases: when a
 * dial_telephone broadcast arrives, or when the rules screen returns RESULT_OK. A VoipInfo
 * callback posts the result to handler, and handler rewrites only the balance row.
 */
package com.misavan.xjwifi.ui.dial;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.shop.RegisterProvisionsActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.BasicItem;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.uitl.StringUtils;

/**
 * 分时账户
 */
public class AccountFragment extends Fragment {

	private UITableView tableView1, tableView2;
	private TextView account, userNameText, telText;
	private VoipInfo voipInfo;
	/**
	 * Request code for the rules screen; onActivityResult matches it with the literal case 1, so
	 * both must change together.
	 */
	private int REQUEST_CODE = 1;
	private String userName, money, tel;
	/**
	 * Set once the preferences have been loaded, so later visibility changes do not reload them;
	 * nothing resets it.
	 */
	private boolean isUserVisibleHint;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that built the fragment. For what 0, obj carries a
		// VoipInfo whose raw money goes through the one-argument updateAccount, which adds the
		// label.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				VoipInfo v = (VoipInfo) msg.obj;
				updateAccount(v.getMoney());
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Receiving this broadcast action refreshes the balance for the stored tel; it is registered
	 * in registerBoradcastReceiver.
	 */
	private String ACTION_NAME = "dial_telephone";
	// 注册广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_NAME)) {
				getVoipInfoMoney(tel);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.tabc_layout, null);
		findView(parent);
		return parent;
	}

	/**
	 * Wraps a count in the balance label, so "12" becomes "账户余额 : 12分钟".
	 */
	public String getMoney(String money) {
		return "账户余额 : " + money + "分钟";
	}

	private void findView(View parent) {
		// 账户余额／兑换／获取规则
		tableView1 = (UITableView) parent.findViewById(R.id.uitableview1);

		// Row 0 starts at a balance of 0, and clicking it only shows a not-supported toast; row 1
		// opens the rules screen.
		tableView1.addBasicItem(new BasicItem(R.drawable.account_s,
				getMoney("0"),
				getResources().getString(R.string.exchange)));
		tableView1.addBasicItem(R.drawable.account_j,
				getResources().getString(R.string.acquisition_rules));
		tableView1.setClickListener(new UITableView.ClickUITableListener() {

			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					StringUtils.toast(getActivity(), "暂不支持，敬请期待！");
					break;
				case 1:
					startActivity();
					break;

				default:
					break;
				}

			}
		});
		tableView1.commit();
		// The title TextViews are taken from the rows after commit and kept, so the updateAccount
		// methods can rewrite the text in place.
		View accountView = tableView1.getRowView().get(0);
		account = (TextView) accountView.findViewById(R.id.title);

		// 账户名／绑定手机号
		tableView2 = (UITableView) parent.findViewById(R.id.uitableview2);
		// Both rows start with fixed name and phone text until getSharedPreference replaces them.
		tableView2.addBasicItem(new BasicItem(R.drawable.account_r,
				getResources().getString(R.string.accout_name) + " " + "100000001",
				null, null, false));
		tableView2.addBasicItem(new BasicItem(R.drawable.account_p,
				getResources().getString(R.string.bind_phone) + showPhoneNumber("02300001234"), null, null, false));
		tableView2.commit();
		View accoutNameView = tableView2.getRowView().get(0);
		userNameText = (TextView) accoutNameView.findViewById(R.id.title);
		View bindPhoneView = tableView2.getRowView().get(1);
		telText = (TextView) bindPhoneView.findViewById(R.id.title);
	}

	/**
	 * A RESULT_OK return from this screen triggers a balance refresh in onActivityResult.
	 */
	private void startActivity() {
		Intent i = new Intent();
		i.putExtra("type", "acquisitionRules");
		i.setClass(getActivity(), RegisterProvisionsActivity.class);
		startActivityForResult(i, REQUEST_CODE);
	}

	/**
	 * Each key defaults to an empty string, so a missing phone shows as just the label and a
	 * missing balance as "账户余额 : 分钟".
	 */
	private void getSharedPreference() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				"sharedPreferences_voipInfo", getActivity().MODE_PRIVATE); // 实例化SharedPreferences对象
		userName = sharedPreferences.getString("userName", "");
		money = sharedPreferences.getString("money", "");
		tel = sharedPreferences.getString("tel", "");

		String cornet = getResources().getString(R.string.accout_name) + " "
				+ userName;
		String EncryptionTel = getResources().getString(R.string.bind_phone)
				+ showPhoneNumber(tel);
		updateAccount(getMoney(money), cornet, EncryptionTel);
		isUserVisibleHint = true;

	}

	/**
	 * Takes the raw minute count; the three-argument overload expects text that is already
	 * formatted.
	 */
	public void updateAccount(String money) {
		account.setText(getMoney(money));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == getActivity().RESULT_OK) {
				getVoipInfoMoney(tel);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts a lookup for tel and puts the callback in VoipInfo's static voipInfoLister field; a
	 * non-null result is posted to handler as what 0, and handler updates the row.
	 */
	private void getVoipInfoMoney(String tel) {
		voipInfo = new VoipInfo(getActivity().getApplicationContext());
		voipInfo.getVoipInfo(tel);
		VoipInfo.voipInfoLister = new VoipInfo.VoipInfoLister() {

			@Override
			public void result(VoipInfo v) {
				if (v != null) {
					Message message = new Message();
					message.what = 0;
					message.obj = v;
					handler.sendMessage(message);
				}

			}
		};
	}

	/**
	 * Replaces the characters at indices 3 to 6 with '*', so "02300001234" becomes "023****1234";
	 * strings of three characters or fewer come back unchanged.
	 */
	private String showPhoneNumber(String tel) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tel.length(); i++) {
			char temp = tel.charAt(i);
			if (i > 2 && i < 7)// 隐藏第4-7位
				temp = '*';
			sb.append(temp);
		}
		return sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered on every resume and unregistered only in onDestroy.
		registerBoradcastReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	};

	// 注册广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads the preferences only on the first visible call; updateAccount needs the views from
		// findView to exist by then.
		if (isVisibleToUser) {
			if (!isUserVisibleHint) {
				getSharedPreference();
			}
		}
	}

	public void updateAccount(String count, String cornet, String bindPhone) {

		account.setText(count);
		userNameText.setText(cornet);
		telText.setText(bindPhone);

	}

}
