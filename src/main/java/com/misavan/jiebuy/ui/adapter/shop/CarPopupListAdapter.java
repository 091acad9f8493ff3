/*
 * Rows of goods in the cart popup, showing the name, the price, plus and minus buttons and the
 * quantity. Plus and minus taps go to the CarRevOnClickListener along with the row's MyViewHolder
 * and goods. setCatGoodsNumber decides which quantity is shown and whether minus and the quantity
 * are visible. It is public, so code holding a row's holder can refresh that row after the cart
 * changes.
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
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

import java.util.List;

public class CarPopupListAdapter extends HolderAdapter<GoodsInfo>
{
    public CarRevOnClickListener revOnClickListener;

    public CarPopupListAdapter(Context context, List<GoodsInfo> listData,
                               CarRevOnClickListener revOnClickListener)
    {
        super(context, listData);
        this.revOnClickListener=revOnClickListener;
    }

    public interface CarRevOnClickListener {
        public void collectProductCallback(View v, MyViewHolder viewHolder, GoodsInfo
                t);

        public void addCartCallback(View v, MyViewHolder viewHolder, GoodsInfo
                t);

        public void minusCartCallback(View v, MyViewHolder viewHolder, GoodsInfo
                t);
    }

    @Override
    public View buildConvertView(LayoutInflater layoutInflater)
    {
        View view = layoutInflater.inflate(R.layout.item_carpopupwindow, null);
        return view;
    }

    @Override
    public Object buildHolder(View convertView, GoodsInfo t)
    {
        MyViewHolder viewHolder = new MyViewHolder();
        viewHolder.iv_goods_add = (ImageView) convertView.findViewById(R.id.carpop_add);
        viewHolder.iv_goods_minus = (ImageView) convertView
                .findViewById(R.id.carpop_minus);
        viewHolder.tv_goods_title = (TextView) convertView
                .findViewById(R.id.carpop_title);
        viewHolder.tv_goods_number = (TextView) convertView
                .findViewById(R.id.carpop_num);
        viewHolder.tv_goods_price = (TextView) convertView.findViewById(R.id.carpop_price);
        return viewHolder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, final GoodsInfo t, int position)
    {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tv_goods_title.setText(t.getName());
        // The price goes through NumberUtil.parseDecimalFormat and gets the yuan sign.
        viewHolder.tv_goods_price.setText(
                "￥" + NumberUtil.parseDecimalFormat
                        (t.getPrice()));
        viewHolder.iv_goods_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                revOnClickListener.addCartCallback(v, viewHolder, t);
            }
        });
        viewHolder.iv_goods_minus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                revOnClickListener.minusCartCallback(v, viewHolder, t);
            }
        });
        // Run after the listeners are attached so the quantity and the minus button match the
        // current cart on every binding.
        setCatGoodsNumber(viewHolder, t);
    }

    public void setCatGoodsNumber(MyViewHolder viewHolder, GoodsInfo t)
    {
        // The quantity comes from the Cart singleton by goods id, but a non-zero products count on
        // the goods overrides it. With a cart quantity of 2 and a count of 5 the row shows 5; with
        // a count of 0 it shows 2.
        int goodsNumber = Cart.getInstance().getGoodsNumber(t.getId());
        if (t.getProducts_count() != 0) {
            goodsNumber = t.getProducts_count();
        }
        // At zero or below, the minus button and the quantity are hidden, leaving only the plus
        // button. Above zero, both are shown with the number.
        if (goodsNumber > 0) {
            viewHolder.tv_goods_number.setText(String.valueOf(goodsNumber));
            viewHolder.iv_goods_minus.setVisibility(View.VISIBLE);
            viewHolder.tv_goods_number.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_goods_minus.setVisibility(View.GONE);
            viewHolder.tv_goods_number.setVisibility(View.GONE);
        }
    }

    public static class MyViewHolder
    {
        public TextView tv_goods_title;
        public ImageView iv_goods_add;
        public ImageView iv_goods_minus;
        public TextView tv_goods_number;
        public TextView tv_goods_price;
    }
}
