/*
 * Checks that the order detail screen fills every field for an order the server holds as shipped:
 * status, shop, goods count, total, remark, receiver, address, carrier and waybill. It also checks
 * that the screen offers the receive button rather than pay. The server is started once for the
 * class and stopped after it. The test logs in first through OrderScreens.login, so a user is
 * cached before the screen is built. The screen loads asynchronously, so the assertions wait with
 * OrderScreens.waitFor, which retries up to 200 times with 50 ms of looper time and sleep between
 * tries.
 */
package com.misavan.jiebuy.ui.activitys.order;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

	/**
	 * Shared by every test in the class; set in startServer and stopped in stopServer.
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
	public void aShippedOrderShowsItsGoodsDeliveryAndCarrier() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class);
		intent.putExtra("orderId", 6000000002L);
		intent.putExtra("refStatus", 0);
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		// The status stays empty until the order query answers; the lambda returns null to keep
		// waiting and true once text appears, so every later assertion reads loaded data.
		waitFor(() -> text(info, R.id.tv_order_status).isEmpty() ? null : true);
		assertEquals("待收货", text(info, R.id.tv_order_status));
		assertEquals("老码头火锅(解放碑店)", text(info, R.id.tv_shopname));
		assertEquals("3", text(info, R.id.tv_cart_number));
		assertEquals("￥102", text(info, R.id.tv_order_money));
		assertEquals("不要香菜", text(info, R.id.tv_remark));
		assertEquals("张三", text(info, R.id.tv_username));
		assertEquals("重庆市重庆市渝中区解放碑民族路88号", text(info, R.id.tv_address));
		assertEquals("顺丰速运", text(info, R.id.tv_compName));
		assertEquals("926155380021", text(info, R.id.tv_bill));
		// For this state the receive button shows and the pay button is gone.
		assertEquals(View.VISIBLE, info.findViewById(R.id.bt_order_receive).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.bt_order_pay).getVisibility());
		// The goods list sits in a ScrollView and is sized to show both of the order's goods.
		assertEquals(2, waitFor(() -> {
			// getChildCount counts the row views the ListView has created, so the wait repeats
			// until both goods rows exist; returning the count itself lets intValue compare it
			// with 2.
			int rows = ((ListView) info.findViewById(R.id.list_view)).getChildCount();
			return rows == 2 ? rows : null;
		}).intValue());
	}
}
