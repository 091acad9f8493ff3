/*
 * Shows the device's phone contacts as an alphabetised invite list with a letter bar for jumping
 * between letter groups. onCreate creates the adapter, loads each contact with a non-empty number
 * as a child of the adapter's root node, and sorts the children by pinyin. It then builds
 * alphaIndexer from that sorted order, so the index and the list rows agree. A touched letter
 * appears in a floating TextView added to the WindowManager, scrolls the list to the first row
 * with that letter, and is hidden again two seconds after the last touch.
 */
package com.misavan.xjwifi.ui.dial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.MyLetterListView;
import com.misavan.xjwifi.ui.common.tree.TreeNode;
import com.misavan.xjwifi.util.CimUtils;

import java.util.HashMap;
import java.util.List;

public class InviteActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in onCreate before any contacts are loaded, because both contact loaders add rows
	 * straight to its root node.
	 */
	public ContactsAdapter chatAdapter = null;
	private TextView mDialogText;  //翻页时 中间显示的字母
	private WindowManager mWindowManager;
	/**
	 * Maps a letter key to the position of the first contact whose title gives that letter.
	 * setAlphaIndexer rebuilds it and the letter bar listener reads it.
	 */
	private HashMap<String, Integer> alphaIndexer;//存存AphaTitle项的position的map  
	/**
	 * Has the same length as the list, but only positions where a new letter group starts are
	 * filled; the others stay null.
	 */
	private String[] sections;//用于存放存在的汉语拼音的首字母  direct the first array adpter data as the pinyin's characters
	private MyLetterListView letterListView; // a righter bar
	private ListView listView;
	/**
	 * One shared instance, so removeCallbacks can cancel a pending hide before a new one is
	 * scheduled.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();
    	
	// 游标返回的结果 -- result of the cursor 
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	
	// 联系人显示名称 -- contact's name or display name in here
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码 -- phone number
	private static final int PHONES_NUMBER_INDEX = 1;
	
	public ContactsAdapter getChatAdapter() {
		return chatAdapter;
	}
	
	public void setChatAdapter(ContactsAdapter chatAdapter) {
		this.chatAdapter = chatAdapter;
	}
	
	/**
	 * Expects lstUsers already sorted in display order and records a position only where a title's
	 * letter differs from the previous title's letter. Example: letters a, a, b give {a:0, b:2}.
	 * If the list were unsorted, a letter seen again later would overwrite its entry with the
	 * later position.
	 */
	private void setAlphaIndexer(List<TreeNode> lstUsers) {
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[lstUsers.size()];

		for (int index = 0; index < lstUsers.size(); index++) {
			// name 为汉字或英文
			String currentStr = CimUtils.getAlpha(CimUtils.getPinYin(lstUsers.get(index).getTitle()));

			// A single-space sentinel stands in for the row before position 0, so the first row
			// starts a group unless its own letter is that same string.
			String previewStr = (index - 1) >= 0 ? CimUtils.getAlpha(CimUtils.getPinYin(lstUsers.get(index - 1).getTitle())) : " ";
			
			if (!previewStr.equals(currentStr)) {
				String name = CimUtils.getAlpha(CimUtils.getPinYin(lstUsers.get(index).getTitle()));
				alphaIndexer.put(name, index);
				sections[index] = name;
			}
		}
	}
	
	/**
	 * 移除字母窗口
	 */
	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite_view);
        mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        
        listView = (ListView) findViewById(R.id.contactListview);
        // The adapter must exist before getPhoneContacts, which adds rows through chatAdapter.
        chatAdapter = createListView(listView);
        TextView contextTv = (TextView) findViewById(R.id.topTile);
		contextTv.setText("邀请好友");
		 //返回按钮
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is shown in its own window rather than in the
		// activity layout.
		mDialogText = (TextView) inflater.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// Posting defers adding the overlay window until the current message, including the rest
		// of onCreate, has finished.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flags make the overlay neither focusable nor touchable, so it never takes
				// input away from the list beneath it.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});
        // Load, then sort, then index: the index positions are valid only for the sorted order
        // that the adapter displays.
        getPhoneContacts();
        chatAdapter.getRoot().sortByPinYin();
        setAlphaIndexer(chatAdapter.getRoot().children);
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only hides the overlay when the activity leaves the foreground; the window stays
		// attached until onDestroy removes it.
		removeWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addView made in the posted runnable in onCreate.
		mWindowManager.removeView(mDialogText);
	}
	
	/**创建好友的listview和adapter
	 * @param listView 好友列表
	 * @return 列表的adapter
	 */
	public ContactsAdapter createListView(ListView listView) {
		// Adapter
		ContactsAdapter listAdapter = new ContactsAdapter(this);
		// 加载
		listView.setAdapter(listAdapter);
		// A transparent cache color hint keeps the list background visible while the list scrolls.
		listView.setCacheColorHint(0);

		return listAdapter;
	}
	/*
	 * 得到手机通讯录联系人信息
	 */
	public void getPhoneContacts() {  
		ContentResolver resolver = getContentResolver();  
		  
		// 获取手机联系人  
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);  
		  
		if (phoneCursor != null) {  
		    // Each row becomes one list entry. The name is the node title and the number is stored
		    // as the description that getView shows as the info line.
		    while (phoneCursor.moveToNext()) {  
		        
		    //得到手机号码  
		    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
		    //当手机号码为空的或者为空字段 跳过当前循环  
		    if (TextUtils.isEmpty(phoneNumber))  
		        continue;  
		        
		    //得到联系人名称  
		    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);  
		    // A contact with no display name gets a fixed placeholder title rather than an empty
		    // one.
		    if(contactName==null || contactName.equals("")) {
		    	contactName = "未知";
		    } 
		    if(phoneNumber!=null) {
		    	TreeNode fatherItem = new TreeNode(contactName, false); 
		    	fatherItem.setDescription(phoneNumber);
		    	chatAdapter.getRoot().add(fatherItem);
		    	// Notifies the list once for every row added, not once after the loop.
		    	chatAdapter.notifyDataSetChanged();
		    }
		    }     
		    phoneCursor.close();  
		}   
	}
	//得到手机SIM卡联系人人信息
	public void getSIMContacts() {  
		ContentResolver resolver = getContentResolver();  
		  
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		// Reads SIM contacts with the same projection, so the same index constants are applied to
		// this provider's columns.
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);  
		  
		if (phoneCursor != null) {  
		    while (phoneCursor.moveToNext()) {       
		        //得到手机号码  
		        String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
		        //当手机号码为空的或者为空字段 跳过当前循环  
		        if (TextUtils.isEmpty(phoneNumber))  
		            continue;  
		            
		        //得到联系人名称  
		        String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);  
		        if(contactName==null || contactName.equals("")) {
			    	contactName = "未知";
			    } 
		        
		        if(phoneNumber!=null) {
			    	TreeNode fatherItem = new TreeNode(contactName, false); 
			    	fatherItem.setDescription(phoneNumber);
			    	chatAdapter.getRoot().add(fatherItem);
			    	chatAdapter.notifyDataSetChanged();
			    }
		    }     
		        
		    phoneCursor.close();  
		}   
	}  
	/**好友列表的Adapter类**/
	 @SuppressLint("DefaultLocale")
	 public class ContactsAdapter extends BaseAdapter {
	        private TreeNode root;
	        private Context context;
	        
	        public ContactsAdapter(Context context) {
                // The root is created expanded, and its size and get calls define the rows the
                // adapter shows.
                this.root = new TreeNode(true);
	            this.context = context;
	            
	            // set root is expand
	            root.setExpand(true);
	        }

	        public TreeNode getRoot() {
	            return this.root;
	        }
	        
	        public int getCount() {
	            return root.size();
	        }

	        public Object getItem(int position) {	        	
	            return root.get(position);
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	        	TreeViewHolder holder;
	        	// 当前显示项
	        	if (convertView == null) {
	        		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			convertView = inflater.inflate(R.layout.invite_item, null);
	    			holder = new TreeViewHolder();
	    			holder.alphaText = ((TextView) convertView.findViewById(R.id.alpha));
	    			holder.titleText = ((TextView) convertView.findViewById(R.id.title));
	    			holder.infoText = ((TextView) convertView.findViewById(R.id.info));
	    			convertView.setPadding(0, 0, 0, 0);
	    			// 重新设置
	    			convertView.setTag(holder);
	        	} else {
	        		holder = (TreeViewHolder) convertView.getTag();
	        	}

	            // 节点信息
	            TreeNode node = root.get(position);
	            
	            // 设置标题
	            holder.titleText.setText(node.getTitle());
	            holder.infoText.setText(node.getDescription());

				String currentStr = CimUtils.getAlpha(CimUtils.getPinYin(node.getTitle()));
				// Uses the same previous-row comparison as setAlphaIndexer, so a header is drawn
				// at exactly the positions the index records.
				String previewStr = (position - 1) >= 0 ? CimUtils.getAlpha(CimUtils.getPinYin(root.get(position - 1).getTitle())) : " ";
				
				if (!previewStr.equals(currentStr)) {
					holder.alphaText.setVisibility(View.VISIBLE);
					// Uppercasing affects only the displayed header; the index keys keep the form
					// getAlpha returned.
					currentStr = currentStr.toUpperCase();
					holder.alphaText.setText(currentStr);
				} else {
					// GONE rather than just hidden, so a recycled row that had a header does not
					// keep its space.
					holder.alphaText.setVisibility(View.GONE);
				}
	            return convertView;
	        }
	        /**
	         * 分组条目的元素
	         */
	        public final class TreeViewHolder {
				private TextView alphaText;//字母索引
				private TextView titleText;//人名
				private TextView infoText;//电话号码
			}
	       
	 }

	 private final class RemoveWindow implements Runnable {
			@Override
			public void run() {
				removeWindow();
			}
		}
	
	 private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
			@Override
			public void onTouchingLetterChanged(final String s) {
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText(s);
				mHandler.removeCallbacks(mRemoveWindow);
				// Cancelling first restarts the 2000 ms timer on each letter change, so the
				// overlay stays up until two seconds after the last one.
				mHandler.postDelayed(mRemoveWindow, 2000);
				//得到该字母首位出现的位置  
				if(alphaIndexer.get(s)!=null){      
					int position = alphaIndexer.get(s);   
					listView.setSelection(position);
				}
			}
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
