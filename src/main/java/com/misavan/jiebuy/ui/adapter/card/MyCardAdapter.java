/*
 * Shows membership cards: shop name with a level badge, discount, balance and shop logo, plus
 * three tap targets. Each tap is forwarded to the RevOnClickListener given at construction. The
 * listener receives the clicked view, the row's holder, its position and the card, so the screen
 * decides what calling, usage details and recharging do. The constructor supplies no list data.
 */
package com.misavan.jiebuy.ui.adapter.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

/**
 * 会员卡适配器（我的会员卡）
 *
 */
public class MyCardAdapter extends HolderAdapter<CardInfo> {
	/**
	 * Used in bindViewData to load the level badge drawables.
	 */
	public Context context;
	private RevOnClickListener listener;
	public MyCardAdapter(Context context, RevOnClickListener listener) {
		super(context);
		this.context=context;
		this.listener = listener;
	}
	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.my_card_list_item_lay,null);
	}

	@Override
	public Object buildHolder(View convertView, CardInfo t) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_shop_name =(TextView) convertView.findViewById(R.id.tv_shop_name);
		viewHolder.tv_shop_address = (TextView) convertView.findViewById(R.id.tv_shop_address);
		
		/** 介阅卡余额 */
		viewHolder.tv_balance =(TextView) convertView.findViewById(R.id.tv_balance);
		/** 介阅卡折扣 */
		viewHolder.tv_discount =(TextView) convertView.findViewById(R.id.tv_discount);
		viewHolder.tv_recharge =(TextView) convertView.findViewById(R.id.tv_recharge);
		viewHolder.tv_card_use =(TextView) convertView.findViewById(R.id.tv_card_use);
		
		/**
		 * 手机
		 */
		viewHolder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
		/**
		 * 商户logo
		 */
		viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_card_shop);
		return viewHolder;
	}

	@Override
	public void bindViewData(final View convertView, Object holder, final CardInfo t , final int position) {
		
		
		final ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.tv_shop_name.setText(t.getShopName());
		// Discount is stored as a fraction string and shown in tenths: "0.5" becomes 5.0 and shows
		// 5.0折. A null or non-numeric value makes parseFloat throw.
		float discount = Float.parseFloat(t.getDiscount())*10;
		viewHolder.tv_discount.setText(discount+"折");
		viewHolder.tv_balance.setText("￥"+t.getBalance());
		// A positive logo id loads the remote image; otherwise the default card image is set,
		// which also clears a recycled row's old logo.
		if(t.getLogo()>0){
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogo()),viewHolder.iv_logo) ;
		}else{
			viewHolder.iv_logo.setImageResource(R.drawable.mine_card);
		}
		
		// Levels 1 to 3 each pick their own badge; any other level keeps the level-one badge
		// assigned here.
		int imageid = R.drawable.vone;
		switch (t.getLevel()) {
		case 1:
			imageid = R.drawable.vone;
			break;
		case 2:
			imageid = R.drawable.vtwo;
			break ;
		case 3:
			imageid = R.drawable.vth ;
			break;
		default:
			break;
		}
		
		Drawable drawable= context.getResources().getDrawable(imageid);
		
        // setCompoundDrawables draws only within the drawable's bounds, so they are first set to
        // its natural size.
        drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        
        viewHolder.tv_shop_name.setCompoundDrawables(drawable, null, null, null);
		// Listeners are replaced on every bind, so a recycled row reports its current position and
		// card rather than the old ones.
		viewHolder.tv_card_use.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.cardUseOnClick(arg0, viewHolder,position,t);
			}
		});
		viewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.callOnClic(arg0, viewHolder,position,t);
			}
		});
		viewHolder.tv_recharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.rechargeOnClick(arg0, viewHolder,position,t);
			}
		});
	}
	
	public static class ViewHolder{
		/** 商户名称 */
		TextView tv_shop_name ;
		/** 商户地址 */
		TextView tv_shop_address;
		/** 会员卡余额 */
		TextView tv_balance ;
		/** 会员卡折扣 */
		TextView  tv_discount;
		/** 充值 */
		TextView tv_recharge ;
		/** 拨号 */
		ImageView iv_phone ;
		/** 介阅卡使用明细  */
		TextView tv_card_use ;
		/** logo */
		ImageView iv_logo ;
	}
	/**
	 * Callbacks for the three tappable parts of a card row; each receives the holder so the
	 * receiver can change that row's views directly.
	 */
	public interface RevOnClickListener{
		void callOnClic(View v,ViewHolder viewHolder,int position,CardInfo cardInfo);
		void cardUseOnClick(View v,ViewHolder viewHolder,int position,CardInfo cardInfo);
		void rechargeOnClick(View v,ViewHolder viewHolder,int position,CardInfo cardInfo);
	}

}
