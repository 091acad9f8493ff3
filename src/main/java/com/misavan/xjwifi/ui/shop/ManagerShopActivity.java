/*
 * Shows a shop management menu whose rows are the strings listed by ExpressUtil.managerId_Text, in
 * that array's order. Row 0 opens MainFragmentActivity and closes this screen; row 1 opens
 * WebViewActivity at Config.model_pages with the cached user's session id added. The back button
 * and the back key both show a confirmation dialog, and only confirming finishes the activity.
 */
package com.misavan.xjwifi.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.map.MineAdapter;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.xjwifi.util.Config;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.jiebuy.bl.vo.MoreFunction;

import java.util.ArrayList;
import java.util.List;

public class ManagerShopActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageButton backBtn;
	private TextView topTilTextView;
	private ListView listView;
	private MineAdapter adapter;
	/** 缓存 */
	private CacheManager cacheManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manager_shop);
		cacheManager=new CacheManager(getApplicationContext());
		initUI();
		initData();
	}
	
	private void initUI() {
		topTilTextView = (TextView) findViewById(R.id.topTile);
		topTilTextView.setText(getResources().getString(R.string.manager_shop));
		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
	    listView = (ListView) findViewById(R.id.manager_list);
	    listView.setOnItemClickListener(this);
	}
	
	
	private void initData() {
		List<MoreFunction> list = new ArrayList<MoreFunction>();
		// Each array entry is a string resource id turned into row text; the row index is stored
		// as the function's position.
		for (int i = 0; i < ExpressUtil.managerId_Text().length; i++) {
			MoreFunction  function = new MoreFunction();
			function.setImageIdIntroduced(getResources().getString(ExpressUtil.managerId_Text()[i]));
			function.setPosition(i);
			list.add(function);
		}
		adapter = new MineAdapter(this,list,1);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			showDialog();
			break;
		default:
			
			break;
		}
	}


	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order of ExpressUtil.managerId_Text; any other row does nothing.
		switch (position) {
		case 0:
			startActivity(new Intent().setClass(ManagerShopActivity.this, MainFragmentActivity.class));
			finish();
			break;

		case 1:
			// The session id is added with "&" as one more query parameter; this needs getUserInfo
			// to return a user.
			setIntent(Config.model_pages+"&sessionId="+cacheManager.getUserInfo(getApplicationContext()).getSessionId());
			break;
		default:
			break;
		}
	}
	
	private void setIntent(String url){
		Intent intent=new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "");
		intent.setClass(ManagerShopActivity.this, WebViewActivity.class);
		startActivity(intent);
	}
	

	/**
	 * Confirming dismisses the dialog and finishes the activity; cancelling only dismisses it.
	 */
	public void showDialog(){
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.getAd().setTitle(R.string.exit_program);
		ad.setMessage(R.string.is_back_system);
		
		ad.setNegativeButton(R.id.submit_butt,
				getString(R.string.query),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
						finish();
					}
				}, 0);
		ad.setNegativeButton(R.id.cancel_butt, getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				}, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, with repeat count 0, shows the dialog and is not passed to
		// super.onKeyDown; held repeats and every other key go to super.
		boolean onKeyDown = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			showDialog();
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	
	
}
