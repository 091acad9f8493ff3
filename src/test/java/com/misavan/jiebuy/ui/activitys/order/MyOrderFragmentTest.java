/*
 * Checks the order lists of the delivery and in-store order screens. Both are
 * BasePageFragmentActivity screens whose tabs are fragments chosen through the tabs_rg RadioGroup.
 * A StandInServer runs for the class, and OrderScreens supplies login and idle. The shows helper
 * taps a tab and polls until the status labels of that tab's rows equal the expected list, so each
 * call also waits out the server's answer to a cancel, delete or receive confirmed through
 * confirm. Steps depend on each other: every action changes what the later tabs must show.
 */
package com.misavan.jiebuy.ui.activitys.order;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.idle;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyOrderFragmentTest {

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
	public void deliveryOrdersAreListedByTheirState() throws Exception {
		login();
		MyOrderFragmentActivity orders = Robolectric.buildActivity(MyOrderFragmentActivity.class).setup().get();
		// Tab 0 holds both delivery orders, and tab 2 only the one in "待发货".
		shows(orders, 0, "待发货", "待收货");
		shows(orders, 2, "待发货");
		View paid = row(orders, 2, 0);
		// A paid order offers a refund, while its receive button stays hidden.
		assertEquals("申请退款", ((TextView) paid.findViewById(R.id.bt_order_refund)).getText().toString());
		assertEquals(View.GONE, paid.findViewById(R.id.bt_order_receive).getVisibility());
	}

	@Test
	public void anOrderIsCancelledDeletedOrReceived() throws Exception {
		login();
		// In-store orders: the unpaid 酸辣粉 order is cancelled, then the closed 九宫格 order deleted.
		MyOrderOtherFragmentActivity inStore = Robolectric.buildActivity(MyOrderOtherFragmentActivity.class).setup().get();
		// The third unpaid in-store order is cancelled through bt_order_close and its
		// confirmation, leaving two in tab 1.
		shows(inStore, 1, "未付款", "未付款", "未付款");
		confirm(row(inStore, 1, 2).findViewById(R.id.bt_order_close));
		shows(inStore, 1, "未付款", "未付款");
		shows(inStore, 0, "未付款", "未付款", "交易关闭", "待评价", "交易关闭");
		// The closed order at row 4 of tab 0 is deleted, so five rows become four.
		confirm(row(inStore, 0, 4).findViewById(R.id.bt_order_del));
		shows(inStore, 0, "未付款", "未付款", "交易关闭", "待评价");

		// The shipped delivery order is received and waits for its evaluation.
		MyOrderFragmentActivity delivered = Robolectric.buildActivity(MyOrderFragmentActivity.class).setup().get();
		shows(delivered, 3, "待收货");
		confirm(row(delivered, 3, 0).findViewById(R.id.bt_order_receive));
		// With no labels expected, this waits for an empty tab; statuses also returns an empty
		// list while the tab's view or adapter is missing.
		shows(delivered, 3);
		// The received order moves to tab 4, where it waits for its evaluation.
		shows(delivered, 4, "待评价");
	}

	/** Taps a row's button and 确定 in the question it asks. */
	private static void confirm(View button) {
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick();
	}

	/** Opens the tab and waits until its rows show the order states expected. */
	private static void shows(BasePageFragmentActivity screen, int tab, String... expected) throws Exception {
		((RadioGroup) screen.findViewById(R.id.tabs_rg)).getChildAt(tab).performClick();
		List<String> want = Arrays.asList(expected);
		// Up to 100 rounds of 50 ms, about 5 s; the assertion after the loop then reports any
		// difference.
		for (int i = 0; i < 100 && !want.equals(statuses(screen, tab)); i++) {
			idle(50);
		}
		assertEquals(want, statuses(screen, tab));
	}

	private static List<String> statuses(BasePageFragmentActivity screen, int tab) {
		List<String> statuses = new ArrayList<String>();
		// rows is looked up again on each pass, so a view or adapter that appears during polling
		// is picked up, and a null ends the loop.
		for (int i = 0; rows(screen, tab) != null && i < rows(screen, tab).getCount(); i++) {
			statuses.add(((TextView) row(screen, tab, i).findViewById(R.id.tv_order_status)).getText().toString());
		}
		return statuses;
	}

	private static View row(BasePageFragmentActivity screen, int tab, int i) {
		return rows(screen, tab).getView(i, null, list(screen, tab));
	}

	private static ListAdapter rows(BasePageFragmentActivity screen, int tab) {
		ListView list = list(screen, tab);
		// The adapter is cast without checking, so this relies on the pull list wrapping its
		// adapter in a HeaderViewListAdapter.
		return list == null || list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static ListView list(BasePageFragmentActivity screen, int tab) {
		View view = screen.fragments.get(tab).getView();
		// A fragment that has not created its view yet returns null, and that null reaches the
		// callers.
		return view == null ? null : ((PullToRefreshListView) view.findViewById(R.id.ref_list_view)).refreshableView;
	}
}
