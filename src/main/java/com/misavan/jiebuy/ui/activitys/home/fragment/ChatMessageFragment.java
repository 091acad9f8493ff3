/*
 * Lists the current user's conversations from the userchat table, newest first, with unread counts
 * and faces taken from CacheManager. Socket listener callbacks and the system-message broadcast
 * all lead to handler, whose only job is loadChats, so the list is rebuilt on the thread that
 * created the handler rather than the socket thread. The listeners are installed into the
 * SocketNoticeListers singleton in buildListeners and cleared in onDestroy along with the
 * receiver. Deleting a conversation goes through removeChat, which updates the database, the cache
 * and the main screen's total count.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misavan.jiebuy.bl.bill.CimChatMessageBill;
import com.misavan.jiebuy.bl.vo.UserChat;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.db.DatabaseHelper;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.jiebuy.ui.adapter.chat.ChatNodeAdapter;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息(第4个标签)：最近会话和系统消息，按最后消息时间排列，显示未读数
 */
public class ChatMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView message_node_list;
	private View no_chat_layout;
	private ChatNodeAdapter adapter;
	private CacheManager cacheManager;
	private SocketNoticeListers msgLister;
	private CimChatMessageBill cimChatMessageBill = new CimChatMessageBill();

	/**
	 * Listeners are called from the socket thread, so every change reloads the list through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadChats();
		}
	};

	/**
	 * 从通知打开系统消息网页后，该类系统消息少一条未读
	 */
	private BroadcastReceiver sysMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without "ucId" uses 0.
			cacheManager.decCount(getApplicationContext(), intent.getLongExtra("ucId", 0));
			// The total changes, so the main screen's badge is updated before the list reloads.
			sendMainMsgNum();
			loadChats();
		}
	};

	@Override
	public int onMyCreateView() {
		return R.layout.main_chat_lay;
	}

	@Override
	protected void init() {
		super.init();
		title = "消息";
		// cacheManager and msgLister are set here because buildListeners, onResume and the
		// callbacks use them.
		cacheManager = new CacheManager(getApplicationContext());
		msgLister = SocketNoticeListers.getInstance();
	}

	@Override
	protected void buildConvertView(View convertView) {
		message_node_list = (ListView) convertView.findViewById(R.id.message_node_list);
		no_chat_layout = convertView.findViewById(R.id.no_chat_layout);
	}

	@Override
	protected void buildListeners() {
		message_node_list.setOnItemClickListener(this);
		message_node_list.setOnItemLongClickListener(this);
		// These callbacks ignore their arguments and only ask for a full reload.
		msgLister.chatRecordActivityLister = new SocketNoticeListers.ChatRecordActivityLister() {
			@Override
			public void sendMsgNum(int msgCount, ChatMsgEntity msgEntity) {
				handler.sendEmptyMessage(0);
			}
		};
		msgLister.updateChatRecordActivityLister = new SocketNoticeListers.UpdateChatRecordActivityLister() {
			@Override
			public void updateMsg(long id) {
				handler.sendEmptyMessage(0);
			}
		};
		msgLister.updateChatRecordSortLister = new SocketNoticeListers.UpdateChatRecordSortLister() {
			@Override
			public void updateMsg(long id) {
				handler.sendEmptyMessage(0);
			}
		};
		// 删除系统消息后，会话显示剩下的最新一条；没有剩下的就删除该会话
		msgLister.updateUserchatLastMessageTextByIdLister = new SocketNoticeListers.UpdateUserchatLastMessageTextByIdLister() {
			@Override
			public void sendMsgNum(long id, String message, long createtime) {
				// The database update runs on the caller's thread; only the list reload is handed
				// to handler.
				cimChatMessageBill.updateUserchatLastMessageTextById(getApplicationContext(), id, message, createtime);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void removeMsgNum(long id) {
				removeChat(id);
			}
		};
		// It is unregistered in onDestroy, and the two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		getFragmentActivity().registerReceiver(sysMessageReceiver,
				new IntentFilter(CimConsts.Receiver.SYSMESSAGE_RECEIVER_ACTION));
	}

	@Override
	protected void buildConvertData() {
		// The adapter starts empty; loadChats fills it on each onResume.
		adapter = new ChatNodeAdapter(getApplicationContext(), new ArrayList<TreeNode>());
		message_node_list.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadChats();
		sendMainMsgNum();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending reloads are dropped so that loadChats does not run after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		getFragmentActivity().unregisterReceiver(sysMessageReceiver);
		// Clearing the singleton's fields stops socket callbacks from reaching this destroyed
		// fragment.
		msgLister.chatRecordActivityLister = null;
		msgLister.updateChatRecordActivityLister = null;
		msgLister.updateChatRecordSortLister = null;
		msgLister.updateUserchatLastMessageTextByIdLister = null;
	}

	/**
	 * 读取当前用户的最近会话（userchat表），未读数取自缓存
	 */
	private void loadChats() {
		// Columns are read by position in the order of the projection array, so changing the
		// projection means changing the cursor indexes to match.
		long userId = cacheManager.getUserInfo(getApplicationContext()).getId();
		Cursor cursor = DatabaseHelper.getInstance(getApplicationContext()).query("userchat",
				new String[] { "ucChatId", "ucChatName", "ucChatType", "ucLastTime", "ucLastMessageText" },
				"ucRecvUserId=?", new String[] { String.valueOf(userId) }, "ucLastTime desc");
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		while (cursor.moveToNext()) {
			UserChat chat = new UserChat();
			chat.setUcChatId(cursor.getLong(0));
			chat.setUcChatName(cursor.getString(1));
			chat.setUcChatType(cursor.getInt(2));
			chat.setUcLastTime(cursor.getLong(3));
			chat.setUcLastMessageText(cursor.getString(4));
			chat.setUnReadNum(cacheManager.getCount(chat.getUcChatId()));
			chat.setUserFaceUrl(cacheManager.getFriendFaceIndex(getApplicationContext(), chat.getUcChatId()));
			TreeNode node = new TreeNode(false);
			node.setId(chat.getUcChatId());
			node.setData(chat);
			nodes.add(node);
		}
		cursor.close();
		// The adapter's root list is refilled in place rather than replaced.
		adapter.getRoot().clear();
		for (TreeNode node : nodes) {
			adapter.getRoot().add(node);
		}
		adapter.notifyDataSetChanged();
		// An empty result shows no_chat_layout and hides the list, and any result does the
		// opposite.
		no_chat_layout.setVisibility(nodes.size() == 0 ? View.VISIBLE : View.GONE);
		message_node_list.setVisibility(nodes.size() == 0 ? View.GONE : View.VISIBLE);
	}

	private void sendMainMsgNum() {
		// The total is sent only while the main screen has a listener set.
		if (msgLister.mainActivityLister != null) {
			msgLister.mainActivityLister.sendMsgNum(cacheManager.fullCount());
		}
	}

	/**
	 * Deletion order: the userchat row, then the cached unread count, the main screen's total, and
	 * finally a reload through handler. Using handler lets this also be called from the socket
	 * thread via removeMsgNum.
	 */
	private void removeChat(long id) {
		cimChatMessageBill.deleteUserchatLastMessageTextById(getApplicationContext(), id);
		cacheManager.remove(getApplicationContext(), id);
		sendMainMsgNum();
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserChat userChat = (UserChat) ((TreeNode) parent.getItemAtPosition(position)).getData();
		Intent intent = new Intent();
		// 系统消息(类型74)进入系统消息列表，其余进入聊天
		if (userChat.getUcChatType() == CimConsts.MessageType.MT_SYS_MESSAGE) {
			// The two target screens take different extra keys: "ucId" for the system message
			// list, and "id", "userName" and "logo" for a chat.
			intent.putExtra("ucId", userChat.getUcChatId());
			startActivity(SysMessageListActivity.class, intent);
		} else {
			intent.putExtra("id", userChat.getUcChatId());
			intent.putExtra("userName", userChat.getUcChatName());
			intent.putExtra("logo", userChat.getUserFaceUrl());
			startActivity(ChatActivity.class, intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final UserChat userChat = (UserChat) ((TreeNode) parent.getItemAtPosition(position)).getData();
		final CustomAlertDialog ad = new CustomAlertDialog(getFragmentActivity());
		ad.setMessage(getApplicationContext().getString(R.string.is_delete_nowmsg));
		ad.setNegativeButton(R.id.submit_butt, getApplicationContext().getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
						// Confirming deletes the conversation through the same path as the socket
						// remove callback.
						removeChat(userChat.getUcChatId());
					}
				}, 0);
		ad.setNegativeButton(R.id.cancel_butt, getApplicationContext().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				}, 0);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onClick(View v) {
	}
}
