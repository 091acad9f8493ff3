/*
 * Lets the user enter a top-up amount, pick WeChat Pay or Alipay, and pay for it. Tapping the
 * button checks the amount and asks the server, through OrderBill, to create an order. On success
 * it hands the new order id to the chosen payment SDK. The field payType is shared by the row
 * clicks, the radio listener and the order callback, which reads it only when the server replies.
 * A success from either channel closes the screen: Alipay reports through a callback, and WeChat
 * through a broadcast received while the activity lives.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.pay.alipay.AlipayMain;
import com.misavan.jiebuy.ui.pay.wxpay.WeiXinPayMain;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

/**
 * 充值
 */
public class MyTopUpActivity extends BaseActivity {

    private Button bt_top_up;
    private RadioButton rb_wxpay;
    private RadioButton rb_alipay;
    private LinearLayout lay_alipay;
    private LinearLayout lay_wxpay;
    private TextView tv_other_pay_money;
    private EditText ed_pay_money;

    /**
     * Payment channel: 1 is WeChat Pay and 2 is Alipay. It stays at 2 until the user picks
     * otherwise.
     */
    private int payType = 2;
    /**
     * Order type sent with the order. buildData replaces it with the intent extra, which also
     * defaults to 5.
     */
    private int orderType = 5;
    private String orderName = "";

    private OrderBill orderBill = new OrderBill();
    private CacheManager cacheManager = null;
    /**
     * Stops the WeChat receiver from being registered twice, because onStart runs again each time
     * the screen returns to the foreground.
     */
    private boolean payReceiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        cacheManager = new CacheManager(this);
        title="充值";
        super.onCreate(savedInstanceState, R.layout.my_top_up_lay);
    }

    @Override
    public void onClick(View v) {
        // Tapping a whole row sets both radio buttons by hand and records the channel, so the row
        // and its button stay in step.
        switch (v.getId()) {
            case R.id.lay_alipay:
                rb_wxpay.setChecked(false);
                rb_alipay.setChecked(true);
                payType = 2;
                break;
            case R.id.lay_wxpay:
                rb_alipay.setChecked(false);
                rb_wxpay.setChecked(true);
                payType = 1;
                break;

            case R.id.bt_top_up:
                doPay();
                break;

            default:
                break;
        }
    }

    @Override
    protected void buildConvertView() {
        bt_top_up = (Button) findViewById(R.id.bt_top_up);
        rb_wxpay = (RadioButton) findViewById(R.id.rb_wxpay);
        rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);
        lay_alipay = (LinearLayout) findViewById(R.id.lay_alipay);
        lay_wxpay = (LinearLayout) findViewById(R.id.lay_wxpay);
        tv_other_pay_money = (TextView) findViewById(R.id.tv_other_pay_money);
        ed_pay_money = (EditText) findViewById(R.id.ed_pay_money);
    }

    /**
     * 充值下一步提交
     */
    private void doPay() {
        // Only a positive parsed amount creates an order. Zero or a negative value only shows a
        // prompt.
        double money = NumberUtil.parseDouble(ed_pay_money.getText().toString());
        if (money > 0) {
            postCreartPayOrder(orderType, orderName, money);
        } else {
            ToastUtils.show(getApplicationContext(), "请输入充值金额");
        }

    }

    @Override
    protected void buildListeners() {
        bt_top_up.setOnClickListener(this);
        lay_alipay.setOnClickListener(this);
        lay_wxpay.setOnClickListener(this);
        rb_wxpay.setOnCheckedChangeListener(mChangeListener);
        rb_alipay.setOnCheckedChangeListener(mChangeListener);

        ed_pay_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Mirrors the raw typed text after a yuan sign, without reformatting it.
                String text = ed_pay_money.getText().toString();
                tv_other_pay_money.setText("￥" + text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * Only a button becoming checked acts. The setChecked calls inside re-enter this listener, but
     * the event for the button being unchecked is ignored, so the calls do not loop.
     */
    final CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if ((compoundButton.getId() == R.id.rb_wxpay) && isChecked == true) {
                rb_alipay.setChecked(false);
                rb_wxpay.setChecked(true);
                payType = 1;
            } else if ((compoundButton.getId() == R.id.rb_alipay) && isChecked == true) {
                payType = 2;
                rb_wxpay.setChecked(false);
                rb_alipay.setChecked(true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 together with RESULT_OK closes the screen; any other result leaves
        // it open.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void buildData() {
        orderType = getIntent().getIntExtra("orderType", 5);
        // orderName comes from the caller and is shown as the screen title. It is later also sent
        // as the payment title.
        orderName = getIntent().getStringExtra("orderName");
        tv_title.setText(orderName);
    }


    /**
     * A payType other than 1 or 2 starts no payment.
     */
    private void startPayAcitvity(int payType, String title, double money, String orderId) {
        if (payType == 2) {
            aliPay(title, money, orderId);
        } else if (payType == 1) {
            weixinPay(title, money, orderId);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (payReceiverRegistered) {
            return;
        }
        payReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.misavan.xjwifi.payweixin");
        // The receiver is not released in onStop, so a WeChat result that arrives while the WeChat
        // app is in front is still received. It is released only in onDestroy.
        registerReceiver(payWeiXinBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payWeiXinBroadcastReceiver);
    }

    private BroadcastReceiver payWeiXinBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.misavan.xjwifi.payweixin".equals(intent.getAction())) {
                // A missing errCode reads as -1 and falls into the failure branch. Code 0 closes
                // the screen and -2 means the user cancelled.
                int code = intent.getIntExtra("errCode", -1);
                if (code == 0) {
                    finish();
                } else if (code == -2) {
                    ToastUtils.show(MyTopUpActivity.this.getApplicationContext(), "您取消了支付");
                } else {
                    ToastUtils.show(MyTopUpActivity.this.getApplicationContext(), "支付失败");
                }
            }
        }
    };

    /**
     * 微信支付
     */
    public void weixinPay(String title, double money, String orderId) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        WeiXinPayMain payMain = new WeiXinPayMain(msgApi);
        // WeChat takes the amount as a whole number of fen, so the yuan value is scaled by 100 and
        // rounded. Rounding absorbs floating-point error: 0.29 * 100 gives 28.999999999999996,
        // which rounds to 29 and is sent as "29".
        money = money * 100;
        int f = (int) Math.round(money);
        payMain.initPrepay(title, String.valueOf(f), orderId);
    }


    /**
     * 支付宝支付
     */
    public void aliPay(String title, double money, String orderId) {
        AlipayMain alipayMain = new AlipayMain(new AlipayMain.PayResultListener() {
            @Override
            public void payResultCallback(int resultCode) {
                // Here 0 closes the screen, 1 is treated as a cancel, and any other code is shown
                // as a failure.
                if (resultCode == 0) {
                    finish();
                } else if (resultCode == 1) {
                    ToastUtils.show(MyTopUpActivity.this, "您取消了支付");
                } else {
                    ToastUtils.show(getApplicationContext(), "支付失败");
                }

            }
        });
        // Unlike the WeChat path, the amount goes out as the decimal yuan string from
        // String.valueOf, so 12.3 is sent as "12.3". The title is passed as both of the first two
        // text arguments.
        alipayMain.pay(this, title, title, String.valueOf(money), orderId);
    }


    /**
     * 下单支付
     */
    public void postCreartPayOrder(int type, final String title, final double price) {
        final ProgressDialog progressDialog = new ProgressDialog(this, "加载中...");

        // The order holds a single product entry: id 0, count 1, the entered price and the order
        // type.
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", 0);
        jsonObject.addProperty("count", 1);
        // The cast to Number selects the numeric addProperty overload, so price and type are
        // written as JSON numbers.
        jsonObject.addProperty("price", (Number) price);
        jsonObject.addProperty("type", (Number) type);
        jsonArray.add(jsonObject);

        String products = new Gson().toJson(jsonArray);
        // The buyer id is read from the cached user info.
        long userId = cacheManager.getUserInfo(getApplicationContext()).getId();

        orderBill.createOrder(getApplicationContext(), userId, 0, products, type, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 0 carries the new order id in the message data. payType is read at this
                // point, so a channel change made while waiting for the server still takes effect.
                switch (msg.what) {
                    case 0:
                        long orderPayId = msg.getData().getLong("orderId");
                        startPayAcitvity(payType, title, price, String.valueOf(orderPayId));
                        progressDialog.dismiss();
                        break;

                    // On -1 the dialog shows the error text and is not dismissed here. Any other
                    // message code is ignored.
                    case -1:
                        progressDialog.setErroMsg(String.valueOf(msg.obj));
                        break;
                }
            }
        });
    }

}
