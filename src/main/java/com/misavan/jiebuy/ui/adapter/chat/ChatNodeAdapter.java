package com.misavan.jiebuy.ui.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.UserChat;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 聊天最近列表适配器
 */
public class ChatNodeAdapter extends BaseAdapter implements IErrorCode {

    private Context context;

    /**
     * Rows are the direct children of root, in the order given to the constructor, so a list
     * position maps straight to root.get(position).
     */
    private TreeNode root;
    /**
     * Starts at -1. This class only stores and returns it; it has no effect on how rows are drawn.
     */
    private int selected = -1;

    /**
     * userChats must not be null, and each node's data must be a UserChat, because getView casts
     * it without checking.
     */
    public ChatNodeAdapter(Context context, List<TreeNode> userChats) {
        this.root = new TreeNode(true);
        this.context = context;
        for (int i = 0; i < userChats.size(); i++)
            root.add(userChats.get(i));
    }

    /**
     * Returns the live root, not a copy. After changing its children, call notifyDataSetChanged so
     * the list redraws.
     */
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
        // The id is just the position, so it is not stable when rows are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        TreeNode node = root.get(position);
        UserChat userChat = (UserChat) node.getData();
        ViewControl viewControl;
        // A recycled row reuses the holder kept in its tag. Every field below must therefore be
        // set on each call, or it keeps the previous row's value.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.chat_new_node, null);
            viewControl = new ViewControl();
            viewControl.setImageView((RoundImageView) view
                    .findViewById(R.id.chat_logo_imge));
            viewControl.setChatNameText((TextView) view
                    .findViewById(R.id.chat_name));
            viewControl.setChatRecordText((TextView) view
                    .findViewById(R.id.chat_record));
            viewControl.setChatTimeText((TextView) view
                    .findViewById(R.id.chat_distance));
            viewControl.setChatRecordNumText((TextView) view
                    .findViewById(R.id.chat_record_num));
            view.setTag(viewControl);
        } else {
            viewControl = (ViewControl) view.getTag();

        }

        // Rows of type 76 show the fixed sound-message string instead of the last message text.
        if (userChat.getUcChatType() == CimConsts.MessageType.MT_SOUND_MSG) {
            viewControl.getChatRecordText().setText(
                    context.getResources().getString(R.string.sound_message));
        } else {
            viewControl.getChatRecordText().setText(
                    userChat.getUcLastMessageText());
        }

        // A zero time clears the text rather than leaving the time of a recycled row.
        if (userChat.getUcLastTime() != 0) {
            viewControl.getChatTimeText().setText(
                    getTime(userChat.getUcLastTime()));
        } else {
            viewControl.getChatTimeText().setText("");
        }

        // The badge is hidden when the unread count is zero, so a reused row never shows another
        // chat's count.
        if (userChat.getUnReadNum() != 0) {
            viewControl.getChatRecordNumText().setText(
                    userChat.getUnReadNum() + "");
            viewControl.getChatRecordNumText().setVisibility(View.VISIBLE);
        } else {
            viewControl.getChatRecordNumText().setVisibility(View.GONE);
        }

        viewControl.getChatNameText().setText(userChat.getUcChatName());

        // Type 74 rows use built-in notice icons, one fixed chat id uses the team icon, and every
        // other row loads the user's face.
        if (userChat.getUcChatType() == CimConsts.MessageType.MT_SYS_MESSAGE) {
            if (userChat.getUcChatId() + 199999L == 20L)
                // 商机通知
                viewControl.getImageView().setImageResource(
                        R.drawable.news_trade_icons);
            else
                // 系统通知
                viewControl.getImageView().setImageResource(
                        R.drawable.icon_recent_sysmsg);
        } else if (userChat.getUcChatId() == 282895745624584L) {
            // 结吧君
            viewControl.getImageView().setImageResource(R.drawable.icon_app_team);
        } else {
            // 设置头像
            getHeaderImg(userChat.getUserFaceUrl(), viewControl.getImageView());
        }

        return view;
    }

    /**
     * 获取时间：今天显示时分，本周显示星期，更早显示日期
     */
    private String getTime(final long time) {
        String getStrTime = "";
        // Both formats use the device's default time zone, so "today" means the local calendar
        // day.
        SimpleDateFormat mdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String nowToday = mdf.format(System.currentTimeMillis());
        String today = mdf.format(time);
        if (today.equals(nowToday)) {
            getStrTime = df.format(time);
        } else {
            Calendar cal = Calendar.getInstance();
            // Turns DAY_OF_WEEK (Sunday=1 to Saturday=7) into days since Monday plus one, with
            // Sunday as 7, so the week starts on Monday.
            int i = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (i == 0) {
                i = 7;
            }
            // Steps back to this week's Monday. For example, Wednesday gives i=3 and adds -2;
            // Sunday gives i=7 and adds -6.
            cal.add(Calendar.DATE, -i + 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // Times from Monday 00:00 onward that are not today show a weekday name. Older times
            // fall through to yyyy-MM-dd.
            if (time >= cal.getTimeInMillis()) {
                cal.setTimeInMillis(time);
                i = cal.get(Calendar.DAY_OF_WEEK) - 1;
                switch (i) {
                    case 0:
                        getStrTime = "星期天";
                        break;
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
                }
            } else {
                getStrTime = mdf.format(time);
            }
        }
        return getStrTime;
    }

    /**
     * 通过图片id 用ImageUtils 加载显示头像
     */
    public void getHeaderImg(final long headerImgUrl, ImageView imageView) {
        if (headerImgUrl > 0) {// 当前的图片id>0 说明有值
            ImageUtils.displayImage(ImageUtils.getImgUrl(headerImgUrl), imageView);
        } else {// 没有头像手动 默认头像设置
            imageView.setImageResource(R.drawable.head_portrait_);
        }
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
