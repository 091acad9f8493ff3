/*
 * Shows a paged list of users and opens a profile on tap. onCreate hands the layout to
 * PagingActivity, then initData sets the title, sends 10005 to pagingHandler and reads the
 * location. getList fetches one page through ConnectBill and forwards the reply to pagingHandler
 * as 10003 on success or 10004 otherwise. getOnItemClickListener passes the chosen user's id, name
 * and logo to MineInfoActivity.
 */
package com.misavan.xjwifi.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.adapter.ChatRecordListAdapter;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.ConnectBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.ui.common.base.PagingActivity;
import com.misavan.xjwifi.ui.common.base.PagingAdapter;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.xjwifi.ui.mine.MineInfoActivity;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.vo.UserInfo;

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
		super.onCreate(savedInstanceState, R.layout.chat_info_list);
		cacheManager = new CacheManager(getApplicationContext());
		connectBill = new ConnectBill();
		commonBill = new CommonBill();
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
		pagingHandler
				.sendEmptyMessage(10005);
		// lat and lng stay 0 until these lines run, so a getList call before them would query with
		// zeros.
		LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
		lng = loc.getLongitude();
		lat = loc.getLatitude();
	}

	@Override
	public void getList() {
		// The main version lists the users near the phone (latitude first, no filter), a page at a
		// time from start - 1, with the answers the paging handler reads: 10003 with "datalist", or
		// 10004 with the error text.
		connectBill.getNearbyUser(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A copy is forwarded because the looper recycles msg once handleMessage returns;
				// the copy keeps the reply's obj and data under the new what.
				Message paging = Message.obtain(msg);
				// Any code other than PAGE_GET_LIST_YES is passed on as a failure.
				paging.what = msg.what == IErrorCode.PAGE_GET_LIST_YES ? 10003 : 10004;
				pagingHandler.sendMessage(paging);
			}
		}, getApplicationContext(), getStart() - 1, getEnd(), lat, lng, "", -1, -1);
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
		// The node's data must be a UserInfo, or the cast throws.
		UserInfo userInfo = (UserInfo) treeNode.getData();
		Intent intent = new Intent();
		// The user id is passed as a string, and userFaceUrl carries the getLogo value.
		intent.putExtra("id", String.valueOf(userInfo.getId()));// 传值到详细界面
		intent.putExtra("userName", userInfo.getName());
		intent.putExtra("userFaceUrl", userInfo.getLogo());
		intent.setClass(this, MineInfoActivity.class);
		startActivity(intent);
	}

}
