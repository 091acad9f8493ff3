/*
 * Shows the current-device screen. The top text gets a node id, looked up through commonBill using
 * the current SSID, when commonBill.isX9 is true, and the not_have string otherwise. The lower
 * text shows the cached auth log.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.uitl.AuthLog;
import com.misavan.xjwifi.R;

/**
 * 当前设备信息界面
 */
@SuppressWarnings("deprecation")
public class AuthLogActivity extends BaseActivity {
	private TextView authlog_information;
	private CommonBill commonBill = new CommonBill();
	private TextView authlog_phoneinfotv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_authlog);
	}
	
	@Override
	protected void init() {
		title = "当前设备";
	}
	
	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	protected void buildConvertView() {
		authlog_phoneinfotv = (TextView) findViewById(R.id.authlog_phoneinfotv);
		authlog_information =(TextView) findViewById(R.id.authlog_information);
	}

	@Override
	protected void buildListeners() {

	}

	@Override
	protected void buildData() {
		if(commonBill.isX9(this)){
			// The SSID of the current network is the key handed to getNodeIdFromXml; both calls
			// take the application context.
			String nodeID = commonBill.getNodeIdFromXml(getApplicationContext(), commonBill.getSSID(getApplicationContext()));
			authlog_phoneinfotv.setText(nodeID);
		}else {
			authlog_phoneinfotv.setText(getString(R.string.not_have));
		}
		// The log is read once, when the screen builds its data, so entries added later are not
		// shown until the screen is opened again.
		authlog_information.setText(AuthLog.getAuthCache());
		// ScrollingMovementMethod lets a log taller than the TextView scroll without wrapping it
		// in a ScrollView.
		authlog_information.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
	}
}
