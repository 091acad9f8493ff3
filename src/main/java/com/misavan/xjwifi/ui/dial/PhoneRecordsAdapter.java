/*
 * Adapts a growing list of DialBean call records to rows that show the time, the number without
 * spaces, a call-type icon and a duration label. Rows are added one at a time through setListData.
 * Only the row at position 0 shows the phone icon.
 */
package com.misavan.xjwifi.ui.dial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneRecordsAdapter extends BaseAdapter {
	/**
	 * Stays null until the first setListData call, and getCount reports 0 until then.
	 */
	private List<DialFragment.DialBean> bean;
	private Context context;
	private LayoutInflater inf;
	public PhoneRecordsAdapter(Context context){
		this.context = context;
		inf = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		DialFragment.DialBean b = bean.get(position);
		HolderView holder;
		if(view == null){
			view = inf.inflate(R.layout.phone_records_item, null);
			holder = new HolderView();
			holder.pic = (TextView) view.findViewById(R.id.item_phone);
			holder.date = (TextView) view.findViewById(R.id.item_date);
			holder.number = (TextView) view.findViewById(R.id.item_number);
			holder.type = (TextView) view.findViewById(R.id.item_type);
			holder.duration = (TextView) view.findViewById(R.id.item_duration);
			view.setTag(holder);
		}else{
			holder = (HolderView) view.getTag();
		}
		
		// Only the first row shows the pic view. The later branch hides it again because a
		// recycled view may come from row 0.
		if(position == 0){
			holder.pic.setVisibility(View.VISIBLE);
			holder.date.setText(b.getDate());
			holder.number.setText(this.removeMiddleSpace(b.getNumber()));
			doType(holder.type,holder.duration,b.getType(),b.getDuration());
		}
		if(position > 0){
			holder.pic.setVisibility(View.GONE);
			holder.date.setText(b.getDate());
			holder.number.setText(this.removeMiddleSpace(b.getNumber()));
			doType(holder.type,holder.duration,b.getType(),b.getDuration());
		}
		
		
		return view;
	}
	/*根据秒 为间隔 转换成 时分秒格式*/
	private String doDuration(String dur){
		// Expects a whole number of seconds; text that is not a number throws
		// NumberFormatException.
		int duration = Integer.parseInt(dur);
		int hours = 0;
		if (duration >= 3600) {
            hours = duration / 3600;
        }
        // Example: 3725 seconds gives hours 1, temp 125, minute 2 and second 5. Parts that are
        // zero are left out, so 60 seconds gives only the minute part.
        int temp = duration % 3600;
        int minute = 0;
        if (temp >= 60) {
        minute = temp / 60;
        }
        int second = duration % 60;  
        String _hours = hours == 0 ? "":hours+"小时";
        String _minute = minute == 0 ? "":minute+"分";
        String _second = second == 0 ? "":second+"秒";
        return _hours+_minute+_second;
	}
	/*根据拨打类型执行*/
	private void doType(TextView t,TextView d,int type,String dur){
		// 1, 2 and 3 match the platform's incoming, outgoing and missed call types. A duration of
		// "0" on incoming or outgoing calls is labelled as not connected.
		if(type==1){
			t.setBackgroundResource(R.drawable.calllog_incoming);
			if("0".equals(dur)){
				d.setText("未接通");
			}else{
				d.setText("呼入"+doDuration(dur));
			}
		}else if(type==2){
			t.setBackgroundResource(R.drawable.calllog_outgoing);
			if("0".equals(dur)){
				d.setText("未接通");
			}else{
				d.setText("呼出"+doDuration(dur));
			}
		}else if(type==3){
			t.setBackgroundResource(R.drawable.calllog_missed);
			d.setText("未接通");
		}else{
			// Other types clear the icon and the label so that a recycled row does not keep the
			// previous record's values.
			t.setBackgroundResource(0);
			d.setText("");
		}
	}
	@Override
	public int getCount() {
		return bean != null?bean.size():0;
	}

	@Override
	public DialFragment.DialBean getItem(int position) {
		return bean != null?bean.get(position):null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	
	public void setListData(DialFragment.DialBean b){
		if(bean == null){
			bean =  new ArrayList<DialFragment.DialBean>();
		}
		bean.add(b);
		notifyDataSetChanged();
	}
	class HolderView{
		TextView pic;
		TextView date;
		TextView number;
		TextView type;
		TextView duration;
	}
	//去掉中间的空格
	private String removeMiddleSpace(String number){
		// Removes every ordinary space, not only inner ones: "12 34" becomes "1234".
		return number.replaceAll(" ", "");
	}
}
