/*
 * Fills each row of a cash-coupon history list from one Cashcoupon record through the three
 * HolderAdapter hooks. buildConvertView inflates item_mycashroll. buildHolder looks up the three
 * TextViews once into a ViewHolder. bindViewData writes the signed amount, a source label and the
 * creation time into them.
 */
package com.misavan.jiebuy.ui.adapter.cashroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.xjwifi.R;

public class CashRollAdapter extends HolderAdapter<Cashcoupon> {

	public CashRollAdapter(Context context) {
		super(context);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		// The row is inflated with a null parent, so the root's layout attributes from the XML are
		// not measured against a list parent.
		View view = inflater.inflate(R.layout.item_mycashroll, null);
		return view;
	}

	@Override
	public Object buildHolder(View convertView, Cashcoupon t) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_cashroll_money = (TextView) convertView
				.findViewById(R.id.tv_cashroll_money);
		viewHolder.cashroll_tv_shopname = (TextView) convertView
				.findViewById(R.id.cashroll_tv_shopname);
		viewHolder.cashroll_tv_time = (TextView) convertView
				.findViewById(R.id.cashroll_tv_time);
		return viewHolder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, Cashcoupon t,
			int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// Type 1 shows the count as a gain and type 2 as a spend: a count of 5 becomes "+5" in
		// orange or "-5" in green. Other type values set neither the text nor the colour.
		if(t.getType()==1){
			viewHolder.tv_cashroll_money.setText("+"+t.getCount());
			viewHolder.tv_cashroll_money.setTextColor(context.getResources().getColor(R.color.orange_ff));
		}else if(t.getType()==2){
			viewHolder.tv_cashroll_money.setText("-"+t.getCount());
			viewHolder.tv_cashroll_money.setTextColor(context.getResources().getColor(R.color.green_3fc0));
		}
		// Source codes 1 to 5 each map to one fixed Chinese label, and any other code leaves the
		// label text as it is.
		if(t.getSource()==1){
			viewHolder.cashroll_tv_shopname.setText("交易赠送获得");
		}else if(t.getSource()==2){
			viewHolder.cashroll_tv_shopname.setText("官方赠送获得");
		}else if(t.getSource()==3){
			viewHolder.cashroll_tv_shopname.setText("购物消费使用");
		}else if(t.getSource()==4){
			viewHolder.cashroll_tv_shopname.setText("注册赠送获得");
		}else if(t.getSource()==5){
			viewHolder.cashroll_tv_shopname.setText("购物消费退还");
		}
		// The creation time is formatted with the "yyyy-MM-dd HH:mm" pattern, which drops seconds.
		viewHolder.cashroll_tv_time.setText(DateUtil.format(t.getCreatetime(), "yyyy-MM-dd HH:mm"));
	}

	private static class ViewHolder {
		private TextView tv_cashroll_money;
		private TextView cashroll_tv_shopname;
		private TextView cashroll_tv_time;
	}
}
