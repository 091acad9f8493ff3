/*
 * Lists vouchers with a checkbox so the user can pick some on ShopGrouponsActivity. It inflates
 * the same row layout as MyGrouponsShopAdapter, makes the checkbox visible, and reports each tap
 * through the GetSelectList callback registered with setSelectList. The tick shown is read from
 * each Deductions item's isChoose on every bind. A selection therefore survives scrolling only as
 * far as the items record it.
 */
package com.misavan.jiebuy.ui.adapter.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Deductions;
import com.misavan.jiebuy.ui.activitys.my.coupons.ShopGrouponsActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

import java.util.List;

/**
 * 	介阅通用优惠卷
 *
 */
public class ShopGrouponsAdapter extends HolderAdapter<Deductions> {

	/** 获取选择list */
	private ShopGrouponsActivity.GetSelectList getSelectList;
	/** 上下文 */
	public Context context;

    public ShopGrouponsAdapter(Context context, List<Deductions> listData) {
        super(context, listData);
        this.context = context;
    }

    public ShopGrouponsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View buildConvertView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.my_groupons_shop_frame_item_lay, null);
    }

    @Override
    public Object buildHolder(View convertView, Deductions t) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_shop_img = (ImageView) convertView.findViewById(R.id.iv_shop_img);
        viewHolder.tv_card_list_title = (TextView) convertView.findViewById(R.id.tv_card_list_title);
        viewHolder.tv_card_value = (TextView) convertView.findViewById(R.id.tv_card_value);
        viewHolder.tv_card_info = (TextView) convertView.findViewById(R.id.tv_card_info);
        viewHolder.tv_card_time = (TextView) convertView.findViewById(R.id.tv_card_time);
        viewHolder.tv_card_code = (TextView) convertView.findViewById(R.id.tv_card_code);
        viewHolder.vw_dotted_line = convertView.findViewById(R.id.vw_dotted_line);
        viewHolder.selectbtn_cb = (CheckBox) convertView.findViewById(R.id.selectbtn_cb);
        viewHolder.vw_dotted_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return viewHolder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, final Deductions t, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Set from the item on every bind, so a recycled row does not keep the previous item's
        // tick.
        viewHolder.selectbtn_cb.setChecked(t.isChoose());
        viewHolder.selectbtn_cb.setVisibility(View.VISIBLE);
        // A click listener rather than a checked-change listener, so setChecked above does not
        // fire the callback; only user taps do.
        viewHolder.selectbtn_cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A CheckBox toggles before its click listener runs, so isChecked gives the new
                // state: ticking an empty box passes true.
                CheckBox c = (CheckBox) view;
                // setSelectList must have been called before any tap reaches this line.
                getSelectList.callback(t, viewHolder.selectbtn_cb, c.isChecked());
            }

        });

        viewHolder.tv_card_value.setText("￥" + t.getPar());
        viewHolder.tv_card_info.setText("需消费满￥" + t.getPriceUsed() + "元");
        viewHolder.tv_card_list_title.setText(t.getShopName());
        viewHolder.tv_card_time.setText(t.getEffectDate() + "-" + t.getLostDate());
        viewHolder.tv_card_code.setText("抵扣码：" + (t.getCode() == null ? "" : t.getCode()));
        // Null or the string 0 means no logo and shows the placeholder, which also replaces a
        // recycled row's image.
        if (t.getShopLogo() != null && !"0".equals(t.getShopLogo())) {
            ImageUtils.displayImage(ImageUtils.getImgUrl(t.getShopLogo()), viewHolder.iv_shop_img);
        } else {
            viewHolder.iv_shop_img.setImageResource(R.drawable.pic);
        }
    }

    /**
     * Registers the receiver of checkbox taps; it is read only when a tap happens, so it may be
     * set after the list is shown.
     */
    public void setSelectList(ShopGrouponsActivity.GetSelectList bl) {
        this.getSelectList = bl;
    }

    public static class ViewHolder {
        /** 时间 */
        public TextView tv_card_time;
        /** 卡价值 */
        public TextView tv_card_value;
        /** 使用条件 */
        public TextView tv_card_info;
        /** 虚线 */
        public View vw_dotted_line;
        /** 卡名称 */
        public TextView tv_card_list_title;
        /** 商户图标 */
        public ImageView iv_shop_img;
        /** 团购卷编码 */
        public TextView tv_card_code;
        /** 选择框 */
        public CheckBox selectbtn_cb;

    }
}
