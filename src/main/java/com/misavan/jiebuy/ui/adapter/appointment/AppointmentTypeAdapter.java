/*
 * Backs a selectable list from rows of {name, type code}. Each row shows its column 0 text, and
 * getItem returns the whole row so a caller can read the code from column 1.
 */
package com.misavan.jiebuy.ui.adapter.appointment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavan.xjwifi.R;

/**
 * 类型选择列表。每行是 {名称, 类型码}，列表只显示名称（第 0 列）。
 */
public class AppointmentTypeAdapter extends BaseAdapter {
	private Activity context;
	private Object[][] types;

	public AppointmentTypeAdapter(Activity context, Object[][] types) {
		this.context = context;
		this.types = types;
	}

	public String getTypeStr(int position) {
		// String.valueOf turns a null name into the text "null" rather than throwing.
		return String.valueOf(types[position][0]);
	}

	@Override
	public int getCount() {
		return types != null ? types.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list offers no recycled view. With a null parent,
			// the item layout's root layout params are not applied.
			convertView = context.getLayoutInflater().inflate(R.layout.item_appo_type, null);
		}
		TextView tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
		tv_type_name.setText(getTypeStr(position));
		return convertView;
	}
}
