/*
 * Fills each row of a shop list from a ShopInfo: name, nine feature icons, rating and review
 * count, area, industry, two percentage figures coloured by CimUtils, distance, and up to two
 * goods. buildConvertView inflates the row layout, and buildHolder looks up its child views once
 * into a ViewHolder. bindViewData casts that holder back and writes the shop's data into it, so it
 * expects the object buildHolder returned. Only the first two entries of the shop's product list
 * are ever shown.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

import java.util.List;

/***
 * 附件店铺列表择
 */
public class ShopListAdapter extends HolderAdapter<ShopInfo> {

	/**
	 * Both constructors only hand the context, and in this one the initial list, to HolderAdapter.
	 */
	public ShopListAdapter(Context context, List<ShopInfo> listData) {
		super(context, listData);
	}

	public ShopListAdapter(Context context) {
		super(context);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		// With a null parent, the layout_ attributes on the item's root element are not applied at
		// inflate time.
		return inflater.inflate(R.layout.shop_list_item_lay, null);
	}

	@Override
	public Object buildHolder(View convertView, ShopInfo entity) {
		// Finds every child view once so bindViewData can set them without repeated findViewById
		// calls; the entity argument is not used here.
		ViewHolder holder = new ViewHolder();
		holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
		holder.wifi_iv = (ImageView) convertView.findViewById(R.id.wifi_iv);
		holder.shiping_iv = (ImageView) convertView.findViewById(R.id.shiping_iv);
		holder.qianbaodazhe_iv = (ImageView) convertView.findViewById(R.id.qianbaodazhe_iv);
		holder.daijinjuan_iv = (ImageView) convertView.findViewById(R.id.daijinjuan_iv);
		holder.dikoujuan_iv = (ImageView) convertView.findViewById(R.id.dikoujuan_iv);
		holder.huiyuanka_iv = (ImageView) convertView.findViewById(R.id.huiyuanka_iv);
		holder.paidui_iv = (ImageView) convertView.findViewById(R.id.paidui_iv);
		holder.shiti_iv = (ImageView) convertView.findViewById(R.id.shiti_iv);
		holder.wei_iv = (ImageView) convertView.findViewById(R.id.wei_iv);
		holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
		holder.shop_ev_number = (TextView) convertView.findViewById(R.id.shop_ev_number);
		holder.shop_area = (TextView) convertView.findViewById(R.id.shop_area);
		holder.shop_distance = (TextView) convertView.findViewById(R.id.shop_distance);
		holder.shop_industry = (TextView) convertView.findViewById(R.id.shop_industry);
		holder.product_name_tv = (TextView) convertView.findViewById(R.id.product_name_tv);
		holder.product_price_tv = (TextView) convertView.findViewById(R.id.product_price_tv);
		holder.product_oldprice_tv = (TextView) convertView.findViewById(R.id.product_oldprice_tv);
		holder.product_sell_tv = (TextView) convertView.findViewById(R.id.product_sell_tv);
		holder.product_browse_tv = (TextView) convertView.findViewById(R.id.product_browse_tv);
		holder.product_name_tv2 = (TextView) convertView.findViewById(R.id.product_name_tv2);
		holder.product_price_tv2 = (TextView) convertView.findViewById(R.id.product_price_tv2);
		holder.product_oldprice_tv2 = (TextView) convertView.findViewById(R.id.product_oldprice_tv2);
		holder.product_sell_tv2 = (TextView) convertView.findViewById(R.id.product_sell_tv2);
		holder.product_browse_tv2 = (TextView) convertView.findViewById(R.id.product_browse_tv2);
		holder.iv_goods_logo = (ImageView) convertView.findViewById(R.id.iv_goods_logo);
		holder.iv_goods_logo2 = (ImageView) convertView.findViewById(R.id.iv_goods_logo2);
		holder.rl_gooods = (RelativeLayout) convertView.findViewById(R.id.rl_gooods);
		holder.rl_gooods2 = (RelativeLayout) convertView.findViewById(R.id.rl_gooods2);
		holder.v_line = convertView.findViewById(R.id.v_line);
		holder.v_line2 = convertView.findViewById(R.id.v_line2);
		holder.tv_quan = (TextView) convertView.findViewById(R.id.tv_quan);
		
		holder.tv_maxcashcoupon = (TextView) convertView.findViewById(R.id.tv_maxcashcoupon);
		holder.tv_corerate = (TextView) convertView.findViewById(R.id.tv_corerate);

		holder.tv_disPrice1 = (TextView) convertView.findViewById(R.id.tv_disPrice1);
		holder.tv_disPrice2 = (TextView) convertView.findViewById(R.id.tv_disPrice2);

		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object entity, ShopInfo item, int position) {
		// The holder arrives as entity; the cast throws ClassCastException if the object did not
		// come from buildHolder.
		ViewHolder holder = (ViewHolder) entity;
		holder.shopName.setText(item.getShopName());
		// Each of the nine icon views is shown or hidden by asking CimUtils.isIcons whether the
		// shop's icons value includes position 0 to 8. The position for each view is fixed here,
		// so changing a number changes which icon answers to which position.
		setIcons(item.getIcons(), holder.paidui_iv, 0);
		setIcons(item.getIcons(), holder.shiping_iv, 1);
		setIcons(item.getIcons(), holder.wifi_iv, 2);
		setIcons(item.getIcons(), holder.dikoujuan_iv, 3);
		setIcons(item.getIcons(), holder.huiyuanka_iv, 4);
		setIcons(item.getIcons(), holder.daijinjuan_iv, 5);
		setIcons(item.getIcons(), holder.qianbaodazhe_iv, 6);
		setIcons(item.getIcons(), holder.shiti_iv, 7);
		setIcons(item.getIcons(), holder.wei_iv, 8);

		// 评分
		holder.ratingBar.setRating((float) item.getScore());// 评价星级
		holder.shop_ev_number.setText(item.getJudge() + "评价");// 评价个数
		
		holder.shop_area.setText(item.getAreaName());// 商圈
		holder.shop_industry.setText(item.getIndustryName());// 服务类型
		
		// The same colour from CimUtils.maxCashCouponColor tints both the percentage text and the
		// tv_quan background, keeping the two matched; for example, a value of 15 is shown as
		// "15%".
		int maxCashCoupon = item.getMaxCashCoupon();
		holder.tv_maxcashcoupon.setText((maxCashCoupon + "%"));
		holder.tv_maxcashcoupon.setTextColor(CimUtils.maxCashCouponColor(context, maxCashCoupon));
		holder.tv_quan.setBackgroundColor(CimUtils.maxCashCouponColor(context, maxCashCoupon));
		
		// Shown as a percentage and coloured by CimUtils.corerateColor, in the same way as the
		// value above.
		int coReRate = item.getCoReRate();
		holder.tv_corerate.setText(coReRate + "%");
		holder.tv_corerate.setTextColor(CimUtils.corerateColor(context, coReRate));
		
		// Distances of 1000 or more are divided by 1000 and given a km suffix, while smaller ones
		// keep m. For example, 850 shows "850m", and exactly 1000 takes the km branch.
		if (item.getDis() >= 1000) {
			holder.shop_distance.setText(item.getDis() / 1000 + "km");
		} else {
			holder.shop_distance.setText(item.getDis() + "m");
		}
		List<GoodsInfo> products = item.getProducts();
		// Both goods rows and their separator lines start hidden and are only shown again below
		// for goods that exist. A null or empty list leaves none visible, and one product shows
		// only the first row.
		holder.rl_gooods.setVisibility(View.GONE);
		holder.rl_gooods2.setVisibility(View.GONE);
		holder.v_line.setVisibility(View.GONE);
		holder.v_line2.setVisibility(View.GONE);
		if (products != null) {
			if (products.size() > 0) {
				GoodsInfo product = products.get(0);
				holder.product_name_tv.setText(product.getName());
				holder.product_price_tv.setText("￥" + NumberUtil.parseDecimalFormat(product.getPrice()));
				// The lowest-price line appears only when disPrice is below price. For example,
				// price 20 and disPrice 15 give a difference of 5 and show it, while equal prices
				// hide it.
				if (product.getPrice() - product.getDisPrice() > 0d) {
					holder.tv_disPrice1.setVisibility(View.VISIBLE);
					holder.tv_disPrice1.setText("最低￥" + NumberUtil.parseDecimalFormat(product.getDisPrice()));
				} else {
					holder.tv_disPrice1.setVisibility(View.GONE);
				}
				
				holder.product_oldprice_tv.setText("￥" + NumberUtil.parseDecimalFormat(product.getOldPrice()));
				// setFlags replaces the paint's flags with strike-through, so the old price is
				// drawn crossed out.
				holder.product_oldprice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.product_sell_tv.setText("已售" + product.getSell());
				holder.product_browse_tv.setText(" / 浏览" + product.getBrowse());
				// A logo id above zero is turned into a URL by ImageUtils.getImgUrl and loaded; a
				// zero or negative id falls back to the bundled pic drawable.
				if (product.getLogo() > 0) {
					ImageUtils.displayImage(ImageUtils.getImgUrl(product.getLogo()), holder.iv_goods_logo);
				} else {
					holder.iv_goods_logo.setImageResource(R.drawable.pic);
				}
				holder.rl_gooods.setVisibility(View.VISIBLE);
				holder.v_line.setVisibility(View.VISIBLE);
			}
			// The second product repeats the first product's steps against the views ending in 2;
			// entries past index 1 are ignored.
			if (products.size() > 1) {
				GoodsInfo product2 = products.get(1);
				holder.product_name_tv2.setText(product2.getName());
				holder.product_price_tv2.setText("￥" + NumberUtil.parseDecimalFormat(product2.getPrice()));
				if (product2.getPrice() - product2.getDisPrice() > 0d) {
					holder.tv_disPrice2.setVisibility(View.VISIBLE);
					holder.tv_disPrice2.setText("最低￥" + NumberUtil.parseDecimalFormat(product2.getDisPrice()));
				} else {
					holder.tv_disPrice2.setVisibility(View.GONE);
				}
				
				holder.product_oldprice_tv2.setText("￥" + NumberUtil.parseDecimalFormat(product2.getOldPrice()));
				holder.product_oldprice_tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.product_sell_tv2.setText("已售" + product2.getSell());
				holder.product_browse_tv2.setText(" / 浏览" + product2.getBrowse());
				if (product2.getLogo() > 0) {
					ImageUtils.displayImage(ImageUtils.getImgUrl(product2.getLogo()), holder.iv_goods_logo2);
				} else {
					holder.iv_goods_logo2.setImageResource(R.drawable.pic);
				}
				holder.rl_gooods2.setVisibility(View.VISIBLE);
				holder.v_line2.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Switches between VISIBLE and GONE, so a hidden icon takes no space in the row and the icons
	 * after it shift over.
	 */
	private void setIcons(int icons, ImageView imageView, int type) {
		if (CimUtils.isIcons(icons, type)) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

	}

	/**
	 * Caches the row's child views; the fields ending in 2 mirror the first goods fields for the
	 * second product.
	 */
	private static class ViewHolder {
		TextView shopName;

		ImageView wifi_iv;
		ImageView shiping_iv;
		ImageView qianbaodazhe_iv;
		ImageView daijinjuan_iv;

		ImageView dikoujuan_iv;
		ImageView huiyuanka_iv;
		ImageView paidui_iv;
		ImageView shiti_iv;

		ImageView wei_iv;
		RatingBar ratingBar;

		TextView shop_ev_number;
		TextView shop_area;
		TextView shop_distance;
		TextView shop_industry;

		TextView product_name_tv;
		TextView product_price_tv;
		TextView product_oldprice_tv;
		TextView product_sell_tv;
		TextView product_browse_tv;

		TextView product_name_tv2;
		TextView product_price_tv2;
		TextView product_oldprice_tv2;
		TextView product_sell_tv2;
		TextView product_browse_tv2;

		TextView tv_quan;
		
		
		TextView tv_maxcashcoupon;
		TextView tv_corerate;
		
		TextView tv_disPrice1;
		TextView tv_disPrice2;

		ImageView iv_goods_logo;
		ImageView iv_goods_logo2;

		RelativeLayout rl_gooods;
		RelativeLayout rl_gooods2;

		View v_line;
		View v_line2;
	}
}
