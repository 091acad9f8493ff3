/*
 * Shows a read-only list of goods with image, title, price and quantity, and has no tap handling.
 * buildHolder caches the four row views, and bindViewData fills them and then calls
 * setCatGoodsNumber. setCatGoodsNumber takes the quantity from the shared Cart singleton unless
 * the item carries its own nonzero products count.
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
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

import java.util.List;

public class GoodsSimpleListAdapter extends HolderAdapter<GoodsInfo> {

	public GoodsSimpleListAdapter(Context context, List<GoodsInfo> listData) {
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.shop_goods_simple_item, null);
		return view;
	}

	@Override
	public Object buildHolder(View convertView, GoodsInfo t) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_goods_title = (TextView) convertView
				.findViewById(R.id.tv_goods_title);
		viewHolder.tv_goods_number = (TextView) convertView
				.findViewById(R.id.tv_goods_number);
		viewHolder.tv_goods_price = (TextView) convertView
				.findViewById(R.id.tv_goods_price);
		viewHolder.iv_goods_img = (ImageView) convertView
				.findViewById(R.id.iv_goods_img);
		return viewHolder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, GoodsInfo t,
			int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// A logo id of zero or below uses the bundled placeholder, which also clears any image
		// left in a recycled row.
		if (t.getLogo() > 0) {
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogo()),
					viewHolder.iv_goods_img);
		} else {
			viewHolder.iv_goods_img.setImageResource(R.drawable.pic);
		}
		viewHolder.tv_goods_title.setText(t.getName());
		// The price is formatted by NumberUtil and shown after a "￥" sign.
		viewHolder.tv_goods_price.setText("￥" + NumberUtil.parseDecimalFormat(t.getPrice()));
		setCatGoodsNumber(viewHolder, t);
	}

	/**
	 * A nonzero products count on the item takes precedence over the cart count for its id. A
	 * count of 3 is shown as "X3". Zero or below clears the number text.
	 */
	public void setCatGoodsNumber(ViewHolder viewHolder, GoodsInfo goodsInfo) {
		int catGoodsNumber = Cart.getInstance().getGoodsNumber(goodsInfo.getId());
		if (goodsInfo.getProducts_count() != 0) {
			catGoodsNumber = goodsInfo.getProducts_count();
		}
		if (catGoodsNumber > 0) {
			viewHolder.tv_goods_number
					.setText("X" + String.valueOf(catGoodsNumber));
		} else {
			// The text must be cleared here, or a recycled row would keep the previous item's "X"
			// count.
			viewHolder.tv_goods_number.setText("");
		}
	}

	/**
	 * The fields are public, so code holding a row's holder, such as a caller of
	 * setCatGoodsNumber, can update that row.
	 */
	public static class ViewHolder {
		public TextView tv_goods_title;
		public TextView tv_goods_number;
		public TextView tv_goods_price;
		public ImageView iv_goods_img;
	}
}
