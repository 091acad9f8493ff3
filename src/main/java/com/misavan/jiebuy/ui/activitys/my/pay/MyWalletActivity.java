/*
 * Shows the wallet balance and links to top-up, pay-password setup and transaction details. On
 * each resume it first shows the balance cached in the user info, if the user has a purse. It then
 * asks the server, through UserBill, for a fresh balance. The handler replaces the text on success
 * or shows a toast with the error message.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 功能/作用：我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    private TextView tv_audiorec_result;

    private View mLlWalletDetails;

    private CacheManager cacheManager;
    private UITableView tableView0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.my_wallet_lay);

    }

    @Override
    protected void init() {
        cacheManager = new CacheManager(getApplicationContext());
        title = getResources().getString(R.string.my_wallet);
    }

    private UserBill userBill = new UserBill();
    /**
     * Message 0 carries the balance as a double in its data, defaulting to 0 when absent. Message
     * -1 carries the error text in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0:
                    Bundle bundle = msg.getData();
                    double balance = bundle.getDouble("balance", 0);
                    tv_audiorec_result.setText("￥" + NumberUtil.parseDecimalFormat(balance));
                    break;

            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops replies still queued for the handler, so they do not touch the views after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wallet_details:
                startActivity(MyWalletTransactionDetails.class);
                break;
        }
    }

    @Override
    protected void buildConvertView() {
        mLlWalletDetails = (LinearLayout) findViewById(R.id.ll_wallet_details);
        tv_audiorec_result = (TextView) findViewById(R.id.tv_audiorec_result);

        tableView0 = (UITableView) findViewById(R.id.uitableview0);
        // Row order matters: the click listener maps position 0 to top-up and position 1 to the
        // pay password.
        tableView0.addBasicItem("充值");
        tableView0.addBasicItem("支付密码");
        tableView0.commitSet();


    }

    @Override
    protected void buildListeners() {
        mLlWalletDetails.setOnClickListener(this);
        tableView0.setClickListener(new UITableView.ClickUITableListener() {

            @Override
            public void onClick(int position) {
                if (position == 0) {
                    Intent intent = new Intent();
                    // Top-up is opened with order type 5 and a fixed order name, which the top-up
                    // screen shows as its title.
                    intent.putExtra("orderType", 5);
                    intent.putExtra("orderName", "小九钱包充值订单");
                    startActivity(MyTopUpActivity.class, intent);
                } else if (position == 1) {
                    startActivity(PayPasswordSetActivity.class);
                }
            }

        });

    }

    @Override
    protected void buildData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume updates the balance when the user comes back from a top-up.
        post();
    }

    private void post() {
        UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
        if (userInfo.isHasPurse()) {
            UserPurse userPurse = userInfo.getUserPurse();
            // If the purse flag is set but there is no purse data, the old text stays. The server
            // request below still runs either way.
            if (userPurse != null)
                tv_audiorec_result.setText("￥" + NumberUtil.parseDecimalFormat(userPurse.getBalance()));
        }
        userBill.getMyPurse(handler, getApplicationContext());

    }
}
