/*
 * Follows one refund from request to withdrawal for a paid delivery order. The refund screen is
 * opened with the extras the order list passes, and the reason is picked on
 * RefundinfoReasonActivity and handed back with receiveResult. Submitting finishes the screen with
 * a toast. The refund history then lists the record, and its cancel button plus the confirm dialog
 * withdraw it. Finally the order detail shows the order as awaiting shipment again, with a button
 * to refund once more.
 */
package com.misavan.jiebuy.ui.activitys.order;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.started;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderRefundActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aRefundIsAskedThenListedAndWithdrawn() throws Exception {
		login();
		// The paid, not yet shipped delivery order (鸳鸯锅底, ￥58), as the order list opens its refund.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderRefundActivity.class);
		intent.putExtra("orderId", 6000000003L);
		intent.putExtra("refundState", 0);
		intent.putExtra("refStatus", 0);
		intent.putExtra("status", 2);
		intent.putExtra("money", 58.0);
		intent.putExtra("way", 2);
		OrderRefundActivity refund = Robolectric.buildActivity(OrderRefundActivity.class, intent).setup().get();
		// The money field is filled from the money extra, 58.0, shown as 58.
		assertEquals("58", text(refund, R.id.et_refundinfo_money));

		refund.findViewById(R.id.rl_refundinfo_reason).performClick();
		// The picker's intent is kept so the result handed back below answers that same request.
		Intent pick = started(refund);
		RefundinfoReasonActivity reasons = Robolectric.buildActivity(RefundinfoReasonActivity.class, pick).setup().get();
		ListView list = (ListView) reasons.findViewById(R.id.ref_list_view);
		// performItemClick needs a row view, so one is built from the adapter for position 2,
		// which is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		reasons.findViewById(R.id.save_butt).performClick();
		// The two activities are built separately, so the picker's result code and intent are
		// passed to the refund screen by hand.
		shadowOf(refund).receiveResult(pick, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
		assertEquals("服务不满意", text(refund, R.id.tv_refundinfo_reason));
		((EditText) refund.findViewById(R.id.et_refundinfo_desc)).setText("等了太久");
		refund.findViewById(R.id.save_butt).performClick();
		// Submission is asynchronous; the screen finishing marks the server's acceptance, after
		// which the toast is checked.
		waitFor(() -> refund.isFinishing() ? true : null);
		assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());

		// 查看退款: the record, which the user withdraws.
		Intent history = new Intent(RuntimeEnvironment.getApplication(), OrderRefundHistoryActivity.class);
		history.putExtra("orderId", 6000000003L);
		history.putExtra("refStatus", 0);
		OrderRefundHistoryActivity records = Robolectric.buildActivity(OrderRefundHistoryActivity.class, history).setup().get();
		// PullToRefreshListView exposes its inner ListView through the refreshableView field.
		ListView rows = ((PullToRefreshListView) records.findViewById(R.id.ref_list_view)).refreshableView;
		// The inner list has header views, so its adapter is a HeaderViewListAdapter; the record
		// rows come from the wrapped adapter.
		ListAdapter recorded = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// Records arrive from the server asynchronously, so the test waits until at least one is
		// loaded.
		waitFor(() -> recorded.getCount() > 0 ? true : null);
		// getView builds the first record's row so its fields and cancel button can be used
		// directly.
		View row = recorded.getView(0, null, rows);
		assertEquals("退款中", ((TextView) row.findViewById(R.id.tv_refundinfo_state)).getText().toString());
		assertEquals("服务不满意", ((TextView) row.findViewById(R.id.tv_refundinfo_reason)).getText().toString());
		assertEquals("等了太久", ((TextView) row.findViewById(R.id.tv_refundinfo_desc)).getText().toString());
		row.findViewById(R.id.bt_refund_cancel).performClick();
		// Cancelling asks for confirmation in a dialog; its submit button sends the withdrawal.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick();
		// The history screen finishes once the withdrawal is done.
		waitFor(() -> records.isFinishing() ? true : null);

		Intent detail = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class);
		detail.putExtra("orderId", 6000000003L);
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, detail).setup().get();
		waitFor(() -> text(info, R.id.tv_order_status).isEmpty() ? null : true);
		// With the refund withdrawn, the order returns to awaiting shipment and the refund button
		// reads 再次退款.
		assertEquals("待发货", text(info, R.id.tv_order_status));
		assertEquals("再次退款", text(info, R.id.bt_order_refund));
	}
}
