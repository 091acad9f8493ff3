/*
 * Lists the user's group-purchase cards with value, industry category and validity period.
 * buildHolder fixes the row's appearance once per inflated view by hiding the buy button and
 * showing the time field. bindViewData then only fills the three texts.
 */
package com.misavan.jiebuy.ui.adapter.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;

/**
 * 	我的团购卷
 *
 */
public class MyGrouponsAdapter extends HolderAdapter<CardInfo>{
	public Context context;
	public MyGrouponsAdapter(Context context,List<CardInfo> list) {
		super(context,list);
		this.context=context;
	}
	
	public MyGrouponsAdapter(Context context) {
		super(context);
		this.context=context;
	}

	@Override   
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.my_groupons_jb_frame_item_lay,null);
	}

	@Override
	public Object buildHolder(View convertView, CardInfo t) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_card_value = (TextView) convertView.findViewById(R.id.tv_card_value);
		viewHolder.tv_card_category = (TextView) convertView.findViewById(R.id.tv_card_category);
		viewHolder.tv_card_time = (TextView) convertView.findViewById(R.id.tv_card_time);
		viewHolder.bt_groupons_buy = (Button) convertView.findViewById(R.id.bt_groupons_buy);
		viewHolder.vw_dotted_line = convertView.findViewById(R.id.vw_dotted_line);
		
		// The dotted divider is drawn on a software layer; this is set in buildHolder because the
		// setting stays with the view across reuse.
		viewHolder.vw_dotted_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null) ;
		// These visibility changes are not repeated in bindViewData; they still hold because every
		// row view of this adapter passes through here once.
		viewHolder.bt_groupons_buy.setVisibility(View.GONE);
		viewHolder.tv_card_time.setVisibility(View.VISIBLE);
		return viewHolder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, CardInfo t,final int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// The period is the effect date and lost date as the item returns them, joined by a
		// hyphen.
		viewHolder.tv_card_time.setText(t.getEffectDate()+"-"+t.getLostDate());
		viewHolder.tv_card_value.setText("￥"+t.getCardPar());
		viewHolder.tv_card_category.setText(t.getCardIndustry());
	}
	public static class ViewHolder{
		/** 时间 */
		public TextView tv_card_time;
		/** 卡价值 */
		public TextView tv_card_value ;
		/** 卡类型 */
		public TextView tv_card_category ;
		/** 购买 */
		public Button bt_groupons_buy;
		/** 虚线*/
		public View vw_dotted_line ;
	}

}
