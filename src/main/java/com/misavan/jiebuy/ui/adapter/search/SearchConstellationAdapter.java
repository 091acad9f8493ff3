/*
 * Shows constellation filter options, one name per row, with the row's TextView doubling as its
 * holder.
 */
package com.misavan.jiebuy.ui.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SearchConstellationInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;

/**
 * 星座筛选列表
 */
public class SearchConstellationAdapter extends HolderAdapter<SearchConstellationInfo> {

	public SearchConstellationAdapter(List<SearchConstellationInfo> listData, Context context) {
		// The parent constructor takes the context first, so the arguments are swapped to match.
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_search_constellation, null);
	}

	@Override
	public Object buildHolder(View convertView, SearchConstellationInfo t) {
		// Returning the TextView itself lets bindViewData cast holder straight to TextView without
		// a separate holder class.
		return convertView.findViewById(R.id.search_constellation_tv);
	}

	@Override
	public void bindViewData(View convertView, Object holder, SearchConstellationInfo t, int position) {
		((TextView) holder).setText(t.getName());
	}
}
