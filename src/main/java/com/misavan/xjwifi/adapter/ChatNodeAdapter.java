/*
 * Shows the chat list, where each row is a TreeNode child of a private root and its data is a
 * UserChat bound to name, last message, time, unread badge and avatar. Avatars for ordinary chats
 * come from ImgLoader. When an asynchronous load finishes, its callback posts message 1001 to a
 * Handler, which calls notifyDataSetChanged so the rows are bound again. getTime turns a
 * last-message timestamp into a label relative to now.
 */
package com.misavan.xjwifi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.image.CircularImage;
import com.misavan.xjwifi.ui.common.imagedown.ImgCallback;
import com.misavan.xjwifi.ui.common.imagedown.ImgLoader;
import com.misavan.xjwifi.ui.common.tree.TreeNode;
import com.misavan.xjwifi.util.CimConsts;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.xjwifi.vo.chat.UserChat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatNodeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Every row comes from this root: getCount, getItem and getView all index its children.
	 */
	private TreeNode root = new TreeNode(true);
	private int selected = -1;
	
	/**
	 * Nodes from the list are added to root in order; the list itself is not kept.
	 */
	public ChatNodeAdapter(Context context,List<TreeNode> userChats){
		this.context = context;
		for(int i = 0; i < userChats.size(); i++){
			root.add(userChats.get(i));
		}
		
	}
	
	public TreeNode getRoot(){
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
	public View getView(int position, View view, ViewGroup parent) {
		// Each child's data must be a UserChat or this cast fails.
		TreeNode treeNode = (TreeNode) root.get(position);
		UserChat userChat = (UserChat)treeNode.getData();
		ViewControl view_control = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.chat_node,null);
			view_control = new ViewControl();
			view_control.setImageView((CircularImage) view.findViewById(R.id.chat_logo_imge));
			view_control.setChatNameText((TextView) view.findViewById(R.id.chat_name));
			view_control.setChatRecordText((TextView) view.findViewById(R.id.chat_record));
			view_control.setChatTimeText((TextView) view.findViewById(R.id.chat_distance));
			view_control.setChatRecordNumText((TextView) view.findViewById(R.id.chat_record_num));
			view.setTag(view_control);
		}else{
			view_control = (ViewControl) view.getTag();
		}
		
		view_control.getChatNameText().setText(userChat.getUcChatName());
		
		// 76 = 语音消息
		if(userChat.getUcChatType() == 76 ){
			view_control.getChatRecordText().setText(context.getResources().getString(R.string.sound_message));
        }else
        {
        	view_control.getChatRecordText().setText(userChat.getUcLastMessageText());
        }
		
		
		
		// Only NEARLY rows show a time, and only when a last time is set. Every other branch
		// clears the text, so a recycled row never keeps an old time.
		if (userChat.getType().equals(CimConsts.ChatListType.NEARLY)) {
			if (userChat.getUcLastTime() != 0) {
				view_control.getChatTimeText().setText(getTime(userChat.getUcLastTime()));
			} else {
				view_control.getChatTimeText().setText("");
			}
		} else {
			view_control.getChatTimeText().setText("");
		}
		
		// An unread count of zero hides the badge with GONE so it takes no space; otherwise the
		// count is shown as text.
		if (userChat.getUnReadNum() != 0) {
			view_control.getChatRecordNumText().setText(userChat.getUnReadNum()+"");
			view_control.getChatRecordNumText().setVisibility(View.VISIBLE);
		} else {
			view_control.getChatRecordNumText().setVisibility(View.GONE);
		}
		
		// The special list types get fixed icons, and any other type loads the user's face.
		if(userChat.getType().equals(CimConsts.ChatListType.ACCOST)){//邂逅
			view_control.getImageView().setImageResource(R.drawable.nearly_header);
		} else if(userChat.getType().equals(CimConsts.ChatListType.SYS_MESSAGE)){//系统消息
			view_control.getImageView().setImageResource(R.drawable.icon_recent_sysmsg);
		} else if(userChat.getType().equals(CimConsts.ChatListType.NETWORK_PHONE)){//网络电话
			view_control.getImageView().setImageResource(R.drawable.icon_voip);
		}else{
			getHeaderImg(userChat.getUserFaceUrl(), view_control.getImageView());
		}
		return view;
	}
	
	/**
	 * Returns HH:mm for a time on today's date, a weekday name for an earlier time in the current
	 * week starting Monday, and yyyy-MM-dd otherwise.
	 */
	private String getTime(long time) {
		String getStrTime = "";
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		String nowToday = sdfDate.format(System.currentTimeMillis());
		String today = sdfDate.format(time);
		if (today.equals(nowToday)) {
			getStrTime = sdfTime.format(time);
		} else {
			// 取本周7天的第一天（周一的日期）
			Calendar cal = Calendar.getInstance();
			// Example: on a Wednesday DAY_OF_WEEK is 4, giving 3, and the add below moves back 2
			// days to Monday. On Sunday it is 1, giving 0, which is remapped to 7 so the add moves
			// back 6 days rather than forward.
			int dayWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;// 1 = 星期一 2 = 星期二 0 = 星期日
			if (dayWeek == 0) {
				dayWeek = 7;
			}
			cal.add(Calendar.DATE, -dayWeek + 1);// 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
			// Clearing hour, minute and second makes the bound the start of Monday.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			if (time >= cal.getTimeInMillis()) {
				// 在本周内，显示星期几
				cal.setTimeInMillis(time);
				dayWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
				switch (dayWeek) {
				case 1:
					getStrTime = "星期一";
					break;
				case 2:
					getStrTime = "星期二";
					break;
				case 3:
					getStrTime = "星期三";
					break;
				case 4:
					getStrTime = "星期四";
					break;
				case 5:
					getStrTime = "星期五";
					break;
				case 6:
					getStrTime = "星期六";
					break;
				case 0:
					getStrTime = "星期天";
					break;
				}
			} else {
				getStrTime = sdfDate.format(time);
			}
		}
		return getStrTime;
	}
	
	/**
	 * A face id of 0, or from 1 to 100, gets the default header, and larger ids are loaded. When
	 * loadImg returns null, the placeholder is shown and the callback later triggers a rebind.
	 */
	public void getHeaderImg(long headerImgUrl,final ImageView imageView){
		if(headerImgUrl == 0){
			imageView.setImageResource(R.drawable.header);
		}else{
			if(headerImgUrl > 100){
				String path = "http://im1.chat-host.example:8878/cimls/images/userface/" + headerImgUrl + "-100-10.jpg";
				String filePath = PicUtils.getUserHeadPathNoLas("", context);
				Bitmap bitmap = ImgLoader.getInstance().loadImg(0, path, filePath, new ImgCallback() {
					@Override
					public void refresh(Bitmap bitmap) {
						if(bitmap != null){
							// The callback only sends a signal; the list is refreshed on the
							// handler's thread instead of views being touched here.
							handler.sendEmptyMessage(1001);
						}
					}
				});
				if(bitmap!= null){
					imageView.setImageBitmap(bitmap);
				}else{
					imageView.setImageResource(R.drawable.header);
				}
			}else{
				imageView.setImageResource(R.drawable.header);
			}
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the adapter.
	 */
	private Handler handler = new Handler(){
		 public void handleMessage(Message msg){
			 switch (msg.what) {
			case 1001://头像下载完成，刷新列表
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		 }
	};

	/**
	 * selected is only stored and returned here; no binding code in this class reads it.
	 */
	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
