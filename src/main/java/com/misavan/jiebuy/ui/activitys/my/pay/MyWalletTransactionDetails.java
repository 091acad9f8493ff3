/*
 * Shows the wallet transaction details page by placing one WalletTansDetailsFragment into the
 * content container of the base frame layout. The title is set before the base onCreate runs, and
 * the other setup hooks are left empty.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.pay.fragment.WalletTansDetailsFragment;
import com.misavan.xjwifi.R;

/**
 * 功能/作用：我的钱包 --> 交易明细
 */
public class MyWalletTransactionDetails extends AbsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = "交易明细";
        super.onCreate(savedInstanceState,R.layout.base_frame_lay);
    }

    @Override
    protected void initFragment() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();

        // Using replace rather than add leaves only this fragment in the container.
        fragmentTransaction.replace(R.id.content,new WalletTansDetailsFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initData() {

    }
}
