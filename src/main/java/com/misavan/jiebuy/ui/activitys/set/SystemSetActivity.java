/*
 * Builds the system settings screen from three one-row tables (check for updates, current device,
 * about us) and a logout button. The update row calls commonBill.getVersion, and its answer comes
 * back through the handler field. That handler either shows a toast or shows the update dialog,
 * depending on the stored update type. The other two rows open AuthLogActivity and
 * AboutUsActivity. Logout sends a finish broadcast, opens LoginActivity with the "exit_login"
 * result and finishes this screen.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 系统设置界面
 */
public class SystemSetActivity extends BaseActivity {
	private Button bt_login_exit;
	private UITableView tableView1;
	private UITableView tableView2;
	private UITableView tableView3;
	private CommonBill commonBill = new CommonBill();
	private CommonShared commonShared = new CommonShared();	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This class does not override init, so the title is set here, before super.onCreate runs.
		title = getResources().getString(R.string.system_set);
		super.onCreate(savedInstanceState, R.layout.system_set_lay);
	}

	@Override
	public void onClick(View v) {
		Intent intentRe;
		switch (v.getId()) {
		case R.id.bt_login_exit:
			Intent intent = new Intent();
			// Screens that register for this action can close on it, so login does not open on top
			// of them.
			intent.setAction("com.misavan.xjwifi.finish");
			sendBroadcast(intent);
			intentRe = new Intent();
			intentRe.putExtra("result", "exit_login");
			startActivity(LoginActivity.class, intentRe);
			// finish removes the settings screen itself, so back from login does not return here.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void buildConvertView() {
		bt_login_exit = (Button) findViewById(R.id.bt_login_exit);
		tableView1 = (UITableView) findViewById(R.id.uitableview1);
		// The installed version name is shown as the row's second text.
		tableView1.addBasicItem("检查更新", CimUtils.getAppVersionName(getApplicationContext()));
		tableView2 = (UITableView) findViewById(R.id.uitableview2);
		tableView3 = (UITableView) findViewById(R.id.uitableview3);
		tableView2.addBasicItem("当前设备");
		tableView3.addBasicItem("关于我们");
		// Each table is committed after its row is added, and only then are the rows shown.
		tableView1.commit();
		tableView2.commit();
		tableView3.commit();
	}
	
	/**
	 * Replies from commonBill.getVersion arrive here: VERSION_YES when the server has a newer
	 * version, VERSION_NO when the installed one is the newest.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//获取版本信息成功
			case VERSION_YES:
				// Even on VERSION_YES, an update type of 0 in shared storage leads only to the
				// "already newest" toast; any other value shows the update dialog.
				int updateType = commonShared.getUpdateType(getApplicationContext());
				if(updateType == 0){
					StringUtils.toast(getApplicationContext(), "已是最新版本，不需要更新！");
				}else{
					// The reply can arrive after the user has left, and showing a dialog on a
					// closing window would fail.
					if(!isFinishing()){
						// The window's context carries the activity theme and token that a dialog
						// needs, which the application context lacks.
						commonBill.showUpData(getWindow().getContext(), true);
					}
				}
				break;
				//已是最新版本
			case VERSION_NO:
				StringUtils.toast(getApplicationContext(), R.string.new_version);
				break;
			}
		};
	};

	@Override
	protected void buildListeners() {
		bt_login_exit.setOnClickListener(this);
		tableView1.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int index) {
				// The index is ignored because each table holds a single row.
				commonBill.getVersion(handler, getApplicationContext());
			}
		});
		tableView2.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int index) {
				StartActivityUtils.startActivity(SystemSetActivity.this, AuthLogActivity.class);
			}
		});
		tableView3.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int index) {
				StartActivityUtils.startActivity(SystemSetActivity.this, AboutUsActivity.class);
			}
		});
	}

	@Override
	protected void buildData() {
	}

    /**
     * Opens the dialer with the number filled in, in the same way as AboutUsActivity.call.
     */
    public void call(String phone) {   
    	startActivity(new Intent(   
                Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));   
	}
}
