/*
 * Shows a shop's reviews as a paged list with a rating summary and four filter buttons. The shop
 * id travels from newInstance through the argument bundle, and buildConvertData reads it before
 * requesting the first page. Each request passes the current level filter and the paging window to
 * ShopBill.getEvaluateList. serializableToParam receives the statistics and fills in the rating
 * bar, the average score and the count on each filter button. Tapping an item opens the order
 * screen for that review's order.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.shop.AppraiseOrderInfoActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.shop.AppraiseListAdapter;
import com.misavan.jiebuy.uitl.DecimalUtil;
import com.misavan.xjwifi.R;

import java.io.Serializable;

/**
 * 商家详情的评价Fragment
 *
 */
public class AppraiseFragment extends ListFragment<AppraiseInfo> {

    /**
     * Shared by every page request so that paging and filter changes all go through one instance.
     */
    private ShopBill shopBill = new ShopBill();

    /**
     * Zero until buildConvertData copies it from the arguments, so no list request should run
     * before that step.
     */
    private long shopId;
    private TextView tv_appralse_average;
    private RadioButton bt_appralse_all, bt_appralse_2, bt_appralse_3, bt_appralse_4;
    private RatingBar rb_ratingBar;
    /**
     * Filter sent with every list request: -1 for the first load, then 0 to 3 for the all, 好评, 中评
     * and 差评 buttons as set in onClick.
     */
    private int level = -1;

    @Override
    public int onMyCreateView() {
        return R.layout.shop_appralse_lay;
    }

    /**
     * Puts the id into the arguments bundle rather than a field, so buildConvertData can read it
     * back under the same "shopId" key.
     */
    public static AppraiseFragment newInstance(long shopId) {
        AppraiseFragment fragment = new AppraiseFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("shopId", shopId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        rb_ratingBar = (RatingBar) view.findViewById(R.id.rb_ratingBar);
        tv_appralse_average = (TextView) view.findViewById(R.id.tv_appralse_average);
        bt_appralse_all = (RadioButton) view.findViewById(R.id.bt_appralse_all);
        bt_appralse_2 = (RadioButton) view.findViewById(R.id.bt_appralse_2);
        bt_appralse_3 = (RadioButton) view.findViewById(R.id.bt_appralse_3);
        bt_appralse_4 = (RadioButton) view.findViewById(R.id.bt_appralse_4);
    }

    @Override
    protected void buildListeners() {
        super.buildListeners();

        bt_appralse_all.setOnClickListener(this);
        bt_appralse_2.setOnClickListener(this);
        bt_appralse_3.setOnClickListener(this);
        bt_appralse_4.setOnClickListener(this);
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // Must come before the message below, because getListData reads shopId when the request is
        // built.
        shopId = getArguments().getLong("shopId");
        pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
    }


    @Override
    protected HolderAdapter<AppraiseInfo> registerAdapter() {
        return new AppraiseListAdapter(getFragmentActivity(), new AppraiseListAdapter.AdapterClickCallback() {
            @Override
            public void adapterOnClick(AppraiseInfo t) {
                Intent intent = new Intent();
                // Only the order id and a ShopInfo carrying just the shop id go to the next
                // screen; the other ShopInfo fields are left unset.
                intent.putExtra("orderId", t.getOrderId());
                // AppraiseOrderInfoActivity orders the same goods again at this shop.
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.setId(shopId);
                intent.putExtra("shopInfo", shopInfo);
                startActivity(AppraiseOrderInfoActivity.class, intent);
            }
        });
    }

    @Override
    protected void getListData() {
        // The start is shifted down by one from getStart(), so a window of 1 to 10 is sent as 0
        // and 10.
        shopBill.getEvaluateList(pagingHandler, shopId, 1, 4, level, getStart() - 1, getEnd());
    }

    @Override
    protected void getOnItemClickListener(Object object) {

    }

    /**
     * Expects an AppraiseInfo.Statistics; any other non-null type fails at the cast, and null
     * leaves the header unchanged.
     */
    @Override
    public void serializableToParam(Serializable bo) {
        if (bo != null) {

            AppraiseInfo.Statistics statistics = (AppraiseInfo.Statistics) bo;
            rb_ratingBar.setRating((float) statistics.getScore());
            // The same score appears on the rating bar and as text, formatted by
            // DecimalUtil.decimalOne, for example "(4.5)".
            tv_appralse_average.setText("(" + DecimalUtil.decimalOne(statistics.getScore()) + ")");
            bt_appralse_all.setText("全部(" + statistics.getTotal() + ")");
            bt_appralse_2.setText("好评(" + statistics.getPositive() + ")");
            bt_appralse_3.setText("中评(" + statistics.getNeutral() + ")");
            bt_appralse_4.setText("差评(" + statistics.getNegative() + ")");
        }
    }

    @Override
    public void onClick(View v) {
        // Each button sets level and then requests the list again, so the next request carries the
        // new filter; for example, tapping 差评 sends level 3.
        switch (v.getId()) {
            case R.id.bt_appralse_all:
                level = 0;
                pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
                break;

            case R.id.bt_appralse_2:
                level = 1;
                pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
                break;
            case R.id.bt_appralse_3:
                level = 2;
                pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
                break;
            case R.id.bt_appralse_4:
                level = 3;
                pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
                break;
        }
    }
}
