/*
 * Builds a settings screen from three UITableView groups whose row clicks open other screens, show
 * web pages through SetActivity, ask CommonBill for the latest version, open the dialer or start
 * QR scanning. The version check is asynchronous: CommonBill gets this activity's handler and
 * answers with message codes that handleMessage turns into an update prompt or a toast. Logging
 * out clears the SystemParams singleton, starts LoginActivity and sends an exit broadcast before
 * finishing. A scan result comes back through onActivityResult and, when non-empty, is opened as a
 * page in SetActivity.
 */
package com.misavan.xjwifi.ui.set;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.CommonBill;
import com.misavan.xjwifi.ui.common.dialog.CustomAlertDialog;
import com.misavan.xjwifi.ui.common.dialog.CustomExitDialog;
import com.misavan.xjwifi.ui.common.table.widget.UITableView;
import com.misavan.xjwifi.ui.login.LoginActivity;
import com.misavan.xjwifi.ui.mine.MineInfoActivity;
import com.misavan.xjwifi.ui.qrcode.activity.MipcaActivityCapture;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.vo.SystemParams;

public class SystemSetActivity extends Activity implements View.OnClickListener {

	private TextView systemVersion;
	private Button exitProgram;
	private UITableView tableView1;
	private UITableView tableView2;
	private UITableView tableView3;
	private CustomExitDialog exitDialog;
	private SystemParams params;
	private TextView txWbText;
	private TextView txWbNickname;
	private TextView topTile;
	private CommonBill commonBill;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String accessToken;
	//用handler来与外部进行通信
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				commonBill.showUpData(SystemSetActivity.this);
				break;
			case 10002:
				Toast.makeText(SystemSetActivity.this, getResources().getString(R.string.new_version),Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * initList must run before initUI, because initUI writes into systemVersion, which initList
	 * looks up among tableView2's row views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_main);
		params=SystemParams.getInstance();
		commonBill=new CommonBill(getApplicationContext());
		initList();
		initUI();
		
	}

	private void initList() {
		tableView1 = (UITableView) findViewById(R.id.uitableview1);
		tableView1.addBasicItem(getResources().getString(R.string.base_userinfo));
		tableView1.addBasicItem(getResources().getString(R.string.tell_friend),getResources().getString(R.string.get_fee));
		tableView1.addBasicItem(getResources().getString(R.string.share_set));
		tableView1.addBasicItem(getResources().getString(R.string.sound_manager));
		// The index passed here follows the order of the addBasicItem calls above, so adding or
		// moving a row means changing these cases too.
		tableView1.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					Intent uintent=new Intent();
					uintent.setClass(SystemSetActivity.this, MineInfoActivity.class);
					startActivity(uintent);
					break;
				case 1:
					Intent invite=new Intent();
					invite.setClass(SystemSetActivity.this, InviteActivity.class);
					startActivity(invite);
					break;
				case 2:
					Intent toShareSet=new Intent();
					toShareSet.setClass(SystemSetActivity.this, ShareSetActivity.class);
					startActivity(toShareSet);
					break;
				case 3:
					Intent soundIntent=new Intent();
					soundIntent.setClass(SystemSetActivity.this, SoundSetActivity.class);
					startActivity(soundIntent);
					break;
				}
			}
		});
		 
		tableView1.commit();
		tableView2 = (UITableView) findViewById(R.id.uitableview2);
		tableView2.addBasicItem(getResources().getString(R.string.help));
		tableView2.addBasicItem(getResources().getString(R.string.upload), "当前版本未知");
		tableView2.addBasicItem(getResources().getString(R.string.custom_service_phone), "400-000-0000");
		tableView2.addBasicItem(getResources().getString(R.string.x9_about));
		
		tableView2.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int position) {
				switch (position) {
				case 0:
					//跳转到H5，来显示 帮助与反馈的界面
					setIntent("http://app.example/help.html", getResources().getString(R.string.help).toString());
					break;
				case 1:
					//获取最新的版本号
					commonBill.getVersion(handler,getApplicationContext());
					break;
				case 2:
					//跳转到本地的拨号，来拨打用户的客户服务热线
					call("400-000-0000");
					break;
				case 3:
					//跳转到H5，来显示 关于我们 界面
					setIntent("http://app.example/about.html", getResources().getString(R.string.x9_about));
					break;
				default:
					break;
				}
			}
		});
		tableView2.commit();
		//查看当前版本号
		systemVersion = (TextView) ((View) tableView2.getRowView().get(1)).findViewById(R.id.subtitle);

		tableView3 = (UITableView) findViewById(R.id.uitableview3);
		tableView3.addBasicItem(getResources().getString(R.string.scan_qrcode),"畅享全城免费wifi");
		tableView3.addBasicItem(getResources().getString(R.string.my_device));
		tableView3.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					//跳转到相机，用于扫描二维码
					Intent intent = new Intent();
					intent.setClass(SystemSetActivity.this, MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					break;
				case 1:
					//我的设备
					Intent intentAuth = new Intent();
					intentAuth.setClass(SystemSetActivity.this,AuthLogActivity.class);
					startActivity(intentAuth);
					break;
				default:
					break;
				}
			}
		});
		tableView3.commit();
	}

	private void initUI() {
		topTile = (TextView) this.findViewById(R.id.topTile);
		topTile.setText(getResources().getString(R.string.set));
		// Replaces the placeholder subtitle of the upload row with the installed version name read
		// through CimUtils.
		systemVersion.setText("当前版本"+CimUtils.getAppVersionName(getApplicationContext()));
		exitProgram = (Button) this.findViewById(R.id.exit_account);
		exitProgram.setOnClickListener(this);
		ImageButton backButton = (ImageButton) this.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * A missing or empty ACCESS_TOKEN in Util's shared storage counts as logged out and shows the
	 * login prompt; otherwise the back label and the stored NAME are shown.
	 */
	private void isLoginTxWb() {
		accessToken = Util.getSharePersistent(getApplicationContext(),
				"ACCESS_TOKEN");
		if (accessToken != null && !"".equals(accessToken)) {
			String name = Util
					.getSharePersistent(getApplicationContext(), "NAME");
			txWbText.setText(getResources().getString(R.string.back_tx_wb));
			txWbNickname.setText(name);
		} else {
			txWbText.setText(getResources().getString(R.string.login_tx_wb));
			txWbNickname.setText(getResources().getString(R.string.not_login_tx_wb));
		}
	}

	/**
	 * Dismisses only when the dialog exists and is showing, so it can be called at any time.
	 */
	private void closeExitDialog() {
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}

	/**
	 * The login screen gets userType 2 as a direct extra and flag=true inside a nested bundle
	 * under "bundle"; params is cleared before LoginActivity starts, and exit() then closes this
	 * screen.
	 */
	private void doLogout() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		Bundle bundle=new Bundle();
		intent.putExtra("userType", 2);
		bundle.putBoolean("flag", true);
		intent.putExtra("bundle", bundle);
		params.clear();
		startActivity(intent);
		exit();
	}

	/**
	 * Sends the "com.misavan.xjwifi.exit" action so any receiver registered for it can react, then
	 * finishes this activity.
	 */
	public void exit() {
		Intent intent = new Intent();
		intent.setAction("com.misavan.xjwifi.exit");
		sendBroadcast(intent);
		finish();
	}

	/**
	 * exit_btn and logout_btn close the exit dialog first; exit_account logs out directly without
	 * a dialog, and the back button just finishes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_btn:
			closeExitDialog();
			break;
		case R.id.logout_btn:
			closeExitDialog();
			doLogout();
			break;
			
		case R.id.exit_account:
			doLogout();
			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用于跳转到H5页面
	 * @param url
	 * @param title
	 */
	private void setIntent(String url,String title){
		// The url and title go to SetActivity as extras; the title is empty when the url comes
		// from a QR scan.
		Intent intent=new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.setClass(SystemSetActivity.this, SetActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Both buttons go through setNegativeButton, told apart by their view ids; "是" clears Util's
	 * shared storage and then refreshes the labels through isLoginTxWb, while "否" only dismisses.
	 */
	public void showDialog(){
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.setTitle("腾讯微博");
		ad.setMessage("是否退出腾讯微博");
		
		ad.setNegativeButton(R.id.submit_butt,
				"是",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
						Util.clearSharePersistent(SystemSetActivity.this);
						isLoginTxWb();
					}
				}, 0);
		ad.setNegativeButton(R.id.cancel_butt, "否",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				}, 0);
	}
	
	public void call(String phone){
		//打开拨号器
		Intent intentCon = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+phone));  
		startActivity(intentCon);
	}
	
	/**
	 * 重写此方法获取到二维码的结果值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Results other than RESULT_OK, such as a cancelled scan, are ignored.
			if (resultCode ==RESULT_OK ) {
				Bundle bundle = data.getExtras();
				//获取扫描出来的值
				String url = bundle.getString("result");
				// A null or empty "result" is skipped; anything else is opened with an empty
				// title.
				if (url!=null &&!url.equals("")) {
					//跳转到H5界面
					setIntent(url,"");
				}
			}
			break;
		default:
			break;
		}
	}
}
