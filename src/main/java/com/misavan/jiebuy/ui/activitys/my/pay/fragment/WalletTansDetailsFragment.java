/*
 * Shows a paged list of wallet transactions and opens the order behind a tapped entry.
 * buildConvertData starts the first load by sending PAGE_GET_LIST to the inherited pagingHandler.
 * getListData passes that handler to UserBill.queryMyWalletList, along with four filter values and
 * a start/end range. An item click opens OrderInfoActivity only for categories 1 and 3.
 */
package com.misavan.jiebuy.ui.activitys.my.pay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.order.OrderInfoActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.wallet.MyWalletTansAdapter;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 功能：交易记录
 */
public class WalletTansDetailsFragment extends ListFragment<WalletInfo> {
    /**
     * The four filter values are passed unchanged to queryMyWalletList; nothing in this class
     * reassigns them, so every query sends 0 for each.
     */
    private int state=0;
    private int cate=0;
    private int inout=0;
    private int type=0;
    private UserBill mUserBill;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(R.layout.base_list_lay, inflater, container, savedInstanceState);
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // 触发加载数据
        pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
    }

    @Override
    public void onClick(View v) {

    }

    /***
     * 列表项点击
     */
    @Override
    protected void getOnItemClickListener(Object vo) {
        WalletInfo walletInfo = (WalletInfo) vo;
        // Only categories 1 and 3 carry an order to open; any other category shows a toast instead
        // of navigating.
        if (walletInfo.getCate() == 1||walletInfo.getCate()==3){
            Intent intent=new Intent();
            // OrderInfoActivity receives the order under the "orderId" extra key.
            intent.putExtra("orderId",walletInfo.getOrderId());
            startActivity(OrderInfoActivity.class,intent);
        }else {
            StringUtils.toast(getApplicationContext(),"仅有消费和退款可查询订单");
        }
    }

    @Override
    protected HolderAdapter<WalletInfo> registerAdapter() {
        return new MyWalletTansAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        mUserBill=new UserBill();
        // A fresh UserBill replaces mUserBill on each fetch, and the start index is shifted down
        // by one: if getStart() returns 1 and getEnd() returns 10, the query gets 0 and 10.
        mUserBill.queryMyWalletList(pagingHandler,getApplicationContext(),state,cate,inout,type,getStart()-1,getEnd());
    }
}
