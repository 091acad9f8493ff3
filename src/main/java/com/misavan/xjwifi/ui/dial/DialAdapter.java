/*
 * Feeds call-log rows to a list: the caller clears the list and appends DialBean items, and each
 * row shows a name, a number, a call-type icon and a date. Tapping either the jump view or the
 * whole row opens PhoneRecordsActivity with the entry's number, name and id as extras. Row views
 * are recycled through a HolderView stored as the view tag.
 */
package com.misavan.xjwifi.ui.dial;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.dial.DialFragment.DialBean;

import java.util.ArrayList;

public class DialAdapter extends BaseAdapter {
	/**
	 * clearListData and addListData do not notify the list, so the caller must call
	 * notifyDataSetChanged after changing the data.
	 */
	private ArrayList<DialBean> bean = new ArrayList<DialBean>();
	private Context context;
	private LayoutInflater inf;
	
	public DialAdapter(Context context){
		this.context = context;
		inf = LayoutInflater.from(context);
	}
	
	public void clearListData(){
		bean.clear();
	}
	
	public void addListData(DialBean b){
		bean.add(b);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DialBean b = bean.get(position);
		HolderView holder = null;

		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// from its tag.
		if(convertView == null){
			convertView = inf.inflate(R.layout.dial_item, null);
			holder = new HolderView();
			holder.number = (TextView)convertView.findViewById(R.id.dial_item_number);
			holder.name = (TextView)convertView.findViewById(R.id.dial_item_name);
			holder.time = (TextView)convertView.findViewById(R.id.dial_item_date);
			holder.type = (TextView)convertView.findViewById(R.id.dial_item_type);
			holder.jump = (TextView)convertView.findViewById(R.id.dial_item_jump);
			holder.linear = (RelativeLayout)convertView.findViewById(R.id.dial_item_linear);
			convertView.setTag(holder);
		}else{
			holder = (HolderView)convertView.getTag();
		}
		
		// Visibility is reset on every bind because a recycled row may have hidden the number.
		holder.number.setVisibility(View.VISIBLE);
		// With a name, the name goes on top and the number below it; with a null or empty name,
		// the number moves into the name view and the number view is hidden.
		if(b.getName() != null && !"".equals( b.getName())){
			holder.name.setText(b.getName());
			holder.number.setText(removeMiddleSpace(b.getNumber()));
		}else{
			holder.name.setText(removeMiddleSpace(b.getNumber()));
			holder.number.setVisibility(View.GONE);
		}
		if(b.getType()==1){//呼入
			holder.type.setBackgroundResource(R.drawable.calllog_incoming);
		}else if(b.getType()==2){//呼出
			holder.type.setBackgroundResource(R.drawable.calllog_outgoing);
		}else if(b.getType()==3){//未接
			holder.type.setBackgroundResource(R.drawable.calllog_missed);
		}else{
			// A background of 0 clears any icon left from a recycled row for unknown types.
			holder.type.setBackgroundResource(0);
		}
		holder.time.setText(b.getDate());

		// Listeners are rebuilt on each bind so they capture this row's bean rather than one from
		// a recycled row.
		holder.jump.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(b);
			}
		});

		holder.linear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(b);
			}
		});
		
		return convertView;
	}

	@Override
	public int getCount() {
		return bean.size();
	}

	@Override
	public DialBean getItem(int arg0) {
		return bean.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * 点击进入通话记录界面
	 * @param b
	 */
	private void startActivity(DialBean b){
		Intent i = new Intent();
		i.putExtra("number", b.getNumber());
		i.putExtra("name", b.getName());
		i.putExtra("id", b.getId());//通话记录id
		i.setClass(context, PhoneRecordsActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * 去掉空格
	 * @param number
	 * @return
	 */
	private String removeMiddleSpace(String number){
		// Removes every plain space, e.g. "12 34 56" becomes "123456"; a null number throws.
		return number.replaceAll(" ", "");
	}
	
	
	class HolderView{
		TextView name, number, time, jump;
		TextView type;
		RelativeLayout linear;
	}
	
}
