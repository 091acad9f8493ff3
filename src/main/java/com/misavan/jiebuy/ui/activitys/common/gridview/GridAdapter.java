/*
 * Grid adapter that turns a list of Long ids into thumbnail cells. Going by the overrides,
 * HolderAdapter inflates a cell, builds a holder once and then calls bindViewData for each
 * position. type decides which pair of image views in the shared layout the holder uses. Two
 * negative ids act as markers for fixed drawables, and positive ids are loaded by URL.
 */
package com.misavan.jiebuy.ui.activitys.common.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.Map;

public class GridAdapter extends HolderAdapter<Long>{
	
	/**
	 * 2 selects the icon views; any other value selects the rect views.
	 */
	private int type;
	
	Map<Long,String> userInfoPicMap;
	public GridAdapter(Context context,int type){
		super(context);
		this.type=type;
	}
	
	public GridAdapter(Context context,Map<Long, String> userInfoPicMap,int type){
		super(context);
		this.type=type;
		this.userInfoPicMap=userInfoPicMap;
	}
	
	@Override
	public View buildConvertView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.grid_photo_item, null);
	}

	@Override
	public Object buildHolder(View convertView,Long data) {
		ViewHolder holder = new ViewHolder();
		if(type==2){
			holder.image=(ImageView)convertView.findViewById(R.id.icon);
			holder.imagePress=convertView.findViewById(R.id.icon_press);
		}else{
			holder.image=(ImageView)convertView.findViewById(R.id.icon_rect);
			holder.imagePress=convertView.findViewById(R.id.icon_rect_press);
		}
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder,Long data,int position) {
		ViewHolder viewHolder = (ViewHolder)holder;
		// Both views are shown again on every bind because cells are reused.
		viewHolder.image.setVisibility(View.VISIBLE);
		viewHolder.imagePress.setVisibility(View.VISIBLE);
		// -9999 shows a plus tile and -9998 a default portrait; both are checked before the sign
		// test.
		if(data==-9999){
			viewHolder.image.setImageResource(R.drawable.plus);
		}else if(data==-9998){
			viewHolder.image.setImageResource(R.drawable.head_portrait_);
		}else{
			// Positive ids are turned into a URL by ImageUtils.getImgUrl; zero and other negative
			// ids fall back to the portrait.
			if(data>0){
				if(userInfoPicMap!=null){
					String picName=userInfoPicMap.get(data);
					StringUtils.isEmpty(picName);
				}

				ImageUtils.displayImage(ImageUtils.getImgUrl(data), viewHolder.image);
			}else{
				viewHolder.image.setImageResource(R.drawable.head_portrait_);
			}
		}
	}

	public static class ViewHolder {
		public ImageView image;
		public View imagePress;
	}
}
