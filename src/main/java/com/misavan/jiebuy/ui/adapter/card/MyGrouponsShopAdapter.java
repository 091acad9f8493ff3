/*
 * Lists shop vouchers: shop name and logo, value, spending threshold, code and validity period. It
 * uses the same row layout as ShopGrouponsAdapter but does not touch the checkbox that adapter
 * shows. Each row view is built once and refilled on each bind.
 */
package com.misavan.jiebuy.ui.adapter.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

import java.util.List;

/**
 * 	我的团购卷
 *
 */
public class MyGrouponsShopAdapter extends HolderAdapter<CardInfo>{
	public Context context;
	public MyGrouponsShopAdapter(Context context,List<CardInfo> list) {
		super(context,list);
		this.context=context;
	}
	
	public MyGrouponsShopAdapter(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.my_groupons_shop_frame_item_lay,null);
	}

	/**
	 * NewApi is suppressed for setLayerType below, which needs API level 11.
	 */
	@SuppressLint("NewApi")
	@Override
	public Object buildHolder(View convertView, CardInfo t) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_shop_img = (ImageView) convertView.findViewById(R.id.iv_shop_img);
		viewHolder.tv_card_list_title = (TextView) convertView.findViewById(R.id.tv_card_list_title);
		viewHolder.tv_card_value = (TextView) convertView.findViewById(R.id.tv_card_value);
		viewHolder.tv_card_info = (TextView) convertView.findViewById(R.id.tv_card_info);
		viewHolder.tv_card_time = (TextView) convertView.findViewById(R.id.tv_card_time);
		viewHolder.tv_card_code = (TextView) convertView.findViewById(R.id.tv_card_code);
		viewHolder.vw_dotted_line = convertView.findViewById(R.id.vw_dotted_line);
		viewHolder.vw_dotted_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null) ;
		return viewHolder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, CardInfo t,final int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// Both timestamps are formatted as year.month.day and joined by a hyphen to form the
		// validity range.
		viewHolder.tv_card_time.setText(DateUtil.format(t.getEffectTime(), "yyyy.MM.dd")+"-"+DateUtil.format(t.getLostTime(), "yyyy.MM.dd"));
		viewHolder.tv_card_value.setText("￥"+NumberUtil.parseDecimalFormat(t.getCardPar()));
		viewHolder.tv_card_list_title.setText(t.getShopName());
		// A missing code shows the label with nothing after it instead of the text null.
		viewHolder.tv_card_code.setText("抵扣码："+(t.getShopCardCode()==null?"":t.getShopCardCode()));
		// A null logo id and the string 0 both mean no logo and show the placeholder, which also
		// clears a recycled row's old picture.
		if(t.getShopLogoId()!=null&&!t.getShopLogoId().equals("0")){
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getShopLogoId()),viewHolder.iv_shop_img); 
		}else{
			viewHolder.iv_shop_img.setImageResource(R.drawable.pic) ;
		}
		viewHolder.tv_card_info.setText("需消费满￥"+ NumberUtil.parseDecimalFormat(t.getPriceUsed())+"元");
	}
	public static class ViewHolder{
		/** 时间 */
		public TextView tv_card_time;
		/** 卡价值 */
		public TextView tv_card_value ;
		/** 使用条件 */
		public TextView tv_card_info;
		/** 虚线*/
		public View vw_dotted_line ;
		/** 卡名称 */
		public TextView tv_card_list_title ;
		/** 商户图标 */
		public ImageView iv_shop_img;
		/** 团购卷编码 */
		public TextView tv_card_code ;
		
	}

}
