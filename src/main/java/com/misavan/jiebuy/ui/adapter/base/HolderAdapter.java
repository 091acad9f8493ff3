/*
 * Base adapter that recycles row views. getView builds a row and its holder only when no
 * convertView is given and keeps the holder in the view's tag. It then calls bindViewData for
 * every position, new or reused.
 */
package com.misavan.jiebuy.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HolderAdapter<T> extends AbstractAdapter<T> {
	public HolderAdapter(Context context, List<T> listData) {
		super(context, listData);
	}

	public HolderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T t = this.listData.get(position);
		Object holder = null;
		// Reused rows keep whatever the previous item set, so bindViewData must reset every field
		// it uses.
		if (convertView == null) {
			convertView = buildConvertView(this.layoutInflater);
			holder = buildHolder(convertView, t);
			convertView.setTag(holder);
		}else{
			holder = convertView.getTag();
		}
		bindViewData(convertView, holder, t,position);
		return convertView;
	}
	
	public abstract View buildConvertView(LayoutInflater layoutInflater);
	public abstract Object buildHolder(View convertView, T t);
	public abstract void bindViewData(View convertView, Object holder, T t,int position);
}
