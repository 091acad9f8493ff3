package com.misavan.xjwifi.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.adapter.ChatRecordListAdapter;
import com.misavan.xjwifi.bll.CommonBill;
import com.misavan.xjwifi.bll.ConnectBill;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.ui.common.base.PagingActivity;
import com.misavan.xjwifi.ui.common.base.PagingAdapter;
import com.misavan.xjwifi.ui.common.tree.TreeNode;
import com.misavan.xjwifi.ui.mine.MineInfoActivity;
import com.misavan.xjwifi.vo.LocationInfo;
import com.misavan.xjwifi.vo.UserInfo;

/**
 * 聊天的好友
 */
public class ChatRecordListActivity extends PagingActivity implements
		View.OnClickListener {

	private CacheManager cacheManager;
	private ConnectBill connectBill;
	private CommonBill commonBill;
	private TextView topTile;
	private ImageButton backButton;
	private double lng, lat;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass onCreate takes the layout to inflate.
		super.onCreate(savedInstanceState, R.layout.chat_info_list);
		cacheManager = new CacheManager(getApplicationContext());
		connectBill = new ConnectBill(getApplicationContext());
		commonBill = new CommonBill(getApplicationContext());
		initUI();
		initData();
	}

	private void initUI() {
		topTile = (TextView) findViewById(R.id.topTile);
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	private void initData() {
		topTile.setText(getResources().getString(R.string.wifi_chat));
		// The message is queued, so it is handled after this method returns, by which time lng and
		// lat below are set.
		pagingHandler
				.sendEmptyMessage(10005);
		LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
		lng = loc.getLongitude();
		lat = loc.getLatitude();
	}

	@Override
	public void getList() {
		// The end index is inclusive. For example, a start of 0 and getEnd() of 10 request items 0
		// through 9.
		connectBill.getWifiConnImUser(pagingHandler, cacheManager
				.getUserInfo(getApplicationContext()).getSessionId(), getStart(),
				getStart() + getEnd() - 1, lng, lat);
	}

	@Override
	public PagingAdapter registerAdapter() {
		return new ChatRecordListAdapter(getApplicationContext());
	}

	// 监听BTN事件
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

	@Override
	public void getOnItemClickListener(TreeNode treeNode) {
		UserInfo userInfo = (UserInfo) treeNode.getData();
		Intent intent = new Intent();
		// The user id is passed as a string, and userFaceUrl carries the getFaceIndex value.
		intent.putExtra("id", String.valueOf(userInfo.getUserId()));// 传值到详细界面
		intent.putExtra("userName", userInfo.getNickName());
		intent.putExtra("userFaceUrl", userInfo.getFaceIndex());
		intent.setClass(this, MineInfoActivity.class);
		startActivity(intent);
	}

}
