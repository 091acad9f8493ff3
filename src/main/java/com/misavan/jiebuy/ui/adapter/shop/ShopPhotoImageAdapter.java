/*
 * Shows a list of shop photos, each item a Long image id. The row layout holds one ImageView,
 * cached in a ViewHolder, and bindViewData loads the id's URL or a placeholder into it.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

public class ShopPhotoImageAdapter extends HolderAdapter<Long> {

	public ShopPhotoImageAdapter(Context context) {
		super(context);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.shop_photos_item, null);
	}

	@Override
	public Object buildHolder(View convertView, Long item) {
		ViewHolder holder = new ViewHolder();
		holder.iv_shop_photo = (ImageView) convertView
				.findViewById(R.id.iv_shop_photo);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object entity, Long item,int position) {
		ViewHolder holder = (ViewHolder) entity;
		// Ids above zero go through ImageUtils.getImgUrl and are loaded, while zero or negative
		// ids show the pic drawable. A null item would throw when unboxed here.
		if (item > 0) {
			ImageUtils.displayImage(ImageUtils.getImgUrl(item),
					holder.iv_shop_photo);
		} else {
			holder.iv_shop_photo.setImageResource(R.drawable.pic);
		}
	}

	private static class ViewHolder {
		ImageView iv_shop_photo;
	}
}
