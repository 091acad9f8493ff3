/*
 * Shows collected shops with name, score rating, area, industry, logo and review count, and passes
 * delete and share taps to a RevOnClickListener given at construction. The review count is fetched
 * on every bind. bindViewData records the bound shop in the holder and passes a Handler to
 * ShopBill.getEvaluateNum. That Handler writes the count only if the holder still shows the same
 * shop.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

public class ShopCollectListAdapter extends HolderAdapter<ShopInfo> {
	public RevOnClickListener listener;
	/**
	 * One ShopBill serves the review-count request of every row.
	 */
	private ShopBill shopBill=new ShopBill();
	public ShopCollectListAdapter(Context context, RevOnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.shop_collect_list_item_lay, null);
		return view;
	}

	@Override
	public Object buildHolder(View convertView, ShopInfo t) {
		ViewHolder holder = new ViewHolder();
		holder.tv_shop_title = (TextView) convertView
				.findViewById(R.id.tv_shop_title);
		holder.rb_shop_ratingBar = (RatingBar) convertView
				.findViewById(R.id.rb_shop_ratingBar);
		holder.tv_shop_area = (TextView) convertView
				.findViewById(R.id.tv_shop_area);
		holder.tv_shop_industry = (TextView) convertView
				.findViewById(R.id.tv_shop_industry);
		holder.iv_shop_logo = (ImageView) convertView
				.findViewById(R.id.iv_shop_logo);
		holder.iv_shop_collect = (ImageView) convertView
				.findViewById(R.id.iv_shop_collect);
		holder.iv_shop_share = (ImageView) convertView
				.findViewById(R.id.iv_shop_share);
		holder.commentNum_tv = (TextView) convertView
				.findViewById(R.id.commentNum_tv);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, final Object holder, final ShopInfo t,
			int position) {
		final ViewHolder viewHolder = (ViewHolder) holder;
		// A new Handler is made on each bind and captures this row's holder and shop. Its message
		// 0 carries the review count as an Integer in obj.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					int num=(Integer)msg.obj;
					// Rows are reused, so a count that arrives after the row was bound to another
					// shop is dropped. The check compares identity with the commentShop set below.
					if (viewHolder.commentShop == t) {
						// A count of 12 shows "12人评价".
						viewHolder.commentNum_tv.setText(num+"人评价");
					}
					break;
				default:
					break;
				}
			}
		};
		viewHolder.tv_shop_title.setText(t.getShopName());
		viewHolder.rb_shop_ratingBar.setRating((float)t.getScore());
		viewHolder.tv_shop_area.setText(t.getAreaName());
		viewHolder.tv_shop_industry.setText(t.getIndustryName());
		// Set before the request is made, so the Handler's check sees the shop this row now shows.
		viewHolder.commentShop = t;
		shopBill.getEvaluateNum(handler,context, t.getId(), 1);
		// A shop logo id of zero or below falls back to the bundled placeholder image.
		if (t.getShopLog()>0) {
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getShopLog()),viewHolder.iv_shop_logo);
		}else {
			viewHolder.iv_shop_logo.setImageResource(R.drawable.pic);
			
		}
		// Listeners are replaced on each bind, so taps report the shop the row now shows.
		viewHolder.iv_shop_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.collectDelOnClick(v, viewHolder, t);
			}
		});
		viewHolder.iv_shop_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.collectShareOnClick(v, viewHolder, t);
			}
		});
	}

	public static class ViewHolder {
		TextView tv_shop_title;
		RatingBar rb_shop_ratingBar;
		TextView tv_shop_area;
		TextView tv_shop_industry;
		ImageView iv_shop_logo;
		ImageView iv_shop_collect;
		ImageView iv_shop_share;
		TextView commentNum_tv;
		/**
		 * The shop whose review count this row is waiting for, compared by identity and not by id.
		 */
		ShopInfo commentShop;
	}

	

	/**
	 * Implemented by the hosting screen. Each callback gets the tapped view, the row's holder and
	 * its ShopInfo.
	 */
	public interface RevOnClickListener {
		void collectDelOnClick( View v,ViewHolder viewHolder, ShopInfo shopInfo);
		

		void collectShareOnClick(View v, ViewHolder viewHolder, ShopInfo shopInfo);
	}
	
	
}
