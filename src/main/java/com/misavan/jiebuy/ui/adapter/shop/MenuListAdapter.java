/*
 * Shows a menu of MenuInfo names in which one position, selectItem, is highlighted. That row gets
 * a white background and a visible v_seg marker, and every other row gets the fF1F4F4 color with
 * the marker hidden. Calling setSelectItem changes no row by itself; a row's look changes only
 * when it is bound again.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;

public class MenuListAdapter extends HolderAdapter<MenuInfo> {
	/**
	 * Defaults to 0, so the first row is highlighted until another position is set.
	 */
	private int selectItem = 0;
	
	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public MenuListAdapter(Context context, List<MenuInfo> listData) {
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.shop_menu_item, null);
		return view;
	}

	@Override
	public Object buildHolder(View convertView, MenuInfo t) {
		MenuItemViewHolder viewHolder = new MenuItemViewHolder();
		viewHolder.v_seg = convertView.findViewById(R.id.v_seg);
		viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		return viewHolder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, MenuInfo t,
			int position) {
		MenuItemViewHolder viewHolder=(MenuItemViewHolder) holder;
		viewHolder.tv_name.setText(t.getName());		
		// Both branches set the background and the marker, so a recycled row never keeps the look
		// of its previous position.
		if (position == selectItem) {
			convertView.setBackgroundResource(R.color.white);
			viewHolder.v_seg.setVisibility(View.VISIBLE);
		} else {
			convertView.setBackgroundResource(R.color.fF1F4F4);
			viewHolder.v_seg.setVisibility(View.GONE);
		}
	}
	
	public final class MenuItemViewHolder {
		public View v_seg;
		public TextView tv_name;
	}
	
}
