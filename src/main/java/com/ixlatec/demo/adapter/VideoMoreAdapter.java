/*
 * Adapter for one page of a paged grid with two channels per page; it takes its window from a
 * shared channel list by page number and shows each channel's name in a reused item view.
 */
package com.ixlatec.demo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.dranenia.config.Constants;
import com.dranenia.hy.model.DeviceListModel;

import java.util.List;

public class VideoMoreAdapter extends BaseAdapter {
	private Activity context;
	private List<DeviceListModel> displaychannels;
	int pageNum;
	int gridItemNum;

	ViewHolder viewHolder = null;

	public VideoMoreAdapter(Activity context,
			List<DeviceListModel> displaychannels, int pageNum) {
		this.context = context;
		this.displaychannels = displaychannels;
		this.pageNum = pageNum;
		// Integer division counts full pages: 5 channels give 2, and page 2 is then the last,
		// partial page.
		gridItemNum = displaychannels.size() / 2;

	}

	@Override
	public int getCount() {
		// Only the page equal to gridItemNum can hold fewer than two: with 5 channels page 2 gives
		// 5 - 4 = 1; with 4 channels it gives 0.
		return pageNum == gridItemNum ? displaychannels.size() - pageNum * 2
				: 2;
	}

	@Override
	public Object getItem(int position) {
		// Page offset: position 1 on page 3 maps to list index 3 * 2 + 1 = 7.
		return displaychannels.get(pageNum * 2 + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_show_video, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mFlContent = (FrameLayout) convertView
					.findViewById(R.id.fl_content);
			viewHolder.mTvTitle = (TextView) convertView
					.findViewById(R.id.tv_video_title);
			viewHolder.mIvPlay = (ImageView) convertView
					.findViewById(R.id.iv_video_play);
			// Each item is one fifth of the screen height.
			viewHolder.mFlContent.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, Constants.SCREEN_HEIGHT / 5));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTvTitle.setText(displaychannels
				.get(pageNum * 2 + position).getChannelName());
		return convertView;
	}

	class ViewHolder {

		private TextView mTvTitle;
		public ImageView mIvPlay;
		private View mFlContent;
	}
}
