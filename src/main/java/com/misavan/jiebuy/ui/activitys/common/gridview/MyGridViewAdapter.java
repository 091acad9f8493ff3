/*
 * Grid adapter over a fixed list of Long image ids, handed to HolderAdapter at construction. Each
 * cell uses the img view of the grid_photo_item layout. Positive ids load through
 * ImageUtils.getImgUrl, and any other id shows the local pic drawable.
 */
package com.misavan.jiebuy.ui.activitys.common.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class MyGridViewAdapter extends HolderAdapter<Long>{
	public MyGridViewAdapter(Context context,List<Long> list){
		super(context,list);
	}
	@Override
	public View buildConvertView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.grid_photo_item, null);
	}

	@Override
	public Object buildHolder(View convertView,Long data) {
		ViewHolder holder = new ViewHolder();
		holder.tv_icon=(ImageView)convertView.findViewById(R.id.img);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder,Long data,int position) {
		ViewHolder viewHolder = (ViewHolder)holder;
		// Zero or a negative id such as -1 takes the placeholder branch.
		if(data>0){
			ImageUtils.displayImage(ImageUtils.getImgUrl(data), viewHolder.tv_icon);
		}else{
			viewHolder.tv_icon.setImageResource(R.drawable.pic);
		}

		// Made visible after every bind, since cells are reused.
		viewHolder.tv_icon.setVisibility(View.VISIBLE);
	}
	public static class ViewHolder {
		public ImageView tv_icon;
	}
}
