/*
 * Builds OrderInfo rows from the shop_appralse_list_item layout but binds no data. buildHolder
 * returns an empty ViewHolder and bindViewData does nothing, so each row shows only what the
 * layout itself defines.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;

public class OrderListAdapter extends HolderAdapter<OrderInfo> {

	public OrderListAdapter(Context context, List<OrderInfo> listData) {
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.shop_appralse_list_item, null);
		return view;
	}

	@Override
	public Object buildHolder(View convertView, OrderInfo t) {
		ViewHolder holder = new ViewHolder();
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, OrderInfo t, int position) {
	}

	private static class ViewHolder {
		 
	}	
}
