/*
 * Shows the user's conversation list: recent chats read from the "userchat" table plus three fixed
 * entries (WiFi chat, network phone, system messages). Each entry is a TreeNode under the
 * adapter's root, and the list is ordered by the index set on each node through sortIndex. Socket
 * callbacks registered on the SocketNoticeListers singleton wrap their data in Messages for the
 * handler, so list changes run on the main thread. Unread counts come from CacheManager, and the
 * total is pushed to the main activity's listener when it is set. Long-pressing a recent chat
 * opens a dialog whose delete button routes back to onClick to remove it.
 */
package com.misavan.xjwifi.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.adapter.chat.ChatNodeAdapter;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.db.DatabaseHelper;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.xjwifi.ui.chat.ChatRecordListActivity;
import com.misavan.xjwifi.ui.common.base.OldBaseActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomChatListDialog;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.xjwifi.ui.mine.MineInfoActivity;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.bl.vo.UserChat;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordActivity extends OldBaseActivity implements View.OnClickListener {

	private ChatNodeAdapter adapter;
	private ListView messageNodeList;
	private RelativeLayout noChatLayout;
	private List<TreeNode> userChats;

	private SocketNoticeListers msgLister;

	/**
	 * Pre-incremented before each use, so live events get 1, 2, 3 and so on. A later event
	 * therefore always carries a larger index than an earlier one.
	 */
	private int index = 0;// 统计排序
	/**
	 * Counts down 0, -1, -2 across rows loaded newest first. Newer stored chats get larger
	 * indexes, and every live event (index 1 or more) outranks all stored rows.
	 */
	private int idIndex = 0;
	
	/**
	 * Set on long-press and read by the delete click in onClick. It is not cleared after removal.
	 */
	private TreeNode longTreeNodeDel;

	private CustomChatListDialog customChatListDialog;
	private CacheManager cacheManager;
	private TextView topTilTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_info);

		cacheManager = new CacheManager(getApplicationContext());

		// initUI must run first because initData uses the views and msgLister that it sets up.
		initUI();
		initData();
	}

	private void initUI() {
		topTilTextView = (TextView) findViewById(R.id.topTile);

		messageNodeList = (ListView) findViewById(R.id.message_node_list);
		noChatLayout = (RelativeLayout) findViewById(R.id.no_chat_layout);

		// Socket 消息回调;
		msgLister = SocketNoticeListers.getInstance();

		messageNodeList.setOnItemClickListener(onItemClickListener);

	}

	private void initData() {
		topTilTextView.setText(R.string.message);

		messageNodeList.setOnItemLongClickListener(onItemLongClickListener);

		// getAllLastChatRecord creates the adapter, which getChatRecordNum and every handler case
		// read through adapter.getRoot().
		getAllLastChatRecord();
		getChatRecordNum();

		chatRecordActivityLister();
		chatSysMesageActivityLister();
		updateChatRecordActivityLister();
		updateChatRecordSortLister();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.misavan.xjwifi.sysmessage");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -99999L is the chat id given to the system-message entry in addSysMessage. After the
			// decCount call, the cached total is resent to the main screen and the per-row counts
			// are refreshed.
			cacheManager.decCount(getApplicationContext(), -99999L);

			if (msgLister.mainActivityLister != null) {
				msgLister.mainActivityLister.sendMsgNum(cacheManager.fullCount());
			}
			getChatRecordNum();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass for every key, so this activity handles no
		// key presses itself.
		return false;
	}

	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			adapter.setSelected(-1);
			adapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			TreeNode treeNode = (TreeNode) adapterView.getItemAtPosition(position);
			UserChat userChat = (UserChat) treeNode.getData();
			// ACCOST opens the WiFi chat list, STRANGE a profile, SYS_MESSAGE the system messages,
			// and NETWORK_PHONE a network check. Any other type, including stored NEARLY rows,
			// opens a chat.
			if (userChat.getType().equals(CimConsts.ChatListType.ACCOST)) {
				Intent intent = new Intent();
				intent.setClass(ChatRecordActivity.this, ChatRecordListActivity.class);
				startActivity(intent);
			} else if (userChat.getType().equals(CimConsts.ChatListType.STRANGE)) {
				startMineInfoActivity(userChat);
			} else if (userChat.getType().equals(CimConsts.ChatListType.SYS_MESSAGE)) {
				startSysMessageListActivity();
			} else if (userChat.getType().equals(CimConsts.ChatListType.NETWORK_PHONE)) {
				startNetworkPhoneListActivity();
			} else {
				startChatActivity(userChat);
			}

		}

	};
	
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			TreeNode treeNode = (TreeNode) adapterView.getItemAtPosition(position);
			UserChat userChat = (UserChat) treeNode.getData();
			// Only NEARLY rows can be deleted. The fixed entries return false, so a long-press on
			// them is not consumed.
			if (userChat.getType().equals(CimConsts.ChatListType.NEARLY)) {
				longTreeNodeDel = treeNode;
				openChatListDialog();
				return true;
			}
			return false;
		}
	};

	private void startSysMessageListActivity() {
		Intent intent = new Intent();
		intent.setClass(ChatRecordActivity.this, SysMessageListActivity.class);
		startActivity(intent);
	}

	private void startNetworkPhoneListActivity() {
		// The dial screen opens only after isNetWorkConntect confirms a WiFi connection.
		isNetWorkConntect(ChatRecordActivity.this);
	}

	private void startMineInfoActivity(UserChat userChat) {
		Intent intent = new Intent();
		intent.putExtra("id", String.valueOf(userChat.getUcChatId()));
		intent.putExtra("userName", userChat.getUcChatName());
		intent.putExtra("userFaceUrl", userChat.getUserFaceUrl());
		intent.setClass(ChatRecordActivity.this, MineInfoActivity.class);
		startActivity(intent);
	}

	private void isNetWorkConntect(Context context) {
		NetworkInfo networkInfo = CimUtils.getNetWorkInfo(context);
		// On WiFi the dial screen is started by its action string. On mobile data a toast refuses
		// network calls, and with no network or any other type a toast asks the user to check
		// WiFi.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			Intent intent = new Intent("com.misavan.xjwifi.ui.dial.DialActivity");
			startActivity(intent);
		} else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			StringUtils.toast(context, "对不起，3G网络不允许使用网络电话 请在wifi下使用");
		} else {
			StringUtils.toast(context, "网络异常，请查看wifi是否开启");
		}
	}

	private void startChatActivity(UserChat userChat) {

		// A row whose chat id equals the logged-in user's id opens that user's profile instead of
		// a chat.
		if (userChat.getUcChatId() != cacheManager.getUserInfo(getApplicationContext()).getId()) {
			Intent intent = new Intent();
			intent.putExtra("id", String.valueOf(userChat.getUcChatId()));
			intent.putExtra("userName", userChat.getUcChatName());
			intent.putExtra("userFaceUrl", userChat.getUserFaceUrl());
			intent.setClass(ChatRecordActivity.this, ChatActivity.class);
			startActivity(intent);
		} else {
			startMineInfoActivity(userChat);
		}

	}

	private void openChatListDialog() {

		// Passing this as the listener sends the dialog's delete button click back to onClick
		// below.
		customChatListDialog = new CustomChatListDialog(ChatRecordActivity.this, R.style.myDialog, this);

	}

	public void closeChatListDialog() {

		if (customChatListDialog != null && customChatListDialog.isShowing()) {
			customChatListDialog.dismiss();
		}

	}
	

	/**
	 * Removes one chat everywhere it lives: the userchat row matching the node id, the userChats
	 * list, the adapter root and the cached unread count. The main screen's total is then updated,
	 * and the empty layout is shown if the root has no children.
	 */
	private void removeItem(TreeNode treeNode){
		
		String id = String.valueOf(treeNode.getId());
		DatabaseHelper.getInstance(getApplicationContext())
				.delete("userchat", "ucChatId=?", new String[] { id });
		userChats.remove(treeNode);
		adapter.getRoot().removeNode(treeNode.getId());
		cacheManager.remove(getApplicationContext(), treeNode.getId());
		if (msgLister.mainActivityLister != null) {
			msgLister.mainActivityLister.sendMsgNum(cacheManager.fullCount());
		}
		if (adapter.getRoot().size() == 0) {
			noChatLayout.setVisibility(View.VISIBLE);
			messageNodeList.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Copies each node's cached unread count by chat id, then re-sorts and refreshes. With no
	 * children nothing runs, not even notifyDataSetChanged.
	 */
	private void getChatRecordNum() {
		List<TreeNode> nodes = adapter.getRoot().getChildren();
		if (nodes != null && nodes.size() > 0) {
			for (int i = 0; i < nodes.size(); i++) {
				TreeNode node = nodes.get(i);
				UserChat userChat = (UserChat) node.getData();
				int num = cacheManager.getCount(userChat.getUcChatId());
				userChat.setUnReadNum(num);
			}
			adapter.getRoot().sortIndex();
			adapter.notifyDataSetChanged();
		}
	}

	private void chatRecordActivityLister() {
		msgLister.chatRecordActivityLister = new SocketNoticeListers.ChatRecordActivityLister() {
			@Override
			public void sendMsgNum(int num, ChatMsgEntity chatMsgEntity) {
				// Socket callbacks only package data here; the UI work happens in handleMessage.
				// what codes: 0 new chat message, 1 count refresh, 4 move to top, 5 system unread
				// count.
				Message message = new Message();
				message.arg1 = num;
				message.obj = chatMsgEntity;

				message.what = 0;
				handler.sendMessage(message);
			}
		};
	}

	private void chatSysMesageActivityLister() {
		msgLister.chatSysMesageActivityLister = new SocketNoticeListers.ChatSysMesageActivityLister() {
			@Override
			public void sendMsgNum(int num) {
				Message message = new Message();
				message.arg1 = num;
				message.what = 5;
				handler.sendMessage(message);
			}
		};
	}

	private void updateChatRecordActivityLister() {
		msgLister.updateChatRecordActivityLister = new SocketNoticeListers.UpdateChatRecordActivityLister() {
			@Override
			public void updateMsg(long id) {
				String strId = String.valueOf(id);
				Message message = new Message();
				message.obj = strId;
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	private void updateChatRecordSortLister() {
		msgLister.updateChatRecordSortLister = new SocketNoticeListers.UpdateChatRecordSortLister() {
			@Override
			public void updateMsg(long id) {
				String strId = String.valueOf(id);
				Message message = new Message();
				message.obj = strId;
				message.what = 4;
				handler.sendMessage(message);
			}
		};
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isFind = false;
			switch (msg.what) {
			case 0:
				List<TreeNode> nodes = adapter.getRoot().getChildren();
				ChatMsgEntity chatMsgEntity = (ChatMsgEntity) msg.obj;
				int num = msg.arg1;
				if (nodes != null && nodes.size() > 0) {
					for (TreeNode treeNode : nodes) {
						UserChat userChat = (UserChat) treeNode.getData();
						// Matches on chat id and updates the first matching node in place, bumping
						// its index and re-sorting. The break stops after that first match.
						if (userChat.getUcChatId() == chatMsgEntity.getId()) {
							userChat.setUcLastTime(System.currentTimeMillis());
							// The greedy pattern replaces everything from the first "<img" to the
							// last ">" with one placeholder. For example, "hi <img a> and <img b>"
							// becomes "hi [图片]". Null text becomes "".
							userChat.setUcLastMessageText(chatMsgEntity.getText() == null ? "" : chatMsgEntity
									.getText().replaceAll("<img.*>", "[图片]"));
							userChat.setUcChatName(chatMsgEntity.getName());
							userChat.setUserFaceUrl(getFaceIndex(userChat.getUcChatId()));
							userChat.setUnReadNum(num);
							userChat.setUcChatType(chatMsgEntity.getType());
							treeNode.setIndex(++index);
							adapter.getRoot().sortIndex();
							adapter.notifyDataSetChanged();
							isFind = true;
							break;
						}
					}
					// No existing row for this sender, so a new node is appended.
					if (!isFind) {
						setChatNode(chatMsgEntity, num);
					}

				} else {
					// The first node after an empty list: switch from the empty layout to the list
					// before adding it.
					noChatLayout.setVisibility(View.GONE);
					messageNodeList.setVisibility(View.VISIBLE);
					setChatNode(chatMsgEntity, num);

				}
				break;
			case 1:
				// Resends the cached total to the main screen, then refreshes per-row unread
				// counts.
				if (msgLister.mainActivityLister != null) {
					msgLister.mainActivityLister.sendMsgNum(cacheManager.fullCount());
				}
				getChatRecordNum();
				break;
			case 2:

				addAdapter();

				break;
			case 3:
				adapter.notifyDataSetChanged();
				break;
			case 4:
				// The id arrives as a string and is parsed back to a long in
				// updateLastChatRecordById.
				String id = (String) msg.obj;
				updateLastChatRecordById(id);
				break;
			case 5:
				int sysnum = msg.arg1;
				List<TreeNode> sysnodes = adapter.getRoot().getChildren();
				if (sysnodes != null && sysnodes.size() > 0) {
					for (TreeNode treeNode : sysnodes) {
						UserChat userChat = (UserChat) treeNode.getData();
						// Only the system-message entry takes the pushed count; other rows keep
						// theirs.
						if (userChat.getType() == CimConsts.ChatListType.SYS_MESSAGE) {
							userChat.setUnReadNum(sysnum);
						}
					}
				}
				adapter.notifyDataSetChanged();

				break;
			}

		}
	};

	/**
	 * Builds a node from an incoming message with the next index, so it sorts like the newest live
	 * event. The type is not set here, unlike rows read from the database.
	 */
	private void setChatNode(ChatMsgEntity chatMsgEntity, int num) {
		UserChat chat = new UserChat();

		chat.setUcChatId(chatMsgEntity.getId());
		chat.setUcLastTime(System.currentTimeMillis());
		chat.setUcLastMessageText(chatMsgEntity.getText() == null ? "" : chatMsgEntity.getText().replaceAll(
				"<img.*>", "[图片]"));
		chat.setUcChatName(chatMsgEntity.getName());
		chat.setUserFaceUrl(getFaceIndex(chat.getUcChatId()));
		chat.setUcChatType(chatMsgEntity.getType());
		chat.setUnReadNum(num);

		TreeNode node = new TreeNode();
		node.setId(chat.getUcChatId());
		node.setData(chat);
		node.setIndex(++index);
		userChats.add(node);
		adapter.getRoot().add(node);
		adapter.getRoot().sortIndex();
		adapter.notifyDataSetChanged();
	}

	private void getAllLastChatRecord() {

		// Loads chats for the current user id, plus rows with no recipient, newest first. The
		// column order here must match the indexes read in getUserChat.
		Cursor cursor = DatabaseHelper
				.getInstance(getApplicationContext())
				.query("userchat",
						new String[] { "ucChatId", "ucChatName", "ucChatType", "ucLastTime", "ucLastMessageText" },
						"ucRecvUserId = " + cacheManager.getUserInfo(getApplicationContext()).getId()
								+ " or ucRecvUserId is null", null, "ucLastTime desc");

		userChats = new ArrayList<TreeNode>();

		while (cursor.moveToNext()) {
			TreeNode node = new TreeNode();
			UserChat chat = getUserChat(cursor);
			node.setId(chat.getUcChatId());
			node.setData(chat);
			node.setIndex(idIndex--);
			userChats.add(node);
		}
		cursor.close();

		TreeNode nodeMes = new TreeNode();
		nodeMes.setData(addAccost());
		// The fixed entries use 99999, 99998 and 99997. This keeps their order against each other
		// and apart from chat rows while index stays below 99997.
		nodeMes.setIndex(99999);
		userChats.add(nodeMes);

		TreeNode nodedial = new TreeNode();
		nodedial.setData(addNetworkPhone());
		nodedial.setIndex(99998);
		userChats.add(nodedial);

		TreeNode nodeSys = new TreeNode();
		nodeSys.setData(addSysMessage());
		nodeSys.setIndex(99997);
		userChats.add(nodeSys);

		addAdapter();
	}

	private UserChat addAccost() {
		UserChat userChat = new UserChat();
		userChat.setUcChatName(this.getResources().getString(R.string.wifi_chat));
		userChat.setUcLastMessageText(this.getResources().getString(R.string.wifi_chat_introduce));
		userChat.setType(CimConsts.ChatListType.ACCOST);
		return userChat;
	}

	private UserChat addSysMessage() {
		UserChat userChat = new UserChat();
		// This id is the one the system-message broadcast clears from the cache.
		userChat.setUcChatId(-99999L);
		userChat.setUcChatName(this.getResources().getString(R.string.sys_message));
		userChat.setUcLastMessageText(this.getResources().getString(R.string.sys_message));
		userChat.setType(CimConsts.ChatListType.SYS_MESSAGE);
		return userChat;
	}

	private UserChat addNetworkPhone() {
		UserChat userChat = new UserChat();
		userChat.setUcChatName(this.getResources().getString(R.string.network_phone));
		userChat.setUcLastMessageText(this.getResources().getString(R.string.network_phone_mes));
		userChat.setType(CimConsts.ChatListType.NETWORK_PHONE);
		return userChat;
	}

	private void addAdapter() {
		adapter = new ChatNodeAdapter(getApplicationContext(), userChats);
		messageNodeList.setAdapter(adapter);

		if (userChats.size() == 0) {
			noChatLayout.setVisibility(View.VISIBLE);
			messageNodeList.setVisibility(View.GONE);
		}
	}

	/**
	 * Columns 0 to 4 follow the projection in getAllLastChatRecord: id, name, chat type, last
	 * time, last text.
	 */
	private UserChat getUserChat(Cursor cursor) {
		UserChat userChat = new UserChat();
		userChat.setUcChatId(cursor.getLong(0));
		userChat.setUcChatName(cursor.getString(1));
		userChat.setUcChatType(cursor.getInt(2));
		userChat.setUcLastTime(cursor.getLong(3));
		userChat.setUcLastMessageText(cursor.getString(4));
		userChat.setUserFaceUrl(getFaceIndex(userChat.getUcChatId()));
		// Marking stored rows as NEARLY makes them deletable by long-press and sends their taps to
		// startChatActivity.
		userChat.setType(CimConsts.ChatListType.NEARLY);
		return userChat;
	}

	/**
	 * Returns the friend's logo value from the cache, or 0 when the user is not cached. The caller
	 * stores this in the face-URL field.
	 */
	private long getFaceIndex(long userId) {
		long faceIndex = 0;
		UserInfo userInfo = cacheManager.getFriendInfoById(userId);
		if (userInfo != null) {
			faceIndex = userInfo.getLogo();
		}

		return faceIndex;
	}

	private void updateLastChatRecordById(String id) {
		TreeNode root = adapter.getRoot().find(Long.parseLong(id));
		// Gives the chat the next live index, so it moves ahead of every earlier event.
		root.setIndex(++index);
		adapter.getRoot().sortIndex();
		adapter.notifyDataSetChanged();
	}

	class CustomPopupWindow extends PopupWindow {

		private Button button;

		public CustomPopupWindow(View contentView) {
			super(contentView);
			LayoutInflater inflater = (LayoutInflater) contentView.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// 引入窗口配置文件
			View view = inflater.inflate(R.layout.layout, null);
			button = (Button) view.findViewById(R.id.delete_btn);

			// 设置弹出窗体的宽和高
			this.setWidth(102);
			// The size is 102 by 90 raw pixels, not density-scaled units.
			this.setHeight(90);

			// 设置弹出窗体可点击
			this.setOutsideTouchable(true);
			this.setFocusable(true);
			// Outside touches can close a PopupWindow on older Android versions only when it has a
			// background, hence the transparent drawable.
			ColorDrawable mDrawable = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(mDrawable);
			this.setContentView(view);
		}

		public Button getButton() {
			return button;
		}

		public void setButton(Button button) {
			this.button = button;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The dialog is closed first, then the chat captured on long-press is removed. Nothing is
		// removed if no chat was captured.
		case R.id.chat_delete_btn:
			closeChatListDialog();
			if(longTreeNodeDel !=null){
				removeItem(longTreeNodeDel);
			}
			break;

		}
	}
}
