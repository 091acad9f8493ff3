/*
 * Checks that scanning a shop's order code from the main screen opens an order confirmation with
 * the same goods. The test logs in, opens the fifth tab, clicks the row titled 扫一扫 and catches the
 * scanner Intent. It then hands a scan result back through receiveResult and builds OrderActivity
 * from the Intent that follows, checking its cart totals. The click helper searches the view tree
 * for a TextView with a given title and clicks its nearest ancestor that has click listeners.
 */
package com.misavan.jiebuy.ui.activitys.home;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.idle;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.qrcode.activity.MipcaActivityCapture;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityScanTest {

	/**
	 * Shared by the class's tests; started in startServer and stopped in stopServer.
	 */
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
	public void scanningAShopsOrderCodeOrdersTheSameGoods() throws Exception {
		login();
		// The app is marked with AppHost.runningTask before MainFragmentActivity is built, the
		// same order the other tests here use.
		AppHost.runningTask(RuntimeEnvironment.getApplication());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tab_5).performClick();
		idle(200);
		click(main.findViewById(R.id.uitableview3), "扫一扫");
		// The lambda returns an Intent only when the next started one targets
		// MipcaActivityCapture. An empty queue and any other started screen both give null, and
		// those other Intents are used up along the way.
		Intent scan = waitFor(() -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			return next == null || next.getComponent().getClassName().equals(MipcaActivityCapture.class.getName()) ? next : null;
		});

		// The scanner read the code the shop printed for 王小美's order (鸳鸯锅底 + 鲜毛肚).
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result",
				"http://download.example:86/app/touch/download_x9.html?type=1001&id=6000000006"));
		// After the scan result is delivered, the next screen started is the order confirmation.
		Intent confirm = waitFor(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(OrderActivity.class.getName(), confirm.getComponent().getClassName());
		OrderInfo copy = (OrderInfo) confirm.getSerializableExtra("orderInfoBo");
		// The confirmation holds a copy and not the scanned order itself: its id differs from
		// 6000000006 and its status is 1.
		assertNotEquals(6000000006L, copy.getId());
		assertEquals(1, copy.getOrderStatus());
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, confirm).setup().get();
		// The scanned order's two goods give the expected count of 2 and a total of ￥96.
		assertEquals("共2件商品  合计：", text(order, R.id.tv_cart_number));
		assertEquals("￥96", text(order, R.id.tv_cart_money));
	}

	/** Clicks the row of a table that shows title. */
	private static void click(View table, String title) {
		// Every TextView whose text equals title is clicked through its nearest ancestor with
		// click listeners, starting from the TextView itself. Group views are searched child by
		// child, so more than one row may be clicked.
		if (table instanceof TextView && title.equals(((TextView) table).getText().toString())) {
			View row = table;
			while (!row.hasOnClickListeners()) {
				row = (View) row.getParent();
			}
			row.performClick();
		} else if (table instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) table).getChildCount(); i++) {
				click(((ViewGroup) table).getChildAt(i), title);
			}
		}
	}
}
