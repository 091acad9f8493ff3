/*
 * Shows the signed-in user's system messages as a paged list backed by the local message store.
 * PagingActivity drives loading by calling getList, which hands its handler to CimChatMessageBill,
 * and builds rows through the adapter from registerAdapter. A tap either opens an external camera
 * app (type "201") or opens the message link in WebViewActivity with the session id filled in. A
 * long press remembers the node and opens a dialog whose delete button comes back to onClick,
 * which removes the message from the database and the list.
 */
package com.misavan.xjwifi.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.CimChatMessageBill;
import com.misavan.xjwifi.bll.CommonBill;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.data.CachMsg;
import com.misavan.xjwifi.lister.CommonLister;
import com.misavan.xjwifi.net.socket.SocketNoticeListers;
import com.misavan.xjwifi.net.socket.message.CimChatMessage;
import com.misavan.xjwifi.net.socket.message.CimSysMessage;
import com.misavan.xjwifi.ui.common.base.PagingActivity;
import com.misavan.xjwifi.ui.common.base.PagingAdapter;
import com.misavan.xjwifi.ui.common.dialog.CustomSysListDialog;
import com.misavan.xjwifi.ui.common.tree.TreeNode;
import com.misavan.xjwifi.ui.web.WebViewActivity;
import com.misavan.jiebuy.uitl.StringUtils;

public class SysMessageListActivity extends PagingActivity implements
		View.OnClickListener {

	/**
	 * Shared listener registry; onDestroy uses it to notify a chat-record screen, if one is
	 * registered, with the -99999L key.
	 */
	private SocketNoticeListers msgLister;
	private CimChatMessageBill cimChatMessageBill;
	private CacheManager cacheManager;
	private CommonBill commonBill;
	private CustomSysListDialog customChatListDialog;
	/**
	 * Node chosen by the last long press, kept until the dialog's delete button is clicked.
	 */
	private TreeNode longTreeNodeDel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 必须要调用
		super.onCreate(savedInstanceState, R.layout.sys_message_list,
				1);
		cacheManager = new CacheManager(getApplicationContext());
		cimChatMessageBill = new CimChatMessageBill();
		msgLister = SocketNoticeListers.getInstance();

		commonBill = new CommonBill(this.getApplicationContext());

		// The exit-banner flag is cleared before the tab listener is told 2, so one saved flag
		// triggers that callback only once.
		if (commonBill.getExitClickBanner(getApplicationContext())) {
			commonBill.saveExitClickBanner(getApplicationContext(), false);
			if (CommonLister.initialSelectedTab != null) {
				CommonLister.initialSelectedTab.result(2);
			}
		}

		// 界面初始化
		initView();
		// 数据初始化，分页请求数据
		initData();
	}

	/**
	 * 界面初始化,设置title，添加返回按钮
	 */
	private void initView() {
		TextView topTilTextView = (TextView) findViewById(R.id.topTile);
		topTilTextView.setText(this.getResources().getString(
				R.string.sys_message));
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	/**
	 * 数据初始化，分页请求初始页数据
	 */
	private void initData() {
		// The first page is requested by queueing message 10005 on the inherited handler, so
		// loading runs after onCreate returns and not inside it.
		pagingHandler.sendEmptyMessage(10005);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicks from the delete dialog land here because the activity was passed to it as its
		// listener.
		case R.id.chat_delete_btn:
			closeChatListDialog();
			if (longTreeNodeDel != null)
				removeItem(longTreeNodeDel);
			break;
		case R.id.back_button:
			finish();
			break;
		}
	}

	/**
	 * 删除选中item
	 */
	private void removeItem(TreeNode treeNode) {
		// The row is deleted from the database first, then from the adapter tree by the same id,
		// so both stay keyed alike.
		CimChatMessage bo = (CimChatMessage) treeNode.getData();
		// 删除数据库中指定id的信息
		cimChatMessageBill.delSysMessageListById(getApplicationContext(),
				bo.getId());

		// 从PagingAdapter中移除此id的node
		getPagingAdapter().getRoot().removeNode(bo.getId());

		// Once the last row is gone the empty-state layout replaces the list.
		if (getPagingAdapter().getRoot().size() == 0) {
			getNoChatLayout().setVisibility(View.VISIBLE);
			getmListView().setVisibility(View.GONE);
		}

		// 让Adapter更新自己
		getPagingAdapter().notifyDataSetChanged();
	}

	/**
	 * 获取数据
	 */
	@Override
	public void getList() {
		// Pages are keyed by user id plus the page and end values tracked by PagingActivity;
		// results come back through pagingHandler.
		cimChatMessageBill.getSysMessageList(getApplicationContext(),
				pagingHandler,
				cacheManager.getUserInfo(getApplicationContext()).getUserId(),
				this.getPage(), this.getEnd());
	}

	/**
	 * 注册Adapter，每种页面对应一种Adapater
	 */
	@Override
	public PagingAdapter registerAdapter() {
		return new SysMessageListAdapter(this.getApplicationContext());
	}

	/**
	 * item 加监听操作
	 */
	@Override
	public void getOnItemClickListener(TreeNode treeNode) {
		CimChatMessage m = (CimChatMessage) treeNode.getData();
		CimSysMessage sysmMsg = m.getSysMessage();
		// Type "201" sends the href to the camera app. Any other type opens a web page only when
		// href is non-empty and not "/web/index.ashx". For example, "a?{sessionId}" becomes
		// "a?sessionId=" followed by the cached session id.
		if ("201".equals(sysmMsg.getType())) {
			startX9Camera(sysmMsg.getHref());
		} else if (sysmMsg != null
				&& sysmMsg.getHref() != null
				&& (!sysmMsg.getHref().equals(""))
				& (!sysmMsg.getHref().equals("/web/index.ashx"))) {
			Intent intent = new Intent();
			String temp = sysmMsg.getHref().replace("{sessionId}",
					"sessionId="+cacheManager.getUserInfo(getApplicationContext()).getSessionId());
			intent.putExtra("url",temp);
			intent.putExtra("isUrlAddSessionId", 1);
			intent.setClass(SysMessageListActivity.this, WebViewActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void parcelableToTreeNode(Parcelable bo, TreeNode treeNode) {
		CimChatMessage p = (CimChatMessage) bo;
		// Only the id is copied onto the node; removeItem later finds the node by this id.
		treeNode.setId(p.getId());
	}

	@Override
	public void getOnItemLongClickListener(TreeNode treeNode) {
		longTreeNodeDel= treeNode;
		openChatListDialog();
	}

	/**
	 * 调起小九摄像头程序，传递sessionId和消息
	 */
	private void startX9Camera(String s) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("sessionId", cacheManager.getUserInfo(
					getApplicationContext()).getSessionId());
			bundle.putString("MSG", s);
			// The intent is limited to one package. If no activity there handles the action,
			// startActivity throws, and the catch turns that into a toast.
			Intent it = new Intent("xiao9.camera");
			it.setPackage("com.misavan.xiao9_camera");
			it.putExtras(bundle);
			startActivity(it);
		} catch (Exception e) {
			StringUtils.toast(this, "对不起您未安装小九摄像头");
		}
	}
	
	

	/**
	 * 打开聊天信息删除dialog
	 */
	private void openChatListDialog() {
		// The dialog receives this activity as its click listener so its delete button reaches
		// onClick.
		customChatListDialog = new CustomSysListDialog(this, R.style.myDialog,
				this);
	}

	/**
	 * 关闭信息删除dialog
	 */
	public void closeChatListDialog() {
		if (customChatListDialog != null && customChatListDialog.isShowing()) {
			customChatListDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen is shown, the cached messages under the -99999L key are removed.
		CachMsg.getInstance().remove(getApplicationContext(),
				-99999L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgLister.updateChatRecordActivityLister != null)
			msgLister.updateChatRecordActivityLister
					.updateMsg(-99999L);
	}
}
