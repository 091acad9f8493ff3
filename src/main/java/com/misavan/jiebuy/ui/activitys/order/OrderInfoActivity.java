/*
 * Shows one order, looked up by the orderId extra for the cached user, and offers the actions its
 * status allows. Every onResume runs queryOrder; handler stores the returned OrderInfo, showOrder
 * fills the text rows, address block and product list, and showStatus then picks the status text
 * and buttons. Taps are ignored until an order has arrived. Pay, comment and refund open other
 * screens carrying orderId and refStatus. Receive, close and delete go through a confirm dialog to
 * OrderBill; the reply in actionHandler refreshes the order list for refStatus, then re-queries
 * or, after a delete, closes the screen.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.order.MyOrderAdapter;
import com.misavan.jiebuy.ui.adapter.order.MyOrderChildrenAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 订单详情。按钮与订单列表相同，随订单状态显示；每次回到本页重新查询订单
 */
public class OrderInfoActivity extends BaseActivity {
	private long orderId;
	/**
	 * This is the order-list status the screen was opened from, and it is -1 when the extra is
	 * absent. It is passed to the list refresh and forwarded to the child screens.
	 */
	private int refStatus;
	/**
	 * orderInfo is null until the first successful query. onClick and showStatus both depend on
	 * it.
	 */
	private OrderInfo orderInfo;
	private OrderBill orderBill = new OrderBill();
	private CacheManager cacheManager;
	/**
	 * The initial load and the confirmed actions share this one dialog. Whichever handler receives
	 * the reply dismisses it.
	 */
	private ProgressDialog progressDialog;
	private TextView tv_order_status;
	private ListView list_view;
	private Button bt_order_refund, bt_order_receive, bt_order_appraise, bt_order_close, bt_order_del,
			bt_order_pay, bt_order_shopuser;

	/**
	 * 订单查询结果
	 */
	private Handler handler = new Handler() {
		// A failed query keeps the previous orderInfo, so the page goes on showing the last loaded
		// state.
		@Override
		public void handleMessage(Message msg) {
			stopMyProgressDialog();
			if (msg.what == 0) {
				orderInfo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
				showOrder();
			} else {
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
			}
		}
	};

	/**
	 * 收货、关闭、删除的结果；删除成功时arg1为-1
	 */
	private Handler actionHandler = new Handler() {
		// On success the order list for refStatus is told to refresh before this page re-queries,
		// so both show the new status. On failure the message is only toasted and the page is left
		// as it was.
		@Override
		public void handleMessage(Message msg) {
			stopMyProgressDialog();
			if (msg.what == 0) {
				XListeners.myOrderFragmentListRefresh(refStatus);
				if (msg.arg1 == -1) {
					finish();
				} else {
					queryOrder();
				}
			} else {
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_info_lay);
	}

	@Override
	protected void init() {
		super.init();
		title = "订单详情";
		cacheManager = new CacheManager(getApplicationContext());
		// A missing extra gives orderId 0, and that value is still sent with the query.
		orderId = getIntent().getLongExtra("orderId", 0);
		refStatus = getIntent().getIntExtra("refStatus", -1);
	}

	@Override
	protected void buildConvertView() {
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		list_view = (ListView) findViewById(R.id.list_view);
		bt_order_refund = (Button) findViewById(R.id.bt_order_refund);
		bt_order_receive = (Button) findViewById(R.id.bt_order_receive);
		bt_order_appraise = (Button) findViewById(R.id.bt_order_appraise);
		bt_order_close = (Button) findViewById(R.id.bt_order_close);
		bt_order_del = (Button) findViewById(R.id.bt_order_del);
		bt_order_pay = (Button) findViewById(R.id.bt_order_pay);
		bt_order_shopuser = (Button) findViewById(R.id.bt_order_shopuser);
	}

	@Override
	protected void buildListeners() {
		bt_order_refund.setOnClickListener(this);
		bt_order_receive.setOnClickListener(this);
		bt_order_appraise.setOnClickListener(this);
		bt_order_close.setOnClickListener(this);
		bt_order_del.setOnClickListener(this);
		bt_order_pay.setOnClickListener(this);
		bt_order_shopuser.setOnClickListener(this);
		findViewById(R.id.ll_shopinfo).setOnClickListener(this);
		findViewById(R.id.ll_arrivedcode).setOnClickListener(this);
	}

	@Override
	protected void buildData() {
		// Only this first load gets a progress dialog. Re-queries from onResume or after an action
		// run without showing a new one.
		progressDialog = new ProgressDialog(this, "正在获取订单信息");
	}

	@Override
	protected void onResume() {
		// Querying on every resume refreshes the page after returning from the pay, refund,
		// comment or any other screen.
		super.onResume();
		queryOrder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending replies are dropped so that a late answer does not update the views of a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		actionHandler.removeCallbacksAndMessages(null);
	}

	private void queryOrder() {
		orderBill.queryOrder(getApplicationContext(), cacheManager.getUserInfo(getApplicationContext()).getId(),
				orderId, handler);
	}

	private void showOrder() {
		// showOrder requires the order to carry shop info; the status and chat logic read it as
		// well.
		setText(R.id.tv_shopname, orderInfo.getShopInfo().getShopName());
		setText(R.id.tv_orderid_orderinfo, String.valueOf(orderInfo.getId()));
		setText(R.id.tv_createtime, DateUtil.format(orderInfo.getCreateTime(), "yyyy-MM-dd HH:mm"));
		setText(R.id.tv_cart_number, String.valueOf(orderInfo.getProductNumber()));
		setText(R.id.tv_cart_money, "￥" + NumberUtil.parseDecimalFormat(orderInfo.getProductTotalMoney()));
		setText(R.id.tv_order_total_money, "￥" + NumberUtil.parseDecimalFormat(orderInfo.getTotalMoney()));
		// The discount row is total minus paid. A total of 100 and a paid amount of 85 show ￥
		// followed by the formatted 15.
		setText(R.id.tv_order_favorable_money,
				"￥" + NumberUtil.parseDecimalFormat(orderInfo.getTotalMoney() - orderInfo.getPayMoney()));
		setText(R.id.tv_order_money, "￥" + NumberUtil.parseDecimalFormat(orderInfo.getPayMoney()));
		setText(R.id.tv_remark, orderInfo.getRemark());
		showRow(R.id.ll_arrivedcode, R.id.tv_arrivedcode, orderInfo.getTheCode());
		showRow(R.id.ll_compName, R.id.tv_compName, orderInfo.getCompName());
		// A bill value of 0 or less becomes null, so showRow hides the row.
		showRow(R.id.ll_bill, R.id.tv_bill, orderInfo.getBill() > 0 ? String.valueOf(orderInfo.getBill()) : null);
		// 送货上门(way 2)才有收货地址
		AddressInfo addressInfo = orderInfo.getAddressInfo();
		// Any other way, or a missing address, hides the whole receiver block.
		if (orderInfo.getWay() == 2 && addressInfo != null) {
			findViewById(R.id.lin_receiver).setVisibility(View.VISIBLE);
			setText(R.id.tv_username, addressInfo.getAddrConsignee());
			setText(R.id.tv_phone, addressInfo.getAddrMobile());
			setText(R.id.tv_address, addressInfo.getAddrStreet());
		} else {
			findViewById(R.id.lin_receiver).setVisibility(View.GONE);
		}
		list_view.setAdapter(new MyOrderChildrenAdapter(this, orderInfo.getProducts()));
		// The list height is fitted to all of its product rows, as the order list does.
		MyOrderAdapter.setListViewHeightBasedOnChildren(list_view);
		showStatus();
	}

	/**
	 * 状态文字与按钮，规则同订单列表(MyOrderAdapter)
	 */
	private void showStatus() {
		// All action buttons are hidden first because showStatus runs after every query. Without
		// this reset, the buttons of the previous status would stay visible, for example after a
		// receive.
		bt_order_refund.setVisibility(View.GONE);
		bt_order_receive.setVisibility(View.GONE);
		bt_order_appraise.setVisibility(View.GONE);
		bt_order_close.setVisibility(View.GONE);
		bt_order_del.setVisibility(View.GONE);
		bt_order_pay.setVisibility(View.GONE);
		// 自己的店不能和自己聊天
		bt_order_shopuser.setVisibility(orderInfo.getShopInfo().getShopUserId()
				!= cacheManager.getUserInfo(getApplicationContext()).getId() ? View.VISIBLE : View.GONE);
		// For example, status 3 sets 待收货, lets the shared refund rule set the refund button, and
		// shows the receive button. Unknown codes show 未知 with every action button hidden.
		switch (orderInfo.getOrderStatus()) {
		case 1:// 待付款
			tv_order_status.setText("未付款");
			bt_order_close.setVisibility(View.VISIBLE);
			bt_order_pay.setVisibility(View.VISIBLE);
			break;
		case 2:// 已付款，待发货
			// way 1 shows the waiting-for-shop text; any other way shows the waiting-for-shipment
			// text.
			tv_order_status.setText(orderInfo.getWay() == 1 ? "等待商家确认订单" : "待发货");
			showRefund();
			break;
		case 3:// 卖家已发货，待收货
			tv_order_status.setText("待收货");
			showRefund();
			bt_order_receive.setVisibility(View.VISIBLE);
			break;
		case 4:// 待消费
			tv_order_status.setText("未消费");
			showRefund();
			break;
		case 5:// 交易成功
			// evaluateState 2 shows the comment button; any other value hides it and shows the
			// success text.
			tv_order_status.setText(orderInfo.getEvaluateState() == 2 ? "待评价" : "交易成功");
			bt_order_appraise.setVisibility(orderInfo.getEvaluateState() == 2 ? View.VISIBLE : View.GONE);
			bt_order_del.setVisibility(View.VISIBLE);
			break;
		case 8:// 已关闭
			tv_order_status.setText("交易关闭");
			bt_order_del.setVisibility(View.VISIBLE);
			// A closed order whose refund state is 2 replaces the closed text. It also shows the
			// refund button, relabelled to view the refund.
			if (orderInfo.getRefundState() == 2) {
				tv_order_status.setText("已成功退款");
				bt_order_refund.setText("查看退款");
				bt_order_refund.setVisibility(View.VISIBLE);
			}
			break;
		default:
			tv_order_status.setText("未知");
			break;
		}
	}

	private void showRefund() {
		// The refund state, the refund button and the status text go to the list's shared rule, so
		// both screens treat refunds the same way.
		MyOrderAdapter.refundState(orderInfo.getRefundState(), bt_order_refund, tv_order_status);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * 有内容才显示该行
	 */
	private void showRow(int rowId, int textId, String text) {
		// Null or empty text hides the whole row and leaves the old text in the text view.
		boolean show = !StringUtils.isEmpty(text);
		findViewById(rowId).setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			setText(textId, text);
		}
	}

	@Override
	public void onClick(View v) {
		// 订单未加载完时不响应
		if (orderInfo == null) {
			return;
		}
		// orderId and refStatus travel on this intent for the pay, comment and refund screens. The
		// chat, shop and code screens build their own intents instead.
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		intent.putExtra("refStatus", refStatus);
		switch (v.getId()) {
		case R.id.bt_order_pay:
			startActivity(OrderPayActivity.class, intent);
			break;
		case R.id.bt_order_appraise:
			startActivity(OrderCommentActivity.class, intent);
			break;
		case R.id.bt_order_refund:
			// 退款中/已退款查看记录，其余申请退款
			if (orderInfo.getRefundState() == 1 || orderInfo.getRefundState() == 2) {
				startActivity(OrderRefundHistoryActivity.class, intent);
			} else {
				intent.putExtra("refundState", orderInfo.getRefundState());
				intent.putExtra("status", orderInfo.getOrderStatus());
				intent.putExtra("money", orderInfo.getPayMoney());
				intent.putExtra("way", orderInfo.getWay());
				startActivity(OrderRefundActivity.class, intent);
			}
			break;
		case R.id.bt_order_receive:
			showConfirm(R.string.order_receipt_is, R.id.bt_order_receive);
			break;
		case R.id.bt_order_close:
			showConfirm(R.string.order_close_is, R.id.bt_order_close);
			break;
		case R.id.bt_order_del:
			showConfirm(R.string.order_del_is, R.id.bt_order_del);
			break;
		case R.id.bt_order_shopuser:
			Intent intentChat = new Intent();
			intentChat.putExtra("id", orderInfo.getShopInfo().getShopUserId());
			intentChat.putExtra("userName", orderInfo.getShopInfo().getShopName());
			startActivity(ChatActivity.class, intentChat);
			break;
		case R.id.ll_shopinfo:
			Intent intentShop = new Intent();
			intentShop.putExtra("shopInfo", orderInfo.getShopInfo());
			startActivity(ShopFragmentActivity.class, intentShop);
			break;
		case R.id.ll_arrivedcode:
			Intent intentCode = new Intent();
			intentCode.putExtra("qrcode", orderInfo.getTheCode());
			startActivity(OrderQrcodeActivity.class, intentCode);
			break;
		}
	}

	/**
	 * 确认后执行收货/关闭/删除，结果交给actionHandler
	 */
	private void showConfirm(int msgRes, final int buttonId) {
		// Both buttons are added through setNegativeButton and are told apart by their view id.
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.setMessage(getString(msgRes));
		ad.setNegativeButton(R.id.submit_butt, getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// The dialog is created before the request so that actionHandler can dismiss it.
				progressDialog = new ProgressDialog(OrderInfoActivity.this);
				if (buttonId == R.id.bt_order_receive) {
					orderBill.orderReceipt(actionHandler, getApplicationContext(), orderId);
				} else if (buttonId == R.id.bt_order_close) {
					orderBill.closeOrder(actionHandler, getApplicationContext(), orderId);
				} else {
					orderBill.deleteOrder(actionHandler, getApplicationContext(), orderId);
				}
			}
		}, 0);
		ad.setNegativeButton(R.id.cancel_butt, getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		}, 0);
	}

	/**
	 * The method is null-safe and clears the field, so either handler can call it.
	 */
	private void stopMyProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
