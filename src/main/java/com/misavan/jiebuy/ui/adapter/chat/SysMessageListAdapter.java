package com.misavan.jiebuy.ui.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

public class SysMessageListAdapter extends HolderAdapter<SysMessage> {

    /**
     * Fixed for the adapter's life, so every row inflates the same layout and a recycled view
     * always matches it.
     */
    private long type;

    public SysMessageListAdapter(Context context, long type) {
        super(context);
        this.type = type;
    }

    @Override
    public View buildConvertView(LayoutInflater vi) {
        View view;
        // Type 30 uses sys_message_node2; every other type uses sys_message_node. Both layouts
        // must contain the four ids read in buildHolder.
        if (this.type == 30L) {
            view = vi.inflate(R.layout.sys_message_node2, null);
        } else {
            view = vi.inflate(R.layout.sys_message_node, null);
        }

        return view;
    }

    @Override
    public Object buildHolder(View v, SysMessage t) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.contentImageView = (ImageView) v.findViewById(R.id.contentImageView);
        viewHolder.titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        viewHolder.contentTimeTextView = (TextView) v.findViewById(R.id.contentTimeTextView);
        viewHolder.contentTextView = (TextView) v.findViewById(R.id.contentTextView);
        return viewHolder;
    }

    @Override
    public void bindViewData(View v, Object holder, SysMessage t, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final SysMessage sysMessage = t;
        viewHolder.titleTextView.setText(sysMessage.getTitle());
        viewHolder.contentTimeTextView.setText(formateDate(sysMessage.getTime()));
        viewHolder.contentTextView.setText(sysMessage.getContent());
        if (sysMessage.getImageUrl() != null && !sysMessage.getImageUrl().equals("")) {
            viewHolder.contentImageView.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(sysMessage.getImageUrl(), viewHolder.contentImageView);
        } else {
            viewHolder.contentImageView.setVisibility(View.GONE);
        }
    }

    /**
     * A message from today shows only HH:mm. Anything else shows the full year-month-day date,
     * with no weekday step as in the recent-chat list.
     */
    private String formateDate(final long time) {
        if (DateUtil.isToday(time)) {
            return DateUtil.format(time, "HH:mm");
        } else {
            return DateUtil.format(time, "yyyy年MM月dd日");
        }
    }

    public final class ViewHolder {
        public ImageView contentImageView;
        public TextView titleTextView;
        public TextView contentTimeTextView;
        public TextView contentTextView;
    }

}
