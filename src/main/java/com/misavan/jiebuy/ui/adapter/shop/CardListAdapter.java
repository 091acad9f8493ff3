/*
 * Lists cards for purchase. Each row shows the card's face value after a yuan sign as its title,
 * the purchase price on the buy button, and the industry. Rows are inflated from
 * card_list_item_lay and their views are cached in a private ViewHolder before bindViewData sets
 * the three texts.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;

public class CardListAdapter extends HolderAdapter<CardInfo> {

    /**
     * The adapter can start with a list or with none, through the matching base constructor.
     */
    public CardListAdapter(Context context, List<CardInfo> listData) {
        super(context, listData);
    }

    public CardListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout
                .card_list_item_lay, null);
        return view;
    }

    @Override
    public Object buildHolder(View convertView, CardInfo t) {
        ViewHolder holder = new ViewHolder();
        holder.tv_card_list_title = (TextView) convertView.findViewById(R
                .id.tv_card_list_title);
        holder.tv_card_list_industry = (TextView) convertView.findViewById(R
                .id.tv_card_list_industry);
        holder.bt_card_buy = (Button) convertView.findViewById(R.id
                .bt_card_buy);
        return holder;
    }

    private static class ViewHolder {
        TextView tv_card_list_title;
        Button bt_card_buy;
        TextView tv_card_list_industry;
    }

    @Override
    public void bindViewData(View convertView, Object holder, final CardInfo
            t, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Par value, price and industry are joined to their labels as they are, with no number
        // formatting, so the text follows each value's own string form.
        viewHolder.tv_card_list_title.setText("￥"+t.getCardPar());
        viewHolder.bt_card_buy.setText("购买价格：￥" + t
                .getCardPrice());
        viewHolder.tv_card_list_industry.setText("行业：" + t
                .getCardIndustry());
        viewHolder.bt_card_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    public interface RevOnClickListener {
        public void buyCardCallback(View v, ViewHolder viewHolder, CardInfo t);
    }
}
