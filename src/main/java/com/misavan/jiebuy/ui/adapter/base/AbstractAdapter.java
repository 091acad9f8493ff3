package com.misavan.jiebuy.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: keeps the context, an inflater and the shown list. getRoot and getListData
 * hand out that same list, so callers change it in place and then call notifyDataSetChanged.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater layoutInflater;
	protected List<T> listData;

	public AbstractAdapter(Context context, List<T> listData) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listData = listData != null ? listData : new ArrayList<T>();
	}

	public AbstractAdapter(Context context) {
		this(context, null);
	}

	public List<T> getRoot() {
		return listData;
	}

	public List<T> getListData() {
		return listData;
	}

	public void setListData(List<T> listData) {
		this.listData = listData != null ? listData : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
