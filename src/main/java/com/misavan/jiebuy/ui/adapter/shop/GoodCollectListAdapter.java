/*
 * Shows a list of collected goods, one row per GoodsInfo, and passes each row's delete, detail and
 * share taps to a RevOnClickListener given at construction. buildConvertView inflates the row
 * layout, buildHolder caches its child views in a ViewHolder, and bindViewData fills that holder
 * and attaches the tap handlers. bindViewData casts the holder it receives, so that holder must be
 * one that buildHolder produced. Items in state 2 show an overtime text instead of the price and
 * share control.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

public class GoodCollectListAdapter extends HolderAdapter<GoodsInfo> {
    /**
     * Receives every tap from every row and is dereferenced inside the click handlers, so it must
     * be non-null by the time a row is tapped.
     */
    public RevOnClickListener listener;

    public GoodCollectListAdapter(Context context, RevOnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View buildConvertView(LayoutInflater inflater) {
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // against a parent.
        View view = inflater.inflate(R.layout.good_collect_list_item_lay, null);
        return view;
    }

    @Override
    public Object buildHolder(View convertView, GoodsInfo t) {
        ViewHolder holder = new ViewHolder();
        holder.tv_shop_title = (TextView) convertView.findViewById(R.id.tv_shop_title);
        holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
        holder.iv_shop_logo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
        holder.iv_shop_collect = (ImageView) convertView.findViewById(R.id.iv_shop_collect);
        holder.iv_shop_into = (ImageView) convertView.findViewById(R.id.iv_shop_into);
        holder.iv_shop_share = (ImageView) convertView.findViewById(R.id.iv_goods_share);
        holder.tv_product_overtime = (TextView) convertView.findViewById(R.id.tv_product_overtime);
        holder.iv_shop_share_layout = (LinearLayout) convertView.findViewById(R.id.iv_shop_share_layout);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, final Object holder, final GoodsInfo t, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_shop_title.setText(t.getName());
        // A logo id of zero or below means there is no remote image, so the bundled placeholder is
        // set. Setting it here also replaces any image left from a recycled row.
        if (t.getLogo() > 0) {
        	ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogo()),
        			viewHolder.iv_shop_logo);
		}else {
			viewHolder.iv_shop_logo.setImageResource(R.drawable.pic);
		}
        // A new listener is attached on every bind, so a recycled row reports the item it now
        // shows rather than the one it was built for.
        viewHolder.iv_shop_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.collectDelOnClick(v, viewHolder, t);
            }
        });
        viewHolder.iv_shop_into.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.collectInfoOnClick(v, viewHolder, t);
            }
        });
        // State 2 hides the price and makes the share layout INVISIBLE rather than GONE, so the
        // layout still takes its space. Every other state shows the price, formatted by NumberUtil
        // after a "￥" sign.
        if (t.getState() == 2) {
            viewHolder.tv_product_overtime.setVisibility(View.VISIBLE);
            viewHolder.tv_product_price.setVisibility(View.GONE);
            viewHolder.iv_shop_share_layout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tv_product_overtime.setVisibility(View.GONE);
            viewHolder.tv_product_price.setVisibility(View.VISIBLE);
            viewHolder.tv_product_price.setText("￥" + NumberUtil.parseDecimalFormat(t.getPrice()));
            viewHolder.iv_shop_share_layout.setVisibility(View.VISIBLE);
            // The share listener is attached only in this branch, because the share control is
            // hidden for state 2.
            viewHolder.iv_shop_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.collectShareOnClick(v, viewHolder, t);
                }
            });
        }
    }

    /**
     * Caches the row views found in buildHolder. Its fields are package-private, so listeners
     * outside this package receive the holder but cannot read its views.
     */
    public static class ViewHolder {
        LinearLayout iv_shop_share_layout;
        TextView tv_shop_title;
        ImageView iv_shop_logo;
        ImageView iv_shop_collect;
        ImageView iv_shop_into;
        ImageView iv_shop_share;
        TextView tv_product_overtime;
        TextView tv_product_price;
    }

    /**
     * Implemented by the screen that hosts the list. Each callback gets the tapped view, the row's
     * holder and the item that row shows.
     */
    public interface RevOnClickListener {
        void collectDelOnClick(View v, ViewHolder viewHolder, GoodsInfo goodsInfo);

        void collectInfoOnClick(View v, ViewHolder viewHolder, GoodsInfo goodsInfo);

        void collectShareOnClick(View v, ViewHolder viewHolder, GoodsInfo goodsInfo);
    }
}
