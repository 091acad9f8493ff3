/*
 * Shows the refund records of one order and lets the user cancel a refund from a row. The activity
 * reads the order id and a status from the intent and places MyCardFragment in its content area.
 * The fragment reaches the activity through host and reads its private fields directly to load the
 * list through the activity's OrderBill. Confirming a cancel creates a progress dialog on the
 * activity and sends the request with handler as the reply target. A success reply reloads the
 * list, passes the status to XListeners and closes the activity.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.order.OrderRefundHistoryAdapter;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

public class OrderRefundHistoryActivity extends AbsFragmentActivity {
	private ProgressDialog progressDialog;
	private OrderBill orderBill = new OrderBill();
	/**
	 * Order whose refunds are listed; it is 0 when the intent has no "orderId" extra, and
	 * getListData sends it to queryOrderRefundList.
	 */
	private long orderId = 0l;
	/**
	 * init overwrites this with the "refStatus" extra, which defaults to 0, so -1 holds only until
	 * init runs; it is passed to XListeners after a successful cancel.
	 */
	private int refStatus = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void init() {
		super.init();
		title = "退款记录";
		orderId = getIntent().getLongExtra("orderId", 0l);
		refStatus = getIntent().getIntExtra("refStatus", 0);
	}

	@Override
	protected void initFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Puts the list fragment into the R.id.content container of base_frame_lay, replacing
		// whatever was there.
		fragmentTransaction.replace(R.id.content, new MyCardFragment());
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

	/**
	 * Static nested class, so it holds no hidden activity reference; it gets the activity through
	 * host, which init sets.
	 */
	public static class MyCardFragment extends ListFragment<OrderRefund> {
		private OrderRefundHistoryActivity host;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return super.onCreateView(R.layout.base_list_lay, inflater,
					container, savedInstanceState);
		}

		@Override
		protected void init() {
			// The cast requires this fragment to sit in an OrderRefundHistoryActivity;
			// getListData, the cancel dialog and handler all use host.
			host = (OrderRefundHistoryActivity) getFragmentActivity();
			closePage = true;
		}

		@Override
		public void onClick(View arg0) {

		}

		@Override
		protected void getOnItemClickListener(Object object) {

		}

		@Override
		protected void getOnItemLongClickListener(Object treeNode) {
		}

		@Override
		protected void buildConvertData() {
			super.buildConvertData();
			// After the base setup, posting PAGE_GET_LIST to the inherited pagingHandler starts
			// the first load of the list.
			pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
		}

		@Override
		protected HolderAdapter<OrderRefund> registerAdapter() {
			return new OrderRefundHistoryAdapter(getApplicationContext(),
					new OrderRefundHistoryAdapter.RevOnClickListener() {
						@Override
						public void orderRefundCancelOnClick(View v,
								OrderRefundHistoryAdapter.ViewHolder holder, OrderRefund t) {
							// host is used as the dialog context, and the order id comes from the
							// tapped row rather than from host.orderId.
							orderCancelrefund(host,
									t.getOrderId());
						}
					});
		}

		/**
		 * Both buttons go through setNegativeButton and differ only by view id; submit dismisses
		 * the dialog, then creates the progress dialog and sends the cancel request, while cancel
		 * only dismisses.
		 */
		public void orderCancelrefund(final Context context, final long id) {
			final CustomAlertDialog ad = new CustomAlertDialog(context);
			ad.setMessage(context.getString(R.string.order_refund_cancel));
			ad.setNegativeButton(R.id.submit_butt,
					context.getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
							// Stored on the activity field so that stopMyProgressDialog can close
							// it when the reply arrives.
							host.progressDialog = new ProgressDialog(
									MyCardFragment.this.getFragmentActivity());
							host.orderBill.orderCancelrefund(handler, context, id);
						}
					}, 0);
			ad.setNegativeButton(R.id.cancel_butt,
					context.getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					}, 0);
		}

		@Override
		protected void getListData() {
			host.orderBill.queryOrderRefundList(pagingHandler, getApplicationContext(),host.orderId);
		}

		/**
		 * Reply for the cancel request: what -1 means failure with the text in obj, 0 means
		 * success, and any other value is ignored.
		 */
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					host.stopMyProgressDialog();
					StringUtils.toast(getApplicationContext(),
							String.valueOf(msg.obj));
					break;
				case 0:
					host.stopMyProgressDialog();
					pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
					
					// Passes the status that came in with the intent so XListeners gets the
					// refStatus this page was opened with.
					XListeners.myOrderFragmentListRefresh(host.refStatus);
					
					// The reload and the listener call are sent before finish closes this page.
					host.finish();
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * The null check and the reset to null make extra calls do nothing once the dialog is closed.
	 */
	private void stopMyProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
