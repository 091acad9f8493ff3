/*
 * Lists wallet transactions, showing each record's name, its creation time as yyyy-MM-dd HH:mm, a
 * signed amount and the balance after it. buildHolder gathers the four text views of an inflated
 * row into one ViewHolder, and bindViewData fills them from a WalletInfo.
 */
package com.misavan.jiebuy.ui.adapter.wallet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.DecimalUtil;
import com.misavan.xjwifi.R;

/**
 * 钱包交易记录：名称、时间、金额（收入 inout=1 为 "+"，支出 inout=2 为 "-"）与交易后余额
 */
public class MyWalletTansAdapter extends HolderAdapter<WalletInfo> {

	public MyWalletTansAdapter(Activity context) {
		super(context);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_wallet_details, null);
	}

	@Override
	public Object buildHolder(View convertView, WalletInfo t) {
		// Keeping the four TextViews in one object spares bindViewData any view lookups.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_wallet_title = (TextView) convertView.findViewById(R.id.tv_wallet_title);
		viewHolder.tv_wallet_date = (TextView) convertView.findViewById(R.id.tv_wallet_date);
		viewHolder.tv_wallet_price = (TextView) convertView.findViewById(R.id.tv_wallet_price);
		viewHolder.tv_wallet_balance = (TextView) convertView.findViewById(R.id.tv_wallet_balance);
		return viewHolder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, WalletInfo t, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.tv_wallet_title.setText(t.getName());
		viewHolder.tv_wallet_date.setText(DateUtil.format(t.getCreatetime(), "yyyy-MM-dd HH:mm"));
		// Only inout codes 1 and 2 get a sign. For example, a record with inout 2 shows "-" before
		// its amount, while any other code shows the amount bare.
		String sign = t.getInout() == 1 ? "+" : (t.getInout() == 2 ? "-" : "");
		viewHolder.tv_wallet_price.setText(sign + DecimalUtil.decimalTwo(t.getMoney()));
		viewHolder.tv_wallet_balance.setText("余额：" + DecimalUtil.decimalTwo(t.getBalance()));
	}

	/**
	 * Its fields are package-private, so only code in this package, such as bindViewData, reads
	 * them.
	 */
	public static class ViewHolder {
		TextView tv_wallet_title;
		TextView tv_wallet_date;
		TextView tv_wallet_price;
		TextView tv_wallet_balance;
	}
}
