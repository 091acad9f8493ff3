/*
 * Drives the order confirmation screen. It takes an OrderInfo from the intent, lists its products
 * in a list view stretched to full height, and loads the default delivery address through
 * AddressBill, whose results come back to the handler. The user can pick another address (request
 * RESQUEST_ADDRESS_CODE) or third-party vouchers (request 200). Each voucher result or checkbox
 * toggle reruns payComputer, which shares cashPoupon, deductionIds, deductionsPar and
 * isCardSeclected with the submit path. Submitting builds an OderyPayBo for OrderBill.orderCompute
 * and, on success, opens OrderPayActivity with request 0, whose OK result closes this screen.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.AddressBill;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bo.OderyPayBo;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.my.address.MyReceivingAddress;
import com.misavan.jiebuy.ui.activitys.my.coupons.ShopGrouponsActivity;
import com.misavan.jiebuy.ui.adapter.order.OrderCartAdapter;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {
    /**
     * Both address entry points launch with this code, and onActivityResult matches on it to tell
     * address results apart.
     */
    public static int RESQUEST_ADDRESS_CODE = 100;
    public static final String EXTRA_ADDRESS_NODATA = "address_nodata";
    /**
     * Key under which the address picker returns the chosen AddressInfo in its result intent.
     */
    public static final String EXTRA_ADDRESS_INFO = "addressInfo";
    /**
     * Fetches the address list asynchronously and reports through the handler field below.
     */
    private AddressBill mBill = new AddressBill();
    private ListView listView;
    private TextView tv_cart_number, tv_cart_money, tv_rebate_number, tv_order_money, tv_order_favorable_money,
            tv_order_total_money, tv_cashpoupon, tv_mustcashpoupon, tv_unused,mTvUsername;
    private CheckBox cb_to_menber;
    private Button bt_order;
    private RadioGroup mRgOrder;
    private FrameLayout mFlContent;
    private View mRlAddress;
    private TextView mTvDefault;
    private TextView mTvAddress;
    private TextView mTvAddAddr;
    private TextView mTvPhone;
    private LinearLayout lin_choose_voucher;
    private RelativeLayout ll_cashpoupon;
    private TextView tv_pay_discount;
    private OrderCartAdapter orderCartAdapter;
    private EditText et_remark;
    private OrderBill orderBill = new OrderBill();
    private ProgressDialog progressDialog;
    private OderyPayBo oderyPayBo;
    /**
     * -1 means no address is chosen yet; postOrderCompute refuses home delivery while it stays -1.
     */
    private long addrId = -1;
    private TextView tv_deductions;
    private TextView tv_carddeductions;
    /**
     * Opaque id string returned by the voucher picker under "deductions"; it is sent back to the
     * picker and submitted only while the checkbox is checked.
     */
    private String deductionIds = "";// 可使用第三方优惠券
    private double deductionsPar = 0;// 可使用第三方优惠券
    private boolean isCardSeclected = false;// 是否使用第三方优惠券
    /**
     * Set by payComputer to the smaller of the member's coupons and the order's limit, and forced
     * to 0 whenever the checkbox is unchecked.
     */
    private int cashPoupon = 0;// 最大可抵现金券
    private OrderInfo orderInfoBo;// 数据源
    /**
     * Read from the launching intent (default 0) and forwarded unchanged to OrderPayActivity; the
     * OderyPayBo sent to the server always carries payType 2 instead.
     */
    private int payType = 0;
    @SuppressWarnings("rawtypes")
    private List<Serializable> datalist = new ArrayList<Serializable>();// 地址
    private List<AddressInfo> addressList = new ArrayList<AddressInfo>();// 地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.order_lay);
    }

    @Override
    protected void init() {
        super.init();
        title = this.getResources().getString(R.string.order_confirm);
        isShowBack = true;
        payType = getIntent().getIntExtra("payType", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_order:// 提交订单
            postOrderCompute();
            break;
        case R.id.rl_address:// 跳转地址
            Intent intent = new Intent();
            intent.putExtra("from_order", "is_order");
            startActivityForResult(MyReceivingAddress.class, intent, RESQUEST_ADDRESS_CODE);
            break;
        case R.id.tv_add_address:// 跳转添加地址
            Intent intent1 = new Intent();
            intent1.putExtra("from_order", "is_order");
            startActivityForResult(MyReceivingAddress.class, intent1, RESQUEST_ADDRESS_CODE);
            break;
        case R.id.lin_choose_voucher:// 选择抵扣
            // The picker opens only when the order has vouchers. The current selection string goes
            // along with the order, and the choice returns under request code 200.
            if (orderInfoBo.getDeductions().size() > 0) {
                Intent groupIntent = new Intent();
                groupIntent.putExtra("orderInfoBo", orderInfoBo);
                groupIntent.putExtra("deductionIds", deductionIds);
                startActivityForResult(ShopGrouponsActivity.class, groupIntent, 200);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending address messages, so a reply that arrives after destruction cannot touch
        // the views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 订单确认详情页
     */
    @Override
    protected void buildConvertView() {
        listView = (ListView) findViewById(R.id.list_view);
        // The list is sized to show every row, so it never scrolls itself; disabling it keeps the
        // rows from reacting to touches.
        listView.setEnabled(false);
        tv_cart_number = (TextView) findViewById(R.id.tv_cart_number);
        tv_cart_money = (TextView) findViewById(R.id.tv_cart_money);
        tv_rebate_number = (TextView) findViewById(R.id.tv_rebate_number);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_order_favorable_money = (TextView) findViewById(R.id.tv_order_favorable_money);
        tv_order_total_money = (TextView) findViewById(R.id.tv_order_total_money);
        bt_order = (Button) findViewById(R.id.bt_order);
        mRgOrder = (RadioGroup) findViewById(R.id.rg_order);

        mFlContent = (FrameLayout) findViewById(R.id.fl_content);
        mRlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvDefault = (TextView) findViewById(R.id.tv_icon);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvAddAddr = (TextView) findViewById(R.id.tv_add_address);

        tv_cashpoupon = (TextView) findViewById(R.id.tv_cashpoupon);
        tv_pay_discount = (TextView) findViewById(R.id.tv_pay_discount);
        lin_choose_voucher = (LinearLayout) findViewById(R.id.lin_choose_voucher);
        ll_cashpoupon = (RelativeLayout) findViewById(R.id.ll_cashpoupon);
        tv_mustcashpoupon = (TextView) findViewById(R.id.tv_mustcashpoupon);
        tv_unused = (TextView) findViewById(R.id.tv_unused);
        cb_to_menber = (CheckBox) findViewById(R.id.cb_to_menber);
        tv_deductions = (TextView) findViewById(R.id.tv_deductions);
        tv_carddeductions = (TextView) findViewById(R.id.tv_carddeductions);
        et_remark = (EditText) findViewById(R.id.et_remark);
    }

    @Override
    protected void buildListeners() {
        bt_order.setOnClickListener(this);
        mRlAddress.setOnClickListener(this);
        mTvAddAddr.setOnClickListener(this);
        lin_choose_voucher.setOnClickListener(this);
        /**
         * 切换到店消费
         */
        mRgOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Store pickup hides the delivery frame and home delivery shows it;
                // postOrderCompute reads the same checked id to choose the order way.
                switch (checkedId) {
                case R.id.rb_to_store:// 到店消费
                    mFlContent.setVisibility(View.GONE);
                    break;
                case R.id.rb_to_house:// 送货上门
                    mFlContent.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        });

        /**
         * 是否使用会员私有优惠券
         */
        cb_to_menber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling changes both the voucher chooser's visibility and, through payComputer,
                // whether any coupon is deducted at all.
                if (isChecked) {// 使用
                    isCardSeclected = true;
                    lin_choose_voucher.setVisibility(View.VISIBLE);
                } else {// 不使用
                    isCardSeclected = false;
                    lin_choose_voucher.setVisibility(View.GONE);
                }
                payComputer();
            }
        });
    }

    @Override
    protected void buildData() {
        // The reply arrives later on the handler, so the address views stay unset until then.
        mBill.getAddrList(handler, this, 0, 1);// 获取默认收货地址
        // The launching screen must supply OrderInfo as extra "orderInfoBo"; every pricing and
        // submit step reads this field.
        orderInfoBo = (OrderInfo) getIntent().getExtras().get("orderInfoBo");
        List<Product> products = orderInfoBo.getProducts();// 购物车商品列表
        orderCartAdapter = new OrderCartAdapter(this, products, null);
        listView.setAdapter(orderCartAdapter);
        // Must run after setAdapter, because the sizing method returns early when the list has no
        // adapter.
        setListViewHeightBasedOnChildren(listView);
        // 统计购物车商品数量
        int cartNumber = orderInfoBo.getProductNumber();
        tv_cart_number.setText("共" + cartNumber + "件商品  合计：");
        tv_cart_money.setText("￥" + NumberUtil.parseDecimalFormat(orderInfoBo.getProductTotalMoney()));
        tv_order_total_money.setText("￥" + NumberUtil.parseDecimalFormat(orderInfoBo.getTotalMoney()));
        // Starts at the full total; payComputer right below overwrites it with the discounted
        // amount.
        tv_order_money.setText("￥" + NumberUtil.parseDecimalFormat(orderInfoBo.getTotalMoney()));
        tv_rebate_number.setText(String.valueOf(orderInfoBo.getDeductions().size()) + "张可用");
        tv_mustcashpoupon.setText("（最高抵扣¥" + NumberUtil.parseDecimalFormat(orderInfoBo.getCanUseCashCoupon()) + "）");
        tv_unused.setText("不使用可返¥" + NumberUtil.parseDecimalFormat(orderInfoBo.getReturnCashCoupon()) + "现金券");
        payComputer();// 计算支付金额
    }

    /**
     * 计算实际付款金额
     */
    private void payComputer() {
        double deductionsMoney = 0;// 第三方优惠券抵扣的价格
        double discountMoney = orderInfoBo.getTotalMoney();
        int canUseCashCoupon = orderInfoBo.getCanUseCashCoupon();
        int userCashPoupon = orderInfoBo.getUserCashPoupon();
        // A cash coupon applies only if the member holds some and the order allows some. Example:
        // member 50, order limit 30, gives cashPoupon 30.
        if (userCashPoupon > 0 && canUseCashCoupon > 0) {// 会员有现金券且订单也可使用现金券
            if (userCashPoupon < canUseCashCoupon) {
                cashPoupon = userCashPoupon;
            } else {
                cashPoupon = canUseCashCoupon;
            }
            tv_cashpoupon.setText("现金券抵扣 ¥" + NumberUtil.parseDecimalFormat(cashPoupon));
        } else {
            cashPoupon = 0;
            // With no usable coupon, the coupon row is hidden and nothing is deducted for it.
            ll_cashpoupon.setVisibility(View.GONE);
        }
        if (isCardSeclected) {
            if (deductionsPar > 0) {
                deductionsMoney = deductionsPar;
            }
        } else {
            // When the checkbox is off, the cash coupon is cancelled too, so unchecked means
            // neither discount applies.
            cashPoupon=0;
        }
        // Example: total 100, cashPoupon 30, voucher 80 gives preferential 110 and payable -10,
        // which the next check clamps to 0.
        double preferentialMoney = cashPoupon + deductionsMoney;
        discountMoney = discountMoney - preferentialMoney;
        if (discountMoney < 0) {
            discountMoney = 0;
        }
        // The discount line shows the full preferential sum even when it exceeds the total, while
        // the payable amount stops at 0.
        tv_order_favorable_money.setText("-￥" + NumberUtil.parseDecimalFormat(preferentialMoney));
        tv_order_money.setText("￥" + NumberUtil.parseDecimalFormat(discountMoney));
    }

    /**
     * 动态给ListView设置高度（即设置时显示所有子项的高度，这样就不存在滑动问题）
     * 
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is inflated without recycling and measured with unspecified width and height to
        // get its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // 获取listview的每一个item
            View listItem = listAdapter.getView(i, null, listView);
            // 获取item的高度和
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. Example: 3 rows of 120px with 2px dividers
        // gives 360 + 2*2 = 364.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the payment screen started by startOrderActivity. An OK result means the
        // order went through, so this screen closes and the goods fragment's shared clear hook
        // runs if registered.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
            if (XListeners.goodsFragmentClear != null) {
                XListeners.goodsFragmentClear.clear();
            }
        } else if (requestCode == RESQUEST_ADDRESS_CODE) {// 地址
            // A null result means the user came back without choosing, so the default address is
            // fetched again.
            if (data != null) {
                mRlAddress.setVisibility(View.VISIBLE);
                mTvAddAddr.setVisibility(View.GONE);
                AddressInfo addrInfo = (AddressInfo) data.getSerializableExtra(EXTRA_ADDRESS_INFO);
                mTvUsername.setText(addrInfo.getAddrConsignee());
                mTvPhone.setText(addrInfo.getAddrMobile());
                if (addrInfo.getAddrIsDefault() == 1) {
                    mTvDefault.setVisibility(View.VISIBLE);
                } else {
                    mTvDefault.setVisibility(View.GONE);
                }
                // The displayed address is the city name followed directly by the street, with no
                // separator.
                mTvAddress.setText(addrInfo.getCityabCodeName() + addrInfo.getAddrStreet());
                // Recording the id here is what lets a home delivery order pass validation.
                addrId = addrInfo.getAddrId();
            } else {// 没添加地址
                mBill.getAddrList(handler, this, 0, 1);
            }
        } else if (requestCode == 200) {// 代金券选中
            // Backing out of the picker keeps the previous voucher selection unchanged.
            if (data == null) {// 未选择就返回
                return;
            }
            deductionIds = data.getStringExtra("deductions");
            deductionsPar = data.getDoubleExtra("deductionsPar", 0);
            // A zero amount hides the voucher label; payComputer still runs below and adds nothing
            // for the voucher.
            if (deductionsPar == 0) {
                tv_deductions.setVisibility(View.GONE);
            } else {
                tv_deductions.setVisibility(View.VISIBLE);
                tv_deductions.setText("优惠￥" + deductionsPar);
            }
            payComputer();
        }
    }

    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings({ "rawtypes", "unchecked" })
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PAGE_GET_LIST_YES:// 获取默认地址
                getDefaultAddress(msg);
                break;
            // Hides the address card, shows the add-address link and prompts the user.
            case PAGE_GET_LIST_NO:// 没有收货地址
                mRlAddress.setVisibility(View.GONE);
                mTvAddAddr.setVisibility(View.VISIBLE);
                StringUtils.toast(getApplicationContext(), "请设置收货地址");
                break;
            default:
                break;
            }
        }
    };

    /**
     * 获得默认地址
     */
    @SuppressWarnings("unchecked")
    private void getDefaultAddress(Message msg) {
        datalist.clear();
        addressList.clear();
        datalist = (List<Serializable>) msg.getData().getSerializable("datalist");// 地址
        // An empty list is treated like the no-address message: card hidden, add link shown.
        if (datalist.size() > 0) {
            mRlAddress.setVisibility(View.VISIBLE);
            mTvAddAddr.setVisibility(View.GONE);
            for (int i = 0; i < datalist.size(); i++) {
                AddressInfo address = (AddressInfo) datalist.get(i);
                addressList.add(address);
                // Always true right after add(); each pass overwrites the views and addrId, so the
                // last entry in the list is the one shown and submitted.
                if (addressList.size() > 0) {
                    mTvUsername.setText(addressList.get(i).getAddrConsignee());
                    mTvPhone.setText(addressList.get(i).getAddrMobile());
                    if (addressList.get(i).getAddrIsDefault() == 1) {
                        mTvDefault.setVisibility(View.VISIBLE);
                    } else {
                        mTvDefault.setVisibility(View.GONE);
                    }
                    addrId = addressList.get(i).getAddrId();
                    mTvAddress.setText(addressList.get(i).getCityabCodeName() + addressList.get(i).getAddrStreet());
                }
            }
        } else {
            mRlAddress.setVisibility(View.GONE);
            mTvAddAddr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交订单结算
     */
    private void postOrderCompute() {
        // The dialog is created before validation, so every early return dismisses it through
        // stopMyProgressDialog.
        progressDialog = new ProgressDialog(this, "请稍后...");
        oderyPayBo = new OderyPayBo();
        // 物流配送（1到店消费,2上门服务）
        if (mRgOrder.getCheckedRadioButtonId() > 0) {
            if (mRgOrder.getCheckedRadioButtonId() == R.id.rb_to_store) {
                // Order way 1 is in-store with no address sent; 2 is home delivery and requires
                // addrId.
                oderyPayBo.setOrderWay(1);
            } else {
                oderyPayBo.setOrderWay(2);
                if (addrId > -1) {// 收货
                    oderyPayBo.setAddrId(addrId);
                } else {
                    StringUtils.toast(getApplicationContext(), "收货地址不能为空");
                    stopMyProgressDialog();
                    return;
                }
            }
            oderyPayBo.setAlternativeIds("");
            oderyPayBo.setPayType(2);
            // Voucher ids are sent only while the checkbox is checked; otherwise the cash coupon
            // is zeroed as well, matching payComputer.
            if (isCardSeclected) {
                oderyPayBo.setDeductionIds(deductionIds);// 使用抵扣券
            } else {
                cashPoupon=0;
            }
            oderyPayBo.setCashPoupon(cashPoupon);// 选择抵用的现金券
            oderyPayBo.setId(orderInfoBo.getId());// 订单ID
            List<Product> productList = orderInfoBo.getProducts();
            JsonArray jsonArray = new JsonArray();
            // 得到每个商品的信息
            for (Product product : productList) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", product.getId());
                jsonObject.addProperty("type", 1);
                jsonObject.addProperty("count", product.getCount());
                long discoun = 0;
                // Each product is flagged with discount 1 only when the checkbox is on and the
                // order has vouchers. Example: two products with one voucher give entries like
                // {"id":..,"type":1,"count":2,"discount":1}.
                if (isCardSeclected && orderInfoBo.getDeductions().size() > 0) {
                    discoun = discoun | 1;
                }
                jsonObject.addProperty("discount", discoun);
                jsonArray.add(jsonObject);
            }
            Gson gson = new Gson();
            // The whole array is sent as one JSON string field rather than as structured data.
            String JsonString = gson.toJson(jsonArray);
            oderyPayBo.setProducts(JsonString);
            // Concatenating with an empty string turns the Editable into a String; an empty box
            // gives an empty remark.
            String string = et_remark.getText() + "";
            oderyPayBo.setRemark(string);// 订单备注
            orderBill.orderCompute(this.getApplicationContext(), oderyPayBo, new Handler() {// 发起结算
                        public void handleMessage(Message msg) {
                            int what = msg.what;
                            // what 0 means the order computed successfully and leads to payment.
                            // Any other value keeps the dialog open and shows msg.obj as its error
                            // text, which is "null" if none was set.
                            if (what == 0) {
                                progressDialog.dismiss();
                                startOrderActivity();
                            } else {
                                progressDialog.setErroMsg(msg.obj + "");
                            }
                        };
                    });
        } else {
            StringUtils.toast(getApplicationContext(), "请选择到店消费或送货上门");
            stopMyProgressDialog();
        }
    }

    /**
     * 关闭progressDialog
     * */
    private void stopMyProgressDialog() {
        // Nulling after dismissal makes a repeated call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 跳转到OrderPayActivity
     */
    private void startOrderActivity() {
        Intent intent = new Intent();
        // The id comes from orderInfoBo via oderyPayBo. Request code 0 ties the payment result to
        // the first branch of onActivityResult.
        intent.putExtra("orderId", oderyPayBo.getId());
        intent.putExtra("payType", payType);
        startActivityForResult(OrderPayActivity.class, intent, 0);
    }
}
