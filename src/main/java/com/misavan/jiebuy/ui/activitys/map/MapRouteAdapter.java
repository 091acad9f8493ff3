/*
 * Adapter rows for BusLineInfo routes. setList replaces the base adapter's listData,
 * buildConvertView and buildHolder inflate a row and cache its three TextViews in a ViewHolder,
 * and bindViewData fills those views for each position.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;
import java.util.Locale;

/**
 * 路线列表：名称、途经地址与距离（不足 1 公里显示米）
 */
public class MapRouteAdapter extends HolderAdapter<BusLineInfo> {

	public MapRouteAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces the rows with the given routes; null clears them.
	 */
	public void setList(List<BusLineInfo> list) {
		listData.clear();
		if (list != null) {
			listData.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.map_item_layout, null);
	}

	@Override
	public Object buildHolder(View convertView, BusLineInfo t) {
		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, BusLineInfo t, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.tv_name.setText(t.getName());
		viewHolder.tv_address.setText(t.getAddress());
		float distance = t.getDistance();
		// Example: 1500 shows "1.5公里", and 999.6 shows "999米" because the cast truncates.
		// Locale.CHINA fixes the decimal separator as a dot whatever the device locale is.
		viewHolder.tv_distance.setText(distance >= 1000 ? String.format(Locale.CHINA, "%.1f公里", distance / 1000)
				: (int) distance + "米");
	}

	public static class ViewHolder {
		TextView tv_name;
		TextView tv_address;
		TextView tv_distance;
	}
}
