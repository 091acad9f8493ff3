/*
 * Lists shops to choose from and returns the chosen one to the calling screen. Each row shows
 * name, distance, address, industry and logo. Tapping the check area builds a ShopInfo with only
 * id, name and distance, puts it in a RESULT_OK result as the "shop_info" extra, and finishes the
 * host ShopListCheckActivity. Both constructors cast the context to ShopListCheckActivity, so any
 * other context throws ClassCastException at construction.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.shop.ShopListCheckActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class ShopCheckListAdapter extends HolderAdapter<ShopInfo> {
	
	/**
	 * The host activity, used to set the result and close once a shop is chosen.
	 */
	private ShopListCheckActivity mActivity;
	public ShopCheckListAdapter(Context context, List<ShopInfo> listData) {
        super(context, listData);
        mActivity = (ShopListCheckActivity) context;

    }

    public ShopCheckListAdapter(Context context) {
        super(context);
        mActivity = (ShopListCheckActivity) context;
    }
    @Override
    public View buildConvertView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.item_shops, null);
        return view;
    }

    @Override
    public Object buildHolder(View convertView, ShopInfo t) {
        ViewHolder holder = new ViewHolder();
        holder.shopIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.shopTitle = (TextView) convertView.findViewById(R.id.tv_title);
        holder.shopAddress = (TextView) convertView.findViewById(R.id.tv_address);
        holder.shop_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        holder.shopType = (TextView) convertView.findViewById(R.id.tv_type);
        holder.llCheck = (LinearLayout) convertView.findViewById(R.id.ll_check);

        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, final ShopInfo t, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.shopTitle.setText(t.getShopName());
        // Distances of 1000 or more are divided by 1000 and given a "km" suffix, and smaller ones
        // a "m" suffix, so 850 shows "850m".
        if (t.getDis() >= 1000) {
            viewHolder.shop_distance.setText(t.getDis() / 1000 + "km");
        } else {
            viewHolder.shop_distance.setText(t.getDis() + "m");
        }
        viewHolder.shopAddress.setText(t.getAddress());
        viewHolder.shopType.setText(t.getIndustryName());
		// A logo id of zero or below uses the bundled placeholder image.
		if (t.getLogo() > 0) {
			ImageUtils
					.displayImage(ImageUtils.getImgUrl(t.getLogo()), viewHolder.shopIcon);
		} else {
			viewHolder.shopIcon.setImageResource(R.drawable.pic);
		}


        viewHolder.llCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// A new ShopInfo is filled with only these three fields, so the receiving screen
				// gets no address, logo or industry from it.
				ShopInfo shop=new ShopInfo();
				shop.setId(t.getId());
				shop.setShopName(t.getShopName());
				shop.setDis(t.getDis());
				intent.putExtra("shop_info", shop);
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});
	}
    private static class ViewHolder {
        public ImageView shopIcon;
        public TextView shopTitle;
        public TextView shopAddress;
        public TextView shop_distance;
        public TextView shopType;
        /**
         * Declared as View because only a click listener is set on the check area.
         */
        public View llCheck;

    }
}
