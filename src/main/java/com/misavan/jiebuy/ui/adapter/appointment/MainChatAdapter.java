/*
 * Feeds a grid of feature cells, pairing each name in resName with the icon resource at the same
 * index in resIcon.
 */
package com.misavan.jiebuy.ui.adapter.appointment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;

/**
 * 约会首页的功能格子：图标与名称，两个数组按下标一一对应
 */
public class MainChatAdapter extends BaseAdapter {
	private Activity context;
	private int[] resIcon;
	private String[] resName;

	public MainChatAdapter(Activity context, int[] resIcon, String[] resName) {
		this.context = context;
		this.resIcon = resIcon;
		this.resName = resName;
	}

	@Override
	public int getCount() {
		// The count comes from resName alone, so resIcon must be at least as long or getView fails
		// with an index out of range.
		return resName != null ? resName.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return resName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_main_chat, null);
		}
		// Both views are looked up on every bind, because no holder is kept on the recycled row.
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		iv_icon.setImageResource(resIcon[position]);
		tv_name.setText(resName[position]);
		return convertView;
	}
}
