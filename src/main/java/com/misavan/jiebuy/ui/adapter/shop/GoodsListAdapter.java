/*
 * Shows shop goods with image, title, price, lowest price, sales count and cart controls, and
 * passes add, minus and collect taps to a RevOnClickListener given at construction. buildHolder
 * caches the row views in a ViewHolder, and bindViewData fills them for one GoodsInfo.
 * bindViewData ends with setCatGoodsNumber, which reads the shared Cart singleton to decide which
 * quantity to show. setCatGoodsNumber is public, so a caller holding a row's holder can refresh
 * that row's quantity without binding it again.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.ui.activitys.shop.fragment.Cart;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

import java.util.List;

public class GoodsListAdapter extends HolderAdapter<GoodsInfo> {
	/**
	 * Dereferenced in every click handler, so it must be set before any row is tapped.
	 */
	public RevOnClickListener revOnClickListener;

	public GoodsListAdapter(Context context, List<GoodsInfo> listData,
			RevOnClickListener listener) {
		super(context, listData);
		revOnClickListener = listener;
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.shop_goods_item, null);
		return view;
	}

	@Override
	public Object buildHolder(View convertView, GoodsInfo t) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_goods_add = (ImageView) convertView
				.findViewById(R.id.iv_goods_add);
		viewHolder.iv_goods_minus = (ImageView) convertView
				.findViewById(R.id.iv_goods_minus);
		viewHolder.tv_goods_title = (TextView) convertView
				.findViewById(R.id.tv_goods_title);
		viewHolder.tv_goods_sell_number = (TextView) convertView
				.findViewById(R.id.tv_goods_sell_number);
		viewHolder.tv_goods_number = (TextView) convertView
				.findViewById(R.id.tv_goods_number);
		viewHolder.tv_goods_price = (TextView) convertView
				.findViewById(R.id.tv_goods_price);
		viewHolder.iv_goods_img = (ImageView) convertView
				.findViewById(R.id.iv_goods_img);
		viewHolder.iv_goods_collect = (ImageView) convertView
				.findViewById(R.id.iv_goods_collect);
		viewHolder.tv_disPrice=(TextView) convertView.findViewById(R.id.tv_disPrice);
		return viewHolder;
	}

	@Override
	public void bindViewData(View convertView, final Object holder,
			final GoodsInfo t, int position) {
		final ViewHolder viewHolder = (ViewHolder) holder;
		// A logo id of zero or below falls back to the bundled placeholder image, which also
		// clears any image left from a recycled row.
		if (t.getLogo() > 0) {
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogo()),
					viewHolder.iv_goods_img);
		} else {
			viewHolder.iv_goods_img.setImageResource(R.drawable.pic);
		}
		viewHolder.tv_goods_title.setText(t.getName());
		viewHolder.tv_goods_price.setText("￥" + NumberUtil.parseDecimalFormat(t.getPrice()));
		viewHolder.tv_disPrice
				.setText("最低￥" + NumberUtil.parseDecimalFormat(t.getDisPrice()));
		// The lowest-price line appears only when the discount price is below the list price. For
		// price 10 and disPrice 8 the difference of 2 is positive, so "最低￥" followed by 8 is
		// shown; equal prices hide the line.
		if (t.getPrice() - t.getDisPrice() > 0) {
			viewHolder.tv_disPrice.setVisibility(View.VISIBLE);
			viewHolder.tv_disPrice
					.setText("最低￥" + NumberUtil.parseDecimalFormat(t.getDisPrice()));
		} else {
			viewHolder.tv_disPrice.setVisibility(View.GONE);
		}
		// The sales count follows the "已售" prefix, so 35 becomes "已售35".
		viewHolder.tv_goods_sell_number.setText("已售" + t.getSell());
		// Listeners are replaced on every bind, so a recycled row reports the item it now shows.
		viewHolder.iv_goods_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				revOnClickListener.addCartCallback(v, viewHolder, t);
			}
		});
		viewHolder.iv_goods_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				revOnClickListener.minusCartCallback(v, viewHolder, t);
			}
		});

		// CimUtils.isIcons, called with index 0 on the item's icons value, chooses between the
		// collect_pressed and collect_before images.
		if (CimUtils.isIcons(t.getIcons(), 0)) {
			viewHolder.iv_goods_collect
					.setImageResource(R.drawable.collect_pressed);
		} else {
			viewHolder.iv_goods_collect
					.setImageResource(R.drawable.collect_before);
		}
		viewHolder.iv_goods_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				revOnClickListener.collectProductCallback(
						v, viewHolder, t);
			}
		});

		// Runs last because it may hide the collect icon that the lines above have just set up.
		setCatGoodsNumber(viewHolder, t);
	}

	/**
	 * The quantity comes from Cart.getInstance() for the item's id. If the item's own products
	 * count is nonzero, that count is used instead and the collect icon is hidden. For a cart
	 * count of 2 and a products count of 0, "2" is shown with the minus control. A result of zero
	 * or less hides both the number and the minus control, which leaves only the add control.
	 */
	public void setCatGoodsNumber(ViewHolder viewHolder, GoodsInfo goodsInfo) {
		int catGoodsNumber = Cart.getInstance().getGoodsNumber(goodsInfo.getId());
		if (goodsInfo.getProducts_count() != 0) {
			catGoodsNumber = goodsInfo.getProducts_count();
			viewHolder.iv_goods_collect.setVisibility(View.GONE);
		} else {
			viewHolder.iv_goods_collect.setVisibility(View.VISIBLE);
		}
		if (catGoodsNumber > 0) {
			viewHolder.tv_goods_number
					.setText(String.valueOf(catGoodsNumber));
			viewHolder.iv_goods_minus.setVisibility(View.VISIBLE);
			viewHolder.tv_goods_number.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_goods_minus.setVisibility(View.GONE);
			viewHolder.tv_goods_number.setVisibility(View.GONE);
		}
	}

	/**
	 * The fields are public, so a RevOnClickListener that receives the holder can read and change
	 * the row's views.
	 */
	public static class ViewHolder {
		public ImageView iv_goods_add;
		public ImageView iv_goods_minus;
		public TextView tv_goods_title;
		public TextView tv_goods_sell_number;
		public TextView tv_goods_number;
		public TextView tv_goods_price;
		public TextView tv_disPrice;
		public ImageView iv_goods_img;
		public ImageView iv_goods_collect;
	}

	/**
	 * Implemented by the hosting screen. Each callback gets the tapped view, the row's holder and
	 * its GoodsInfo.
	 */
	public interface RevOnClickListener {
		void addCartCallback(View v, ViewHolder viewHolder,
				GoodsInfo goodsInfo);

		void minusCartCallback(View v, ViewHolder viewHolder,
				GoodsInfo goodsInfo);

		void collectProductCallback(View v,
				ViewHolder viewHolder, GoodsInfo goodsInfo);
	}
}
