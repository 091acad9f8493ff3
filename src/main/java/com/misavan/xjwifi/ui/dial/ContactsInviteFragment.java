/*
 * Lists the phone's contacts, sorted by pinyin letter, with a letter sidebar, a search box and a
 * tap-to-open call record screen. onCreateView starts a pool-thread read of the contacts provider.
 * The nodes it builds go into allPhoneList and into a batch posted to the main-thread handler,
 * which adds them to the adapter root, sorts them and builds the letter-to-position index. Each
 * search-box change rebuilds the root from allPhoneList, then sorts and re-indexes. The sidebar
 * shows the touched letter in a window overlay and scrolls to that letter's first row.
 */
package com.misavan.xjwifi.ui.dial;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.jiebuy.ui.activitys.common.view.MyLetterListView;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.uitl.CimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分时打电话，通讯录
 */
public class ContactsInviteFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	// 查询的联系人字段
	private static final String[] PHONES_PROJECTION = new String[] {
			"display_name", "data1", "photo_id", "contact_id" };
	// 联系人名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;
	private EditText searchEditText;
	private TextView delTextView;// 清除内容
	private ListView listView;
	public ContactsAdapter chatAdapter = null;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * Every contact read from the phone. It is a copy-on-write list, so the main-thread search
	 * loop iterates a stable snapshot while the pool thread appends.
	 */
	private List<TreeNode> allPhoneList = new CopyOnWriteArrayList<TreeNode>();
	private MyLetterListView letterListView;
	/**
	 * A single shared Runnable, so removeCallbacks can cancel the pending hide before a new one is
	 * scheduled.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();

	/**
	 * 设置汉字首字母
	 * 
	 * @param list
	 */
	private void setAlphaIndexer(List<TreeNode> list) {
		if (list == null) {
			return;
		}
		// Rebuilt on each call. A letter maps to the first position where it appears, and sections
		// is filled only at those positions; other slots stay null.
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		String currentStr, previewStr;
		for (int i = 0; i < list.size(); i++) {
			currentStr = CimUtils.getAlpha(CimUtils.getPinYin(list.get(i).getTitle()));
			// Position 0 is compared with a single space, so it starts a group. For example,
			// sorted alphas a, a, b give alphaIndexer {a=0, b=2} and sections [a, null, b].
			previewStr = (i - 1) >= 0 ? CimUtils.getAlpha(CimUtils.getPinYin(list.get(i - 1)
					.getTitle())) : " ";

			if (!previewStr.equals(currentStr)) {
				String name = CimUtils.getAlpha(CimUtils.getPinYin(list.get(i)
						.getTitle()));
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}

	}

	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}

	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View parent = inflater.inflate(R.layout.tabb_layout, null);
		delTextView = (TextView) parent.findViewById(R.id.contact_del);
		delTextView.setOnClickListener(this);

		searchEditText = (EditText) parent.findViewById(R.id.contact_search);
		searchEditText.addTextChangedListener(watcher);

		mWindowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		listView = (ListView) parent.findViewById(R.id.contact_Listview);
		listView.setOnItemClickListener(this);
		chatAdapter = new ContactsAdapter(getActivity());
		listView.setAdapter(chatAdapter);

		// overlay
		mDialogText = (TextView) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The overlay is added to the window manager in a posted runnable that runs after
		// onCreateView returns; onDestroy removes it, while onPause only hides it.
		mHandler.post(new Runnable() {
			public void run() {
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});

		// Contacts are read off the main thread; the results come back through handler.
		ThreadPoolUtils.submit(new Runnable() {

			@Override
			public void run() {
				getPhoneContacts();
			}
		});

		// 添加导航
		letterListView = (MyLetterListView) parent
				.findViewById(R.id.MyLetterListView);
		letterListView
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						mDialogText.setVisibility(View.VISIBLE);
						mDialogText.setText(s);
						// Each letter change cancels the pending hide and schedules a new one, so
						// the overlay disappears 500 ms after the last change.
						mHandler.removeCallbacks(mRemoveWindow);
						mHandler.postDelayed(mRemoveWindow, 500);

						// Jumps only when the touched letter equals a key as getAlpha produced it;
						// getView upper-cases only the displayed header, not the key.
						if (alphaIndexer != null && alphaIndexer.get(s) != null) {
							int position = alphaIndexer.get(s);

							listView.setSelection(position);
						}
					}
				});

		return parent;
	}

	@Override
	public void onPause() {
		super.onPause();
		removeWindow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWindowManager.removeView(mDialogText);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化列表与适配器
	 * 
	 * @param listView
	 *            列表
	 * @return 适配器
	 */
	public ContactsAdapter createListView(ListView listView) {
		// Builds a second adapter on the application context and attaches it; a cache color hint
		// of 0 makes the scrolling cache transparent.
		ContactsAdapter listAdapter = new ContactsAdapter(getActivity()
				.getApplicationContext());
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(0);
		return listAdapter;
	}

	/**
	 * 得到手机通讯录联系人信息
	 */
	public void getPhoneContacts() {
		// Runs on a pool thread and touches no views; it only fills the lists and posts to
		// handler.
		ContentResolver resolver = getActivity().getApplicationContext()
				.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				// Rows with an empty number were skipped above; an empty or missing name becomes
				// 未知.
				if (contactName == null || contactName.equals(""))
					contactName = "未知";
				if (phoneNumber != null) {
					TreeNode node = new TreeNode(contactName, false);
					node.setDescription(phoneNumber);
					// Each node goes into allPhoneList, the source for later searches, and into
					// list, the batch handed to the UI.
					allPhoneList.add(node);
					list.add(node);
				}
			}

			phoneCursor.close();
			// Nothing is posted when the query returns a null cursor, so the list stays empty.
			Message msg = new Message();
			msg.obj = list;
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Field initializers run at construction, so handler exists before getPhoneContacts posts
		// to it even though it is declared later. It runs on the looper of the thread that created
		// the fragment.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<TreeNode> tempList = (ArrayList<TreeNode>) msg.obj;
				updataAdapter(tempList);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 更新列表
	 * 
	 * @param tempList
	 *            联系人
	 */
	private void updataAdapter(ArrayList<TreeNode> tempList) {
		// Appends the batch, sorts, and then rebuilds the letter index from the sorted children,
		// so index positions match the rows on screen.
		for (TreeNode node : tempList) {
			chatAdapter.getRoot().add(node);
		}
		chatAdapter.getRoot().sortByABC();
		setAlphaIndexer(chatAdapter.getRoot().children);
		chatAdapter.notifyDataSetChanged();
	}

	public class ContactsAdapter extends BaseAdapter {

		/** 视图 **/
		private TreeNode root = new TreeNode(true);

		private Context context = null;

		/**
		 * The root is expanded; getCount, getItem and getView all read its children by position.
		 */
		public ContactsAdapter(Context context) {
			this.context = context;
			this.root.setExpand(true);
		}

		public TreeNode getRoot() {
			return root;
		}

		@Override
		public int getCount() {
			return root.size();
		}

		@Override
		public Object getItem(int position) {
			return root.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TreeViewHolder treeViewHolder;
			String currentStr;
			String previewStr;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.invite_item, null);
				treeViewHolder = new TreeViewHolder();
				treeViewHolder.alphaText = (TextView) convertView
						.findViewById(R.id.alpha);
				treeViewHolder.titleText = (TextView) convertView
						.findViewById(R.id.title);
				treeViewHolder.infoText = (TextView) convertView
						.findViewById(R.id.info);
				// 隐藏邀请按钮
				Button inviteButton = (Button) convertView
						.findViewById(R.id.invite_button);
				inviteButton.setVisibility(View.GONE);

				convertView.setTag(treeViewHolder);
			} else {
				treeViewHolder = (TreeViewHolder) convertView.getTag();
			}

			TreeNode node = root.children.get(position);
			treeViewHolder.titleText.setText(node.getTitle());
			treeViewHolder.infoText.setText(node.getDescription());
			currentStr = CimUtils
					.getAlpha(CimUtils.getPinYin(node.getTitle()));
			previewStr = (position - 1) >= 0 ? CimUtils.getAlpha(CimUtils
					.getPinYin(root.children.get(position - 1).getTitle())) : " ";
			// Follows the same rule as setAlphaIndexer: a header shows only on the first row of
			// each letter group, so headers line up with the positions the sidebar jumps to.
			if (!previewStr.equals(currentStr)) {
				treeViewHolder.alphaText.setVisibility(View.VISIBLE);
				currentStr = currentStr.toUpperCase();
				treeViewHolder.alphaText.setText(currentStr);
			} else {
				treeViewHolder.alphaText.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 视图缓存类
		 */
		public final class TreeViewHolder {
			private TextView alphaText;
			private TextView titleText;
			private TextView infoText;// 手机号码
		}

	}

	public TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence str, int arg1, int arg2,
				int arg3) {

			// The delete button is visible while there is text; every change, including one that
			// empties the box, re-filters the list.
			if (str.length() > 0 && str != null) {
				showHideDelTextView(true);
			} else {
				showHideDelTextView(false);
			}
			queryContactByName(str.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	};

	/**
	 * 按照关键字查询
	 * 
	 * @param name
	 */
	@SuppressLint("DefaultLocale")
	private void queryContactByName(String name) {
		// Matching is a case-sensitive substring test on name or number. An empty query matches
		// every contact, because contains("") is true, and that is how clearing the box restores
		// the full list.
		chatAdapter.getRoot().clear();
		TreeNode querRootTreeNode = new TreeNode(true);
		for (TreeNode n : allPhoneList) {
			if (n.getTitle().contains(name)
					|| n.getDescription().contains(name)) {
				chatAdapter.getRoot().add(n);
				querRootTreeNode.add(n);
			}
		}
		chatAdapter.getRoot().sortByABC();
		setAlphaIndexer(chatAdapter.getRoot().children);
		chatAdapter.notifyDataSetChanged();

	}

	/**
	 * 重新加载数据源所有数据
	 */
	private void againInitData() {
		// Rebuilds the adapter from every stored contact in the same order as a search: clear,
		// add, sort, re-index, notify.
		chatAdapter.getRoot().clear();
		for (TreeNode tempList : allPhoneList) {
			chatAdapter.getRoot().add(tempList);
		}
		chatAdapter.getRoot().sortByABC();
		setAlphaIndexer(chatAdapter.getRoot().children);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示或隐藏查询删除按钮
	 * 
	 * @param show
	 */
	private void showHideDelTextView(boolean show) {
		if (show) {
			delTextView.setVisibility(View.VISIBLE);
		} else {
			delTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * 清空查询内容
	 */
	private void clearText() {
		showHideDelTextView(false);// 隐藏删除图标
		// setText triggers watcher, which hides the button again and re-runs the search with an
		// empty query.
		searchEditText.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_del:
			clearText();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TreeNode node = (TreeNode) parent.getItemAtPosition(position);
		// getItemAtPosition reads the adapter root. Spaces are stripped from the number, so "123
		// 4567" becomes "1234567", and it is passed with the name to PhoneRecordsActivity.
		String numberPhone = node.getDescription().replaceAll(" ", "");
		Intent i = new Intent();
		i.putExtra("number", numberPhone);
		i.putExtra("name", node.getTitle());
		i.setClass(getActivity(), PhoneRecordsActivity.class);
		startActivity(i);

	}
}
