/*
 * Shows an order's products in a cart-style list, one Product per row, with its name, unit price
 * behind a currency sign, and count. buildHolder looks up the row's text views, and bindViewData
 * casts its holder back to this ViewHolder, so it must receive a holder from buildHolder. The
 * constructor hands the product list to the base adapter and keeps a RevOnClickListener. That
 * listener's two callbacks, named for minus and add actions, each take the clicked view, the row's
 * holder and its product.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

import java.util.List;

public class OrderCartAdapter extends HolderAdapter<Product> {
    public RevOnClickListener revOnClickListener;

    public OrderCartAdapter(Context context, List<Product> listData, RevOnClickListener listener) {
        super(context, listData);
        this.revOnClickListener = listener;
    }

    public interface RevOnClickListener {
        public void minusCartCallback(View v, ViewHolder holder, Product product);

        public void addCartCallback(View v, ViewHolder holder, Product product);
    }

    @Override
    public View buildConvertView(LayoutInflater layoutInflater) {
        View v = layoutInflater.inflate(R.layout.order_cart_2_list_item, null);
        return v;
    }

    @Override
    public Object buildHolder(View convertView, Product t) {
        ViewHolder holder = new ViewHolder();
        holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
        holder.tv_goods_sell_number = (TextView) convertView.findViewById(R.id.tv_goods_sell_number);
        holder.tv_goods_number = (TextView) convertView.findViewById(R.id.tv_goods_number);
        holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, final Product t, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The price goes through NumberUtil.parseDecimalFormat before the currency sign is put in
        // front of it.
        viewHolder.tv_goods_price.setText("￥" + NumberUtil.parseDecimalFormat(t.getPrice()));
        viewHolder.tv_goods_name.setText(t.getName());
        // The count is turned into text with String.valueOf and prefixed with X, so a count of 2
        // reads X2.
        viewHolder.tv_goods_number.setText("X"+String.valueOf(t.getCount()));

    }

    public static class ViewHolder {
        public TextView tv_goods_name;
        public TextView tv_goods_sell_number;
        public TextView tv_goods_number;
        public ImageView iv_goods_add;
        public ImageView iv_goods_minus;
        public TextView tv_goods_price;

    }


}
