/*
 * Shows a full-screen page listing the cached authentication log in a scrolling text view, with a
 * back button that closes the page. The device line shows the node id looked up for the current
 * SSID when commonBill.isX9 reports true, and the not_have text otherwise.
 */
package com.misavan.xjwifi.ui.set;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.CommonBill;
import com.misavan.xjwifi.util.AuthLog;

public class AuthLogActivity extends Activity implements View.OnClickListener{
	
	private CommonBill commonBill;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auth_log_lat);
		commonBill = new CommonBill(getApplicationContext());
		TextView topTile = (TextView) findViewById(R.id.topTile);
		TextView authText = (TextView) findViewById(R.id.auth_log_text);
		TextView auth_dev = (TextView) findViewById(R.id.auth_dev);
		
		ImageButton back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setVisibility(View.VISIBLE);
		back_button.setOnClickListener(this);
		topTile.setText(R.string.my_device);
		
		if(commonBill.isX9(this)){
			String sSID = commonBill.getSSID(getApplicationContext());
			// The node id is read from stored XML keyed by the current SSID.
			String nodeID = commonBill.getNodeIdFromXml(getApplicationContext(),sSID);
			auth_dev.setText("当前设备: "+nodeID);
		}else{
			auth_dev.setText(getString(R.string.not_have));
		}
		
		authText.setText(AuthLog.getAuthCache());
		// The scrolling movement method lets a plain TextView scroll through long log text without
		// a ScrollView.
		authText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}
}
