/*
 * Take-order screen where the user enters an amount, can split off a part excluded from discounts,
 * and can apply member cash coupons. Every input or checkbox change clears amountCalculated and
 * schedules DelayedCheckTask on a Timer, which queries the coupon balance. OrderTakeHandler's
 * what-0 branch then recomputes all amounts from the current fields and sets amountCalculated
 * again. Submitting is refused until then. It posts the goods order; SubmitCallback leads to
 * createOrder and CreateOrderCallback leads to payOrder, each passing through OrderTakeHandler so
 * the steps run in order on the UI thread.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.request.OrderRequest;
import com.misavan.jiebuy.bl.service.OrderService;
import com.misavan.jiebuy.bl.vo.OrderAmountVo;
import com.misavan.jiebuy.data.manager.UserDataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.util.MoneyFormatter;
import com.misavan.jiebuy.util.ToastUtil;
import com.misavan.xjwifi.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 取单页面
 *
 */
public class OrderTakeActivity extends BaseActivity {

	private TextView orderMoneyView;
	private TextView favorableMoneyView;
	private TextView totalMoneyView;
	private Button submitButton;

	private OrderRequest orderRequest;
	private TextView cashCouponView, noPayTextView;
	EditText payEdit, noPayEdit;
	private RelativeLayout cashCouponLayout;
	RelativeLayout favourableLayout;
	private TextView mustCashCouponView;
	private TextView unusedView;
	private CheckBox memberCheckBox, favourableCheckBox;
	
	OrderService orderService = new OrderService();
	/**
	 * Mirror the two checkboxes: calculate reads both, and createOrder reads memberChecked.
	 */
	boolean memberChecked = false, favourableChecked = false;

	/**
	 * Taken from the shopId intent extra, 0 when absent, and passed to submitOrder.
	 */
	long shopId = 0;
	private final static String DEFAULT_NO_PAY_TEXT = "点餐时告知服务员";

	/**
	 * init replaces this default with the noPayText intent extra, which is null when the extra is
	 * missing. buildData therefore checks it before building the label.
	 */
	private String noPayText = DEFAULT_NO_PAY_TEXT;// 告知服务员

	LoadingDialog loadingDialog;// 进度提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_take_lay);
	}

	@Override
	protected void buildConvertView() {
		orderMoneyView = (TextView) findViewById(R.id.tv_order_money);
		favorableMoneyView = (TextView) findViewById(R.id.tv_order_favorable_money);// 优惠金额
		totalMoneyView = (TextView) findViewById(R.id.tv_order_total_money); // 合计
		submitButton = (Button) findViewById(R.id.bt_order);
		cashCouponView = (TextView) findViewById(R.id.tv_cashpoupon);
		cashCouponLayout = (RelativeLayout) findViewById(R.id.ll_cashpoupon);
		favourableLayout = (RelativeLayout) findViewById(R.id.ll_favourable);
		mustCashCouponView = (TextView) findViewById(R.id.tv_mustcashpoupon);
		unusedView = (TextView) findViewById(R.id.tv_unused);
		noPayTextView = (TextView) findViewById(R.id.tv_nopaytext);
		memberCheckBox = (CheckBox) findViewById(R.id.cb_to_menber);
		favourableCheckBox = (CheckBox) findViewById(R.id.cb_favourable);
		payEdit = (EditText) findViewById(R.id.et_pay);
		noPayEdit = (EditText) findViewById(R.id.et_no_pay);
	}

	/**
	 * 格式化输入金额的框
	 */
	final void formatPriceInput(EditText editText, CharSequence sequence) {
		String input = sequence.toString();
		if (editText != null && input != null) {
			// A single character in an empty field: a digit gains the "￥" prefix, while a lone "."
			// or a lone "￥" left after deleting the digits clears the field.
			if (input.length() == 1) {
				if (input.contains(".")) {
					editText.setText("");
					return;
				} else if (!input.contains("￥")) {
					// setText re-enters this method through the watcher. "￥5" has length 2 and
					// matches no branch, so the recursion stops there.
					editText.setText("￥" + input);
				} else {
					editText.setText("");
				}
			} else if (input.length() == 3) {
				// Example: "￥05" is cut back to "￥0", so a leading zero can only be followed by a
				// point; "￥0." stays.
				if (input.substring(1, 2).equals("0") == true
						&& input.substring(2, 3).equals(".") == false) {
					editText.setText(input.substring(0, input.length() - 1));
				}
			} else if (input.length() == 6) {
				// Under the six-character filter, "￥1.234" (point at index 2) loses its last
				// digit, keeping two decimals. "￥1234." (point at index 5) loses a trailing point
				// that could take no more digits.
				if (input.indexOf(".") == 2 || input.indexOf(".") == 5) {
					editText.setText(input.substring(0, input.length() - 1));
				}
			}
			// Keeps the cursor at the end after any setText above, so typing continues from the
			// right.
			editText.setSelection(editText.getText().length());
		}
	}

	/**
	 * 设置金额详情
	 */
	private void showAmountDetails(OrderAmountVo orderAmountVo) {
		cashCouponView.setText("现金券抵扣 ¥"
				+ MoneyFormatter.format(orderAmountVo.getCashCoupon()));// 可用现金券
		mustCashCouponView.setText("（最高抵扣¥"
				+ MoneyFormatter.format(orderAmountVo.getMaxCashCoupon()) + "）");// 最大可用现金券
		unusedView.setText("不使用可返¥" + MoneyFormatter.format(orderAmountVo.getReturnCashCoupon()) + "现金券");
		// The total adds the excluded part back, so it equals the entered amount. For 100 with 30
		// excluded, order 70 plus 30 shows ￥100.
		totalMoneyView
				.setText("￥"
						+ MoneyFormatter.format(orderAmountVo.getOrderMoney()
								+ orderAmountVo.getFavorableMoney()));// 合计
		orderMoneyView.setText("￥" + MoneyFormatter.format(orderAmountVo.getOrderMoney()));// 订单
		favorableMoneyView.setText("-￥"
				+ MoneyFormatter.format(orderAmountVo.getFavorableMoney()));// 优惠
	}

	/**
	 * Cleared by every input change and set by calculate; submit only proceeds while it is true.
	 */
	boolean amountCalculated = false;// 是否完成金额计算

	private UserDataManager userDataManager = null;

	@Override
	protected void buildData() {
		if (!ToastUtil.isEmpty(noPayText)) {// 不能为空
			noPayTextView.setText("输入不参与优惠金额（" + noPayText + "）");
		}
		// Runs one calculation at start so the amounts appear before any input.
		scheduleAmountRefresh();

	}

	// 延迟一秒执行的任务，只安排一次
	private Timer timer = new Timer();
	/**
	 * Keeps at most one DelayedCheckTask pending. Changes made while it waits need no new task,
	 * because calculate reads the fields only when the balance returns.
	 */
	boolean refreshScheduled = false;

	final void scheduleAmountRefresh() {
		if (refreshScheduled == false) {
			refreshScheduled = true;
			// The task runs one second after the first change since the last run, not one second
			// after typing stops.
			timer.schedule(new DelayedCheckTask(this), 1000);
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels any pending DelayedCheckTask; a Timer cannot schedule again after cancel.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void buildListeners() {
		submitButton.setOnClickListener(this);
		memberCheckBox.setOnCheckedChangeListener(new MemberCheckListener(this));
		favourableCheckBox.setOnCheckedChangeListener(new FavourableCheckListener(this));
		// The six-character limit includes the "￥" prefix, which formatPriceInput's length-6
		// branch relies on.
		payEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		payEdit.addTextChangedListener(new PayTextWatcher(this));
		noPayEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		noPayEdit.addTextChangedListener(new NoPayTextWatcher(this));
	}

	@Override
	protected void init() {
		super.init();
		userDataManager = new UserDataManager(
				getApplicationContext());
		title = getResources().getString(R.string.order_take);
		isShowBack = true;
		shopId = getIntent().getLongExtra("shopId", 0);// 商家Id
		noPayText = getIntent().getStringExtra("noPayText");// 不参与优惠
	}

	/**
	 * 创建订单
	 */
	private void createOrder(long userId) {
		// Kept in a field because payOrder later reads the order id from it.
		orderRequest = new OrderRequest();
		orderRequest.setType(1);
		orderRequest.setSource(2);
		if (memberChecked) {
			// This is the value calculate derived, so it never exceeds the balance or the
			// discountable part.
			orderRequest.setCashCoupon(cashCouponAmount);// 抵扣现金券
		}
		orderRequest.setUserId(userId);
		orderRequest.setExtra(null);
		orderService.createOrder(getApplicationContext(), orderRequest,
				new CreateOrderCallback(this));
	}

	/**
	 * 提交
	 */
	private void submit() {
		if (amountCalculated == false) {// 还没有计算完 不让提交
			ToastUtil.showToast(getApplicationContext(),
					"等待金额计算结果...");
		} else {
			// OrderTakeHandler dismisses it when the order is created or when any step fails.
			loadingDialog = new LoadingDialog(this, "请稍后...");
            long userId = userDataManager.getUserInfo(getApplicationContext()).getUserId();
            JsonArray jsonArray = new JsonArray();
            JsonObject jobj0 = new JsonObject();
            jobj0.addProperty("id", 1);
            jobj0.addProperty("count", 1);
            // The two items split the entered amount: 100 with 30 excluded gives prices 70 and 30.
            jobj0.addProperty("price", productPrice - favourableAmount);
            jobj0.addProperty("type", 6);
            jsonArray.add(jobj0);
            JsonObject jobj1 = new JsonObject();
            jobj1.addProperty("id", 2);
            jobj1.addProperty("count", 1);
            jobj1.addProperty("price", favourableAmount);
            jobj1.addProperty("type", 6);
            jsonArray.add(jobj1);
            String jsonData = new Gson().toJson(jsonArray);
            orderService.submitOrder(getApplicationContext(), userId,
					shopId, jsonData, 6, new SubmitCallback(this));
		}
	}

	/**
	 * 跳转支付页面
	 */
	final void payOrder() {
		Intent intent = new Intent();
		// Only reached through the CREATED message, after createOrder has set orderRequest.
		intent.putExtra("orderId", orderRequest.getOrderId());
		startActivityForResult(OrderPayActivity.class,
                intent, 0);
		finish();
	}

	
	/**
	 * productPrice and favourableAmount are set by calculate and read by submit to price the two
	 * order items.
	 */
	double productPrice = 0.00;
	double favourableAmount = 0.00;// 优惠金额
	
	/**
	 * 现金券抵扣金额
	 */
	double cashCouponAmount = 0.00;
	
	/**
	 * Created on the UI thread, so messages from the Timer thread and from network callbacks are
	 * handled there.
	 */
	Handler orderTakeHandler = new OrderTakeHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_order:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads an amount field such as "￥12.5"; an empty or unreadable field counts as 0.
	 */
	static double parseAmount(EditText editText) {
		return NumberUtil.parseDouble(editText.getText().toString().replace("￥", ""));
	}

	/**
	 * 金额输入停止一秒后：查询会员现金券余额，结果交给orderTakeHandler计算金额
	 */
	static class DelayedCheckTask extends TimerTask {

		private final OrderTakeActivity activity;

		DelayedCheckTask(OrderTakeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.refreshScheduled = false;
			// Runs on the Timer thread. The flag is cleared first so that a change made during the
			// query schedules a fresh calculation.
			new UserBill().queryCashcoupon(activity.orderTakeHandler, activity.getApplicationContext());
		}
	}

	/**
	 * what 0: 现金券余额(arg1)到达，计算并显示金额；SUBMITTED/CREATED: 下单的两步完成；-1: 失败，obj为提示
	 */
	static class OrderTakeHandler extends Handler {

		static final int SUBMITTED = 1;
		static final int CREATED = 2;

		private final OrderTakeActivity activity;

		OrderTakeHandler(OrderTakeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				calculate(msg.arg1);
				break;
			case SUBMITTED:
				// Second step of submitting, reached only after the goods order was accepted.
				activity.createOrder(activity.userDataManager.getUserInfo(activity.getApplicationContext()).getUserId());
				break;
			case CREATED:
				dismissLoading();
				activity.payOrder();
				break;
			default:
				dismissLoading();
				ToastUtil.showToast(activity.getApplicationContext(), String.valueOf(msg.obj));
				break;
			}
		}

		/**
		 * 不参与优惠的部分(勾选时)从消费金额里分出；现金券最多抵扣参与优惠的部分，且不超过余额
		 */
		private void calculate(int cashCouponBalance) {
			activity.productPrice = parseAmount(activity.payEdit);
			// An unchecked box ignores whatever is left in the excluded field.
			double noPay = activity.favourableChecked ? parseAmount(activity.noPayEdit) : 0;
			// Capping at the entered amount keeps the order amount from going negative: 150
			// excluded from 100 gives favourable 100 and order 0.
			activity.favourableAmount = Math.min(noPay, activity.productPrice);
			OrderAmountVo vo = new OrderAmountVo();
			vo.setFavorableMoney(activity.favourableAmount);
			vo.setOrderMoney(activity.productPrice - activity.favourableAmount);
			vo.setMaxCashCoupon(vo.getOrderMoney());
			// Trace: amount 100, excluded 30 and balance 50 give order 70, max coupon 70 and
			// coupon min(50, 70) = 50. A balance of 90 gives a coupon of 70.
			vo.setCashCoupon(Math.min(cashCouponBalance, vo.getMaxCashCoupon()));
			// The coupon text is filled either way. Only a checked member box carries the value
			// into createOrder.
			activity.cashCouponAmount = activity.memberChecked ? vo.getCashCoupon() : 0;
			activity.showAmountDetails(vo);
			activity.amountCalculated = true;
		}

		private void dismissLoading() {
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
				activity.loadingDialog = null;
			}
		}
	}

	/**
	 * 商品订单已提交，接着创建取单订单
	 */
	static class SubmitCallback implements XListeners.CreateOrderListener {

		private final OrderTakeActivity activity;

		SubmitCallback(OrderTakeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(int code, String msg, long orderId) {
			// Called on a network thread: the next step runs on the UI thread.
			if (code == 0) {
				activity.orderTakeHandler.sendEmptyMessage(OrderTakeHandler.SUBMITTED);
			} else {
				activity.orderTakeHandler.obtainMessage(-1, msg).sendToTarget();
			}
		}
	}

	/**
	 * 订单已创建(订单id已写回orderRequest)，去支付
	 */
	static class CreateOrderCallback implements XListeners.CreateOrderListener {

		private final OrderTakeActivity activity;

		CreateOrderCallback(OrderTakeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(int code, String msg, long orderId) {
			if (code == 0) {
				// Sent once createOrder's request has succeeded; OrderTakeHandler then closes the
				// dialog and opens payment.
				activity.orderTakeHandler.sendEmptyMessage(OrderTakeHandler.CREATED);
			} else {
				activity.orderTakeHandler.obtainMessage(-1, msg).sendToTarget();
			}
		}
	}

	/**
	 * 使用会员现金券：显示抵扣行并重新计算
	 */
	static class MemberCheckListener implements CompoundButton.OnCheckedChangeListener {

		private final OrderTakeActivity activity;

		MemberCheckListener(OrderTakeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.memberChecked = isChecked;
			// Hiding the coupon row does not clear cashCouponAmount itself. The scheduled
			// calculate sets it to 0 when the box is unchecked.
			activity.cashCouponLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			// Blocks submitting until the refresh finishes, so a press cannot use amounts computed
			// under the old setting.
			activity.amountCalculated = false;
			activity.scheduleAmountRefresh();
		}
	}

	/**
	 * 有不参与优惠的金额：显示其输入框并重新计算
	 */
	static class FavourableCheckListener implements CompoundButton.OnCheckedChangeListener {

		private final OrderTakeActivity activity;

		FavourableCheckListener(OrderTakeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.favourableChecked = isChecked;
			activity.favourableLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			activity.amountCalculated = false;
			activity.scheduleAmountRefresh();
		}
	}

	/**
	 * 消费金额输入：格式化为"￥"金额，停止输入一秒后重新计算
	 */
	static class PayTextWatcher implements TextWatcher {

		final OrderTakeActivity activity;

		PayTextWatcher(OrderTakeActivity activity) {
			this.activity = activity;
		}

		EditText editText() {
			return activity.payEdit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Formatting may call setText, which re-enters this method. Each re-entry only
			// reschedules, and the flag turns that into a no-op.
			activity.formatPriceInput(editText(), s);
			activity.amountCalculated = false;
			activity.scheduleAmountRefresh();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 不参与优惠金额输入：同消费金额
	 */
	static class NoPayTextWatcher extends PayTextWatcher {

		NoPayTextWatcher(OrderTakeActivity activity) {
			super(activity);
		}

		@Override
		EditText editText() {
			return activity.noPayEdit;
		}
	}
}
