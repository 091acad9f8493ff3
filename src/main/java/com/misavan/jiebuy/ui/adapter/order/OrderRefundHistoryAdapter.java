/*
 * Shows one row per refund request in an order's refund history: time, refund type, amount,
 * reason, description, up to three photos, a status label, and either a cancel button or the
 * seller's refusal text. The adapter inflates order_refun_history, caches its child views in
 * ViewHolder and fills them in bindViewData. A tap on the cancel button goes to the
 * RevOnClickListener given at construction, together with the row's holder and refund, so the
 * caller carries out the cancellation.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.ui.activitys.order.RefundinfoReasonActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.DecimalUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class OrderRefundHistoryAdapter extends HolderAdapter<OrderRefund> {

    public Context context;
    /**
     * Receives cancel taps from bindViewData and is called without a null check, so it must be set
     * whenever a row can show the cancel button.
     */
    public RevOnClickListener listener;

    public OrderRefundHistoryAdapter(Context context, RevOnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * The holder is passed along with the refund so the implementation can change the tapped row's
     * views directly.
     */
    public interface RevOnClickListener {
        public void orderRefundCancelOnClick(View v, ViewHolder viewHolder, OrderRefund orderRefund);
    }

    @Override
    public View buildConvertView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.order_refun_history, null);
        return view;
    }

    @Override
    public Object buildHolder(View convertView, OrderRefund t) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_refundinfo_datetime = (TextView) convertView.findViewById(R.id.tv_refundinfo_datetime);
        viewHolder.tv_refundinfo_type = (TextView) convertView.findViewById(R.id.tv_refundinfo_type);
        viewHolder.tv_refundinfo_reason = (TextView) convertView.findViewById(R.id.tv_refundinfo_reason);
        viewHolder.tv_refundinfo_money = (TextView) convertView.findViewById(R.id.tv_refundinfo_money);
        viewHolder.tv_refundinfo_desc = (TextView) convertView.findViewById(R.id.tv_refundinfo_desc);
        viewHolder.tv_refuse_reason = (TextView) convertView.findViewById(R.id.tv_refuse_reason);
        viewHolder.iv_refundphoids1 = (ImageView) convertView.findViewById(R.id.iv_refundphoids1);
        viewHolder.iv_refundphoids2 = (ImageView) convertView.findViewById(R.id.iv_refundphoids2);
        viewHolder.iv_refundphoids3 = (ImageView) convertView.findViewById(R.id.iv_refundphoids3);
        viewHolder.bt_refund_cancel = (Button) convertView.findViewById(R.id.bt_refund_cancel);
        viewHolder.ll_refuse_reason = (LinearLayout) convertView.findViewById(R.id.ll_refuse_reason);
        viewHolder.tv_refundinfo_state = (TextView) convertView.findViewById(R.id.tv_refundinfo_state);
        viewHolder.ll_refundphoids=(LinearLayout) convertView.findViewById(R.id.ll_refundphoids);
        viewHolder.v_refundphoids=convertView.findViewById(R.id.v_refundphoids);
        return viewHolder;
    }

    public static class ViewHolder {
        public TextView tv_refundinfo_datetime;
        public TextView tv_refundinfo_type;
        public TextView tv_refundinfo_reason;
        public TextView tv_refundinfo_money;
        public TextView tv_refundinfo_desc;
        public TextView tv_refuse_reason;
        public ImageView iv_refundphoids1;
        public ImageView iv_refundphoids2;
        public ImageView iv_refundphoids3;
        public Button bt_refund_cancel;
        public LinearLayout ll_refuse_reason;
        public LinearLayout ll_refundphoids;
        public TextView tv_refundinfo_state;
        public View v_refundphoids;
    }

    @Override
    public void bindViewData(View convertView, Object holder, final OrderRefund t, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_refundinfo_datetime.setText(DateUtil.format(t.getRefundInfoDatetime(), "yyyy-MM-dd HH:mm:ss"));
        // Type 1 is a refund without returning goods and type 2 is a return of goods; any other
        // value shows the unknown label.
        if (t.getRefundInfoType() == 1) {
            viewHolder.tv_refundinfo_type.setText("我要退款（无需退货）");
        } else if (t.getRefundInfoType() == 2) {
            viewHolder.tv_refundinfo_type.setText("我要退货");
        } else {
            viewHolder.tv_refundinfo_type.setText("未知");
        }
        // The amount is passed through DecimalUtil.decimalTwo and prefixed with the yuan sign.
        viewHolder.tv_refundinfo_money.setText("￥" + DecimalUtil.decimalTwo(t.getRefundInfoMoney()));
        // Reason codes are 1-based indexes into the reason list held by RefundinfoReasonActivity,
        // so code 3 reads entry 2. A code of 0, a code past the end of the list, or any other
        // exception is caught and leaves the reason blank.
        String refundInfoReason = "";
        try {
            refundInfoReason = RefundinfoReasonActivity.beans.get(t.getRefundInfoReason() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.tv_refundinfo_reason.setText(refundInfoReason);
        // When StringUtils reports the description empty, an empty string is set instead, so text
        // from an earlier binding is still overwritten.
        String refundInfoDesc = "";
        if (!StringUtils.isEmpty(t.getRefundInfoDesc())) {
            refundInfoDesc = t.getRefundInfoDesc();
        }
        viewHolder.tv_refundinfo_desc.setText(refundInfoDesc);

        //加载图片
        List<Long> photos = t.getPhotos();
        // Placeholders are set first so that a row bound earlier with more photos keeps no stale
        // image in a slot this refund does not fill. Slot one gets the camera drawable and slots
        // two and three get the add drawable.
        viewHolder.iv_refundphoids1.setImageResource(R.drawable.order_reviews_camera);
        viewHolder.iv_refundphoids2.setImageResource(R.drawable.order_reviews_add);
        viewHolder.iv_refundphoids3.setImageResource(R.drawable.order_reviews_add);
        // Only the first three photo ids are used. The photo strip and its separator view are
        // hidden when there are none.
        if (photos.size() > 0) {
            loadImage(photos.get(0), viewHolder.iv_refundphoids1, 1);
            viewHolder.ll_refundphoids.setVisibility(View.VISIBLE);
            viewHolder.v_refundphoids.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.ll_refundphoids.setVisibility(View.GONE);
            viewHolder.v_refundphoids.setVisibility(View.GONE);
        }
        if (photos.size() > 1) {
            loadImage(photos.get(1), viewHolder.iv_refundphoids2, 2);
        }
        if (photos.size() > 2) {
            // Type 2 is used here as well, so a non-positive third id falls back to the add
            // drawable, as in the second slot.
            loadImage(photos.get(2), viewHolder.iv_refundphoids3, 2);
        }

        //撤销按钮与拒绝理由
        viewHolder.ll_refuse_reason.setVisibility(View.GONE);
        // The refusal block and the cancel button both start hidden and are shown only by the
        // branch that needs them, because a bound row keeps whatever visibility it had before.
        viewHolder.bt_refund_cancel.setVisibility(View.GONE);
        // Cancel is offered only for state 1 (refunding) and only on the row at position 0. State
        // 3 (seller refused) shows the refusal text instead.
        if (t.getRefundInfoState() == 1
                &&position==0) {
            viewHolder.bt_refund_cancel.setVisibility(View.VISIBLE);
            viewHolder.bt_refund_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.orderRefundCancelOnClick(v,viewHolder,t);
                }
            });
        } else if (t.getRefundInfoState() == 3) {
            viewHolder.ll_refuse_reason.setVisibility(View.VISIBLE);
            String refuseReason = "";
            if (!StringUtils.isEmpty(t.getRefundInfo())) {
                refuseReason = t.getRefundInfo();
            }
            viewHolder.tv_refuse_reason.setText(refuseReason);
        }

        //退款状态
        refundState(t.getRefundInfoState(), viewHolder.tv_refundinfo_state);
    }

    //退款状态
    private void refundState(int refundInfoState, TextView tv_refundinfo_state) {
        // Codes 0 to 4 map to applied, refunding, refunded, refused by seller and closed; any
        // other code shows the unknown label.
        switch (refundInfoState){
            case 0:
                tv_refundinfo_state.setText("申请退款");
                break;
            case 1:
                tv_refundinfo_state.setText("退款中");
                break;
            case 2:
                tv_refundinfo_state.setText("退款成功");
                break;
            case 3:
                tv_refundinfo_state.setText("卖家已拒绝退款");
                break;
            case 4:
                tv_refundinfo_state.setText("退款关闭");
                break;
            default:
                tv_refundinfo_state.setText("未知");
        }
    }

    /**
     * A positive id is shown through ImageUtils. A zero or negative id puts back the camera
     * drawable when type is 1 and the add drawable otherwise, matching the placeholders set in
     * bindViewData.
     */
    private void loadImage(long id, ImageView iv_refundphoids, int type) {
        if (id > 0) {
            ImageUtils.displayImage(ImageUtils.getImgUrl(id), iv_refundphoids);
        } else {
            if (type==1){
            iv_refundphoids.setImageResource(R.drawable.order_reviews_camera);
            }else{
            iv_refundphoids.setImageResource(R.drawable.order_reviews_add);
            }
        }
    }

}
