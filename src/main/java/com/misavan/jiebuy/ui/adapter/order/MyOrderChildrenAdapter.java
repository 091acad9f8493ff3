/*
 * Fills each row of the nested product list inside an order row, one Product per row, with its
 * logo, name, unit price and ordered count. buildHolder caches the four views, and bindViewData
 * casts its holder back to this ViewHolder, so that holder must come from buildHolder. The
 * constructor passes the product list straight to the base adapter.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

import java.util.List;

public class MyOrderChildrenAdapter extends HolderAdapter<Product> {

	public MyOrderChildrenAdapter(Context context, List<Product> goodsInfos) {
		super(context, goodsInfos);
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {

		View view = layoutInflater.inflate(R.layout.order_list_children_item, null);
		return view;

	}

	@Override
	public Object buildHolder(View convertView, Product t) {

		ViewHolder holder = new ViewHolder();
		holder.tv_logo = (ImageView) convertView.findViewById(R.id.tv_logo);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, Product t, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// A null logo or the value "0" shows the bundled placeholder picture. Any other value is
		// turned into an image address by ImageUtils.getImgUrl and loaded into the view.
		if (t.getLogo() != null && !t.getLogo().equals("0")) {
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogo()),
					viewHolder.tv_logo);
		} else {
			viewHolder.tv_logo.setImageResource(R.drawable.pic);
		}

		viewHolder.tv_name.setText(t.getName());
		viewHolder.tv_price.setText("￥" + NumberUtil.parseDecimalFormat(t.getPrice()));
		// The count is prefixed with X, so a count of 3 reads X3.
		viewHolder.tv_count.setText("X" + t.getCount());
	}

	public static class ViewHolder {

		public ImageView tv_logo;
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_count;

	}

}
