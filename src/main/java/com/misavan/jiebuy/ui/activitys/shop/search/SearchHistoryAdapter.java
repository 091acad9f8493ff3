/*
 * Renders the shop search history list. Each row is inflated from the history item layout, and its
 * name TextView is looked up once into a ViewHolder. Each bind then writes the SearchLog name into
 * that view.
 */
package com.misavan.jiebuy.ui.activitys.shop.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;

public class SearchHistoryAdapter extends HolderAdapter<ShopSearchActivity.SearchLog>{

	
	public SearchHistoryAdapter(Context context,
			List<ShopSearchActivity.SearchLog> listData) {
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater mInflater) {
		return mInflater.inflate(R.layout.shop_search_history_item_lay, null);
	}

	@Override
	public Object buildHolder(View convertView, ShopSearchActivity.SearchLog t) {
		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, ShopSearchActivity.SearchLog t, int i) {
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.tv_name.setText(t.getName());
	}
	
	private static class ViewHolder {
		TextView tv_name;
	}

}
