/*
 * Screen that pays one existing order, choosing between paying from a stored balance and paying
 * the shortfall through a third-party service. buildData loads the order by orderId, and
 * reLoadDate compares the order's payMoney with the wallet or shop-card balance. If the balance
 * covers it, the user confirms with a pay password or a sound-wave code, and postOrderPay submits
 * oderyPayBo. If it falls short, postCreartPayOrder creates a separate top-up order for the
 * difference and stores its id in otherPayId. Alipay or WeChat then charges that top-up, and their
 * callbacks lead to orderPaysimple. Each success path opens OrderPayResultActivity and closes this
 * screen.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bo.OderyPayBo;
import com.misavan.jiebuy.bl.call.OrderCall;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.Deductions;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.shared.CommSharse;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.PayPasswordDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.ui.pay.alipay.AlipayMain;
import com.misavan.jiebuy.ui.pay.wxpay.WeiXinPayMain;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class OrderPayActivity extends BaseActivity {
	private LinearLayout lay_alipay, lay_wxpay, lay_order_pay_type,
			lay_shenbopay, lay_password_pay, lay_order_other_pay;
	// 微信支付 支付宝
	private RadioButton rb_wxpay, rb_alipay;
	// 声波支付,密码支付
	private RadioButton rb_shenbopay, rb_password_pay;
	// 需要其他支付
	private TextView tv_other_pay_money, tv_wallet_money, tv_order_price,
			tv_order_name, tv_wallet_money_name;
	private Button bt_order_pay, bt_order_pay_no;

	private String body;
	private String subject;

	private boolean hasPassword;
	private String price;

	private OrderBill orderBill;

	private ShopInfo shopInfo;

	private long orderId;

	private ProgressDialog progressDialog;

	private CacheManager cacheManager;

	private OrderCall orderCall;
	private View v_order_pay_type;

	/**
	 * Id of the top-up order from postCreartPayOrder, sent as the trade number to Alipay and
	 * WeChat; it stays 0 until that request succeeds.
	 */
	private long otherPayId = 0;
	private int refStatus = -1;

	/**
	 * payMoney is the amount still to pay after deductions and is compared with the balance;
	 * totalMoney is checked only to refuse zero-value orders.
	 */
	private double payMoney = 0.0;
	private double totalMoney = 0;

	// 支付类型
	private int payType = 0;

	// 第三方支付
	private boolean isOtherPay = false;
	// 验证方式
	private int payValidateType = 2;

	// 其他支付类型
	private int otherPayType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_pay_lay);
	}

	@Override
	protected void init() {
		super.init();
		orderBill = new OrderBill();
		cacheManager = new CacheManager(getApplicationContext());
		title = "支付订单";
		payType = getIntent().getIntExtra("payType", 0);
		orderCall = new OrderCall();
	}

	@Override
	public void onClick(View v) {
		// Tapping a whole row mirrors the radio listeners below: it checks one option, unchecks
		// its partner and records the matching type code.
		switch (v.getId()) {
		case R.id.lay_alipay:
			rb_wxpay.setChecked(false);
			rb_alipay.setChecked(true);
			otherPayType = 2;
			break;
		case R.id.lay_wxpay:
			rb_alipay.setChecked(false);
			rb_wxpay.setChecked(true);
			otherPayType = 1;
			break;
		case R.id.bt_order_pay:
			orderPay();
			break;
		case R.id.lay_shenbopay:
			rb_password_pay.setChecked(false);
			rb_shenbopay.setChecked(true);
			payValidateType = 1;
			break;
		case R.id.lay_password_pay:
			rb_shenbopay.setChecked(false);
			rb_password_pay.setChecked(true);
			payValidateType = 2;
			break;
		case R.id.bt_order_pay_no:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// Every close reports RESULT_OK, including cancel and load failure, so the caller always
		// gets the same result code.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void buildConvertView() {
		rb_wxpay = (RadioButton) findViewById(R.id.rb_wxpay);
		rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);
		rb_shenbopay = (RadioButton) findViewById(R.id.rb_shenbopay);
		rb_password_pay = (RadioButton) findViewById(R.id.rb_password_pay);
		lay_alipay = (LinearLayout) findViewById(R.id.lay_alipay);
		lay_wxpay = (LinearLayout) findViewById(R.id.lay_wxpay);
		lay_order_pay_type = (LinearLayout) findViewById(R.id.lay_order_pay_type);
		lay_shenbopay = (LinearLayout) findViewById(R.id.lay_shenbopay);
		lay_password_pay = (LinearLayout) findViewById(R.id.lay_password_pay);
		tv_other_pay_money = (TextView) findViewById(R.id.tv_other_pay_money);
		tv_wallet_money = (TextView) findViewById(R.id.tv_wallet_money);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		tv_wallet_money_name = (TextView) findViewById(R.id.tv_wallet_money_name);
		lay_order_other_pay = (LinearLayout) findViewById(R.id.lay_order_other_pay);
		bt_order_pay = (Button) findViewById(R.id.bt_order_pay);
		bt_order_pay_no = (Button) findViewById(R.id.bt_order_pay_no);
		v_order_pay_type = findViewById(R.id.v_order_pay_type);
	}

	@Override
	protected void buildListeners() {
		lay_alipay.setOnClickListener(this);
		lay_wxpay.setOnClickListener(this);
		lay_password_pay.setOnClickListener(this);
		lay_shenbopay.setOnClickListener(this);
		bt_order_pay_no.setOnClickListener(this);
		bt_order_pay.setOnClickListener(this);

		rb_wxpay.setOnCheckedChangeListener(mChangeListener);
		rb_alipay.setOnCheckedChangeListener(mChangeListener);

		rb_password_pay.setOnCheckedChangeListener(validatePayTypeChangeListener);
		rb_shenbopay.setOnCheckedChangeListener(validatePayTypeChangeListener);
	}

	@Override
	protected void buildData() {
		// Defaults apply when the extras are missing: orderId -1 and refStatus 0.
		orderId = this.getIntent().getLongExtra("orderId", -1);
		refStatus = getIntent().getIntExtra("refStatus", 0);
		progressDialog = new ProgressDialog(this, "正在获取订单信息");
		long userId = cacheManager.getUserInfo(getApplicationContext()).getId();
		orderBill.queryOrder(getApplicationContext(), userId, orderId,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						// what 0 carries the order as a Serializable under "orderInfoBo"; any
						// other code shows an error and closes the screen.
						switch (msg.what) {
						case 0:
							progressDialog.dismiss();
							OrderInfo orderInfoBo = (OrderInfo) msg.getData()
									.getSerializable("orderInfoBo");
							reLoadDate(orderInfoBo);
							break;

						default:
							progressDialog.setErroMsg("订单获取失败，请稍后再试");
							finish();
							break;
						}
					};
				});

		hasPassword = cacheManager.getUserInfo(getApplicationContext())
				.isHasPayPassword();
	}

	// 为ordery初始值
	private OderyPayBo oderyPayBo;

	/**
	 * Builds the request body for postOrderPay from the loaded order. Delivery orders (way 2) need
	 * an address id and close the screen when the address is missing. Only deductions flagged in
	 * use are joined, for example ids 3 and 7 give "3,7," and then "3,7" once the trailing comma
	 * is cut. Each product becomes a JSON item with type 1 and its count. Its discount bit 1 is
	 * set when the order is not a shop-card payment (payType 1) and the order has any deductions,
	 * so every product gets the same flag.
	 */
	private void createOderyPayBo(OrderInfo orderInfoBo) {
		oderyPayBo = new OderyPayBo();
		oderyPayBo.setOrderWay(orderInfoBo.getWay());
		if (oderyPayBo.getOrderWay() == 2) {
			AddressInfo addressInfo = orderInfoBo.getAddressInfo();
			if (addressInfo == null) {
				StringUtils.toast(getApplicationContext(), "收货地址不能为空");
				finish();
				return;
			}
			oderyPayBo.setAddrId(addressInfo.getAddrId());
		}

		oderyPayBo.setAlternativeIds("");

		List<Deductions> deductionsList = orderInfoBo.getDeductions();
		String deductionIds = "";
		if (deductionsList != null && deductionsList.size() > 0) {
			for (int i = 0; i < deductionsList.size(); i++) {
				Deductions deductions = deductionsList.get(i);
				if (deductions.isIsuse()) {
					deductionIds += deductions.getId() + ",";
				}
			}
			// Only true when at least one deduction was appended, so an empty result stays "" and
			// is never cut.
			if (deductionIds.lastIndexOf(",") != -1) {
				deductionIds = deductionIds.substring(0,
						deductionIds.length() - 1);
			}
		}

		oderyPayBo.setDeductionIds(deductionIds);
		oderyPayBo.setId(orderInfoBo.getId());
		oderyPayBo.setPayType(orderInfoBo.getPayType());
		oderyPayBo.setCashPoupon(orderInfoBo.getOrderCashPoupon());

		List<Product> productList = orderInfoBo.getProducts();
		JsonArray jsonArray = new JsonArray();
		for (Product product : productList) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("id", product.getId());
			jsonObject.addProperty("type", 1);
			jsonObject.addProperty("count", product.getCount());
			long discoun = 0;
			if (oderyPayBo.getPayType() != 1
					&& deductionsList != null && deductionsList.size() > 0) {
				discoun |= 1L;
			}
			jsonObject.addProperty("discount", discoun);
			jsonArray.add(jsonObject);
		}
		String products = new Gson().toJson(jsonArray);
		oderyPayBo.setProducts(products);
	}

	/**
	 * Fills the screen and picks the payment path. A shop-card order (payType 1) checks the card
	 * balance, and any other order checks the user's wallet. Example: balance 30 and payMoney 50
	 * give money -20, so the shortfall 20 becomes price and a top-up order is created for it. With
	 * balance 60, price is the full 50 and only the balance confirmation section shows.
	 */
	private void reLoadDate(OrderInfo orderInfoBo) {
		ShopInfo shopInfoObject = orderInfoBo.getShopInfo();
		if (shopInfoObject != null) {
			shopInfo = shopInfoObject;
			tv_order_name.setText(shopInfo.getShopName());
			body = shopInfo.getShopName();
			subject = shopInfo.getShopName();
		}
		double balance = 0.0;
		if (orderInfoBo != null) {
			createOderyPayBo(orderInfoBo);
		}

		if (orderInfoBo.getPayType() == 1) {
			tv_wallet_money_name.setText("会员卡余额：");
			balance = orderInfoBo.getShopCard().getBalance();
		} else {
			tv_wallet_money_name.setText("钱包余额：");
			balance = orderInfoBo.getUserPurse().getBalance();
		}
		payMoney = orderInfoBo.getPayMoney();
		totalMoney = orderInfoBo.getTotalMoney();

		tv_order_price.setText("￥" + NumberUtil.parseDecimalFormat(payMoney));
		tv_wallet_money.setText("￥"
				+ NumberUtil.parseDecimalFormat(balance));

		double money = balance - payMoney;
		if (money >= 0) {// 余额足够


			// price is what the password dialog shows; with enough balance that is the whole
			// payMoney.
			price = NumberUtil.parseDecimalFormat(Math.abs(payMoney));

			tv_other_pay_money.setText("￥0");
			lay_order_other_pay.setVisibility(View.GONE);
			lay_order_pay_type.setVisibility(View.VISIBLE);

			if (payType == 1) {
				rb_shenbopay.setChecked(true);
			} else {
				v_order_pay_type.setVisibility(View.GONE);
				lay_shenbopay.setVisibility(View.GONE);
				rb_password_pay.setChecked(true);
			}

		} else {// 余额不足
			isOtherPay = true;
			// Formatted first and parsed back, so the top-up order and the later third-party
			// charge both use the same rounded shortfall.
			price = NumberUtil.parseDecimalFormat(Math.abs(money));

			tv_other_pay_money.setText("￥" + price);

			lay_order_other_pay.setVisibility(View.VISIBLE);
			lay_order_pay_type.setVisibility(View.GONE);

			postCreartPayOrder(NumberUtil.parseDouble(price));
		}

		bt_order_pay.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("code", "--" + resultCode + requestCode);
		// Request code 10000 comes from the sound-wave screen started in
		// startAudioRecMainActivity; any result other than cancel submits the payment.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == 10000 && resultCode != RESULT_CANCELED) {
			String validateCode = null;
			// The code comes from the result intent when there is one, and otherwise from the
			// value kept in shared preferences.
			if (data != null) {
				validateCode = data.getStringExtra("code");
			} else {
				validateCode = CommSharse
						.getValidateCode(getApplicationContext());
			}

			Log.d("code",
					"回调验证码" + validateCode + ":"
							+ shopInfo.getPrevWaveCode());

			oderyPayBo.setValidateCode(validateCode);
			oderyPayBo.setPrevWaveCode(shopInfo.getPrevWaveCode());
			oderyPayBo.setShopId(shopInfo.getId());
			// Validate type 1 marks a sound-wave code, as opposed to 2 for a hashed password in
			// showPayPassword.
			oderyPayBo.setValidateType(1);
			postOrderPay(oderyPayBo);
		}
	}

	/**
	 * 订单支付
	 */
	private void orderPay() {
		// Stops zero or negative totals before any payment path starts.
		if (totalMoney <= 0.0) {
			StringUtils.toast(getApplicationContext(), "订单金额为0无法支付");
			return;
		}
		if (isOtherPay) {// 需要第三方支付
			if (otherPayType == 2) {//支付宝支付
				aliPay();
			} else if (otherPayType == 1) {//微信支付
				weixinPay();
			}
			return;
		}else if (payValidateType == 2) {// 验证方式
			// Without a pay password the user is sent to set one first; onResume then reloads
			// hasPassword so the next tap can open the dialog.
			if (!hasPassword) {
				// 设置密码
				startActivity(PayPasswordSetActivity.class);
			} else {
				showPayPassword();
			}
		} else if (payValidateType == 1) {
			waveSend("");
		}
	}

	/**
	 * 显示支付密码
	 */
	private void showPayPassword() {
		PayPasswordDialog payPasswordDialog = new PayPasswordDialog(this,
				new PayPasswordDialog.PayPasswordResultListener() {
					@Override
					public void callback(String password) {
						oderyPayBo.setValidateType(2);
						// The password is sent only as its MD5 digest in uppercase hex, never as
						// plain text.
						oderyPayBo.setValidateCode(MD5.toMD5(password)
								.toUpperCase());
						postOrderPay(oderyPayBo);
					}
				});
		payPasswordDialog.setMessage("支付￥" + price);
	}

	private boolean isPayReceiverRegistered = false;

	@Override
	public void onStart() {
		super.onStart();
		// The flag keeps repeated onStart calls from registering the same receiver twice.
		if (!isPayReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.misavan.xjwifi.payweixin");
			registerReceiver(payWeiXinBroadcastReceiver, filter);
			isPayReceiverRegistered = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payWeiXinBroadcastReceiver);
	}

	public void weixinPay() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		WeiXinPayMain payMain = new WeiXinPayMain(msgApi);
		// WeChat takes the amount in cents as an integer: "12.34" gives 1234. Rounding stops a
		// value such as 1233.9999 from being cut to 1233.
		int f = (int) Math.round(NumberUtil.parseDouble(price) * 100);
		String pricePoints = String.valueOf(f);
		payMain.initPrepay(body + "订单", pricePoints, String.valueOf(otherPayId));
	}

	public void aliPay() {
		AlipayMain alipayMain = new AlipayMain(new AlipayMain.PayResultListener() {
			@Override
			public void payResultCallback(int status) {
				// Status 0 is success, 1 is a cancel by the user that leaves the screen open, and
				// any other value counts as failure.
				if (status == 0) {
					// The original order is settled with its own id and pay type, not the top-up
					// id that was charged.
					orderPaysimple(oderyPayBo.getId(), oderyPayBo.getPayType());
				} else if (status == 1) {
					ToastUtils.show(OrderPayActivity.this, "您取消了支付");
				} else {
					startOrderPayResultActivity("支付失败");
				}
			}
		});
		alipayMain.pay(this, subject, body, price, String.valueOf(otherPayId));
	}

	/**
	 * 支付后启动结果activity
	 * 
	 * @param res
	 */
	public void startOrderPayResultActivity(String res) {
		// Refreshes the order list for this status tab before the result screen opens, then closes
		// this screen with RESULT_OK.
		XListeners.myOrderFragmentListRefresh(refStatus);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("pay_result", res);
		bundle.putDouble("payMoney", payMoney);
		bundle.putInt("refStatus", refStatus);
		bundle.putLong("orderId", orderId);
		intent.putExtras(bundle);
		startActivity(OrderPayResultActivity.class, intent);
		setResult(RESULT_OK);
		finish();
	}

	private void startAudioRecMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, WavesMainActivity.class);
		startActivityForResult(intent, 10000);
	}

	/**
	 * Asks the server to send a sound-wave code for this shop and order; only on success does it
	 * open the recording screen, whose result returns through onActivityResult with code 10000.
	 */
	private void waveSend(String prevWaveCode) {
		progressDialog = new ProgressDialog(this, "正在加载请稍后");
		long shopId = shopInfo.getId();
		long orderId = oderyPayBo.getId();

		orderCall.waveSend(prevWaveCode, shopId, orderId, new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				int resultCode = msg.what;
				String resultMessage = (String) msg.obj;
				if (resultCode == 0) {
					progressDialog.dismiss();
					startAudioRecMainActivity();
				} else {
					progressDialog.setErroMsg(resultMessage);
				}
			}
		});
	};

	/**
	 * Keeps the two third-party options exclusive. Unchecking the partner fires this listener
	 * again with isChecked false, which does nothing, so the calls do not loop.
	 */
	final CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.rb_wxpay) {// 微信
				if (isChecked) {
					rb_alipay.setChecked(false);
					rb_wxpay.setChecked(true);
					otherPayType = 1;
				}
			} else if (buttonView.getId() == R.id.rb_alipay) {// 支付宝
				if (isChecked) {
					rb_wxpay.setChecked(false);
					rb_alipay.setChecked(true);
					otherPayType = 2;
				}
			}
		}
	};

	/**
	 * Same pattern for the password and sound-wave options, setting payValidateType to 2 or 1.
	 */
	final CompoundButton.OnCheckedChangeListener validatePayTypeChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.getId() == R.id.rb_password_pay) {// 密码支付
				if (isChecked) {
					rb_password_pay.setChecked(true);
					rb_shenbopay.setChecked(false);
					payValidateType = 2;
				}
			} else if (buttonView.getId() == R.id.rb_shenbopay) {// 声波支付
				if (isChecked) {
					rb_password_pay.setChecked(false);
					rb_shenbopay.setChecked(true);
					payValidateType = 1;
				}
			}
		}
	};

	private BroadcastReceiver payWeiXinBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.misavan.xjwifi.payweixin".equals(action)) {
				// errCode 0 is success, -2 is a cancel, and anything else, including the default
				// -1 when the extra is missing, is a failure.
				int code = intent.getIntExtra("errCode", -1);
				if (code == 0) {// 支付成功
					orderPaysimple(oderyPayBo.getId(), oderyPayBo.getPayType());
				} else if (code == -2) {// 取消支付
					ToastUtils.show(OrderPayActivity.this, "您取消了支付");
				} else {
					startOrderPayResultActivity("支付失败");
				}
			}
		}

	};

	/**
	 * 创建第三方支付订单
	 */
	public void postCreartPayOrder(double price) {
		progressDialog = new ProgressDialog(this, "加载中...");
		JsonArray jsonArray = new JsonArray();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("id", 0);
		jsonObject.addProperty("count", 1);
		jsonObject.addProperty("price", price);
		jsonObject.addProperty("type", 5);
		jsonArray.add(jsonObject);
		String products = new Gson().toJson(jsonArray);
		int type = 5;
		long userId = cacheManager.getUserInfo(getApplicationContext())
				.getId();
		orderBill.createOrder(getApplicationContext(), userId, 0, products,
				type, new Handler() {

					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case 0:
							otherPayId = msg.getData().getLong(
									"orderId");
							progressDialog.dismiss();
							break;
						case -1:
							progressDialog.setErroMsg(String.valueOf(msg.obj));
							break;
						}
					};
				});
	}

	/**
	 * 第三方支付成功后，延时提交订单支付
	 * 
	 * @param orderId
	 * @param payType
	 */
	public void orderPaysimple(long orderId, int payType) {
		final ProgressDialog progressDialog = new ProgressDialog(this,
				"正在支付请稍候...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					progressDialog.dismiss();
					startOrderPayResultActivity("支付成功");
					break;
				default:
					progressDialog.setErroMsg("支付失败");
					break;
				}
			}
		};
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				orderBill.orderPaysimple(getApplicationContext(), orderId,
						payType, handler);
			}
		}, 3000);
	}

	/**
	 * 订单支付
	 */
	public void postOrderPay(OderyPayBo oderyPayBo) {
		progressDialog = new ProgressDialog(this, "正在支付请稍候...");

		orderBill.orderPay(getApplicationContext(), oderyPayBo, new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					progressDialog.dismiss();

					double balance = msg.getData().getDouble(
							"balance");
					double payMoney = msg.getData().getDouble(
							"payMoney");

					Bundle bundle = new Bundle();
					bundle.putDouble("balance", balance);
					bundle.putDouble("payMoney", payMoney);
					bundle.putString("pay_result", "支付成功");
					bundle.putInt("refStatus", refStatus);
					bundle.putLong("orderId", orderId);

					Intent intent = new Intent();
					intent.putExtras(bundle);

					startActivity(OrderPayResultActivity.class, intent);
					XListeners.myOrderFragmentListRefresh(refStatus);
					finish();
					break;

				default:
					// A null or empty server message is replaced by a generic failure text.
					String res = msg.obj == null ? "" : String.valueOf(msg.obj);
					if (res != null && res.equals("")) {
						res = "支付失败！";
					}
					progressDialog.setErroMsg(res);
					break;
				}
			};
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded each time the screen returns, so a password set elsewhere is picked up before
		// the next pay tap.
		hasPassword = cacheManager.getUserInfo(getApplicationContext())
				.isHasPayPassword();
	}
}
