/*
 * Checks the coupon screen's three status tabs for both values of the "type" extra, after logging
 * in one user against a StandInServer started once for the class. Each tab is a fragment in the
 * activity's fragments list, and its pull list is reached through that fragment's view. The
 * helpers poll until the view exists, its adapter is set and rows are present, because each page
 * loads on its own after the screen is set up.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.login;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.rows;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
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
public class MyGrouponsFragmentActivityTest {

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
	public void eachTabListsTheCouponsOfItsStatus() throws Exception {
		login("13800000001", "123456");
		Intent intent = new Intent();
		// The first test uses "type" 0 and the second uses 1; everything else in the setup is the
		// same.
		intent.putExtra("type", 0);
		MyGrouponsFragmentActivity coupons = Robolectric.buildActivity(MyGrouponsFragmentActivity.class, intent)
				.setup().get();
		// 未使用, 已使用, 已过期
		assertEquals("花市豌杂面", onlyShop(coupons.fragments.get(0)));
		// Index 1 is the second tab and index 2 the third, in the order the comment above lists
		// them.
		assertEquals("老码头火锅(解放碑店)", onlyShop(coupons.fragments.get(1)));
		assertEquals("朝天门码头KTV", onlyShop(coupons.fragments.get(2)));

		// The first tab's single row is built again with getView so its card fields can be read.
		View unused = rows(list(coupons.fragments.get(0))).getView(0, null, list(coupons.fragments.get(0)));
		assertEquals("￥5", ((TextView) unused.findViewById(R.id.tv_card_value)).getText().toString());
		assertEquals("需消费满￥20元", ((TextView) unused.findViewById(R.id.tv_card_info)).getText().toString());
		assertEquals("抵扣码：802100000001", ((TextView) unused.findViewById(R.id.tv_card_code)).getText().toString());
	}

	@Test
	public void eachCashTabListsTheCouponsOfItsStatus() throws Exception {
		login("13800000001", "123456");
		Intent intent = new Intent();
		intent.putExtra("type", 1);
		MyGrouponsFragmentActivity coupons = Robolectric.buildActivity(MyGrouponsFragmentActivity.class, intent)
				.setup().get();
		// 未使用, 已使用, 已过期: one coupon each.
		for (Fragment page : coupons.fragments) {
			// The condition checks getView first: before the fragment has created its view,
			// list(page) would throw a NullPointerException, and short-circuiting avoids that.
			waitFor(() -> page.getView() != null && list(page).getAdapter() != null && rows(list(page)).getCount() > 0);
			// The wait only requires at least one row; this assertion then requires exactly one.
			assertEquals(1, rows(list(page)).getCount());
		}
	}

	private static ListView list(Fragment page) {
		// Only valid once the fragment has a view; every caller checks that first.
		return ((PullToRefreshListView) page.getView().findViewById(R.id.ref_list_view)).refreshableView;
	}

	/** The shop of the page's one coupon, once the page has loaded. */
	private static String onlyShop(Fragment page) throws InterruptedException {
		// The same short-circuit order as in the cash test keeps list(page) from running on a page
		// that has no view yet.
		waitFor(() -> page.getView() != null && list(page).getAdapter() != null && rows(list(page)).getCount() == 1);
		View row = rows(list(page)).getView(0, null, list(page));
		// Reads the title field of row 0, which is the only row once the wait is over.
		return ((TextView) row.findViewById(R.id.tv_card_list_title)).getText().toString();
	}
}
