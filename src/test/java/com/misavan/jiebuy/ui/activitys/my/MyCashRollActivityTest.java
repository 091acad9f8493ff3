/*
 * Logs in, opens MyCashRollActivity and waits for its total of held cash coupons. It then taps the
 * row that starts MyCashRollListActivity and builds that screen from the started intent. The
 * history list must reach exactly three rows. Row 0 is the newest, a spend shown with a minus
 * sign, and row 2 the oldest, a gain shown with a plus sign.
 */
package com.misavan.jiebuy.ui.activitys.my;

import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.login;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.nextStarted;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.rows;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyCashRollActivityTest {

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
	public void showsTheCashCouponsHeldAndTheirHistory() throws Exception {
		login("13800000001", "123456");
		MyCashRollActivity cash = Robolectric.buildActivity(MyCashRollActivity.class, new Intent()).setup().get();
		TextView held = (TextView) cash.findViewById(R.id.tv_cashroll_result);
		// contentEquals compares against the view's CharSequence directly, so the text need not be
		// a plain String.
		waitFor(() -> "¥15".contentEquals(held.getText()));

		cash.findViewById(R.id.my_cash_roll_lay).performClick();
		// nextStarted returns the intent the tap started, so the history screen gets the same
		// extras.
		MyCashRollListActivity history = Robolectric.buildActivity(MyCashRollListActivity.class, nextStarted(cash))
				.setup().get();
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.ref_list_view)).refreshableView;
		// The adapter is checked for null before counting, because it is set only when the list is
		// first filled.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 3);
		View newest = rows(list).getView(0, null, list);
		assertEquals("-3", ((TextView) newest.findViewById(R.id.tv_cashroll_money)).getText().toString());
		assertEquals("购物消费使用", ((TextView) newest.findViewById(R.id.cashroll_tv_shopname)).getText().toString());
		View oldest = rows(list).getView(2, null, list);
		assertEquals("+10", ((TextView) oldest.findViewById(R.id.tv_cashroll_money)).getText().toString());
		assertEquals("注册赠送获得", ((TextView) oldest.findViewById(R.id.cashroll_tv_shopname)).getText().toString());
	}
}
