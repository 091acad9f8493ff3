/*
 * Checks the shop map screens in three tests. A map request from the home page's web view opens
 * ShopMap with the shop's name and address. Its route button passes the shop and the current fix
 * to MapActivity, where each of three tabs lists one route. A second test stops StandInServer so
 * the route search fails, and expects the progress dialog to close. It restarts the server in a
 * finally block, so the class-level stop still finds a running server. A third test opens ShopMap
 * from the shop page's address and checks the pinned coordinates.
 */
package com.misavan.jiebuy.ui.activitys.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.WebViewJS;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopScreens;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShopMapTest {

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
	public void theShopIsPinnedAndTheRouteScreenOpensFromHere() throws Exception {
		OrderScreens.login();
		AppHost.runningTask(RuntimeEnvironment.getApplication());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle(1000);
		// The shop's address on the home page asks for the map.
		new WebViewJS(main, "老码头火锅").dealJs("{\"name\":\"map\",\"params\":{\"address\":\"渝中区民族路188号\","
				+ "\"latitude\":29.5590,\"longitude\":106.5790}}");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopMap.class.getName(), intent.getComponent().getClassName());
		ShopMap map = Robolectric.buildActivity(ShopMap.class, intent).setup().get();
		assertEquals("老码头火锅", ((TextView) map.findViewById(R.id.map_shopnametv)).getText().toString());
		assertEquals("渝中区民族路188号", ((TextView) map.findViewById(R.id.map_shopaddresstv)).getText().toString());

		map.findViewById(R.id.map_searchbtn).performClick();
		// The route intent carries the shop as the end and the device's fix as the start, each as
		// a latitude and longitude extra.
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals(29.5590, route.getDoubleExtra("endLat", 0), 1e-9);
		assertEquals(106.5790, route.getDoubleExtra("endLng", 0), 1e-9);
		assertEquals(29.5570, route.getDoubleExtra("startLat", 0), 1e-9);
		assertEquals(106.5773, route.getDoubleExtra("startLng", 0), 1e-9);
		// The screen searches the bus route, then the drive and the walk routes (AMap's web services:
		// the stand-in), 277 m from 八一路 by the fix to the shop on 民族路.
		MapActivity routes = Robolectric.buildActivity(MapActivity.class, route).setup().get();
		// Index 2 is the walk tab, searched last. Once it has a row, the earlier tabs are expected
		// to be filled too.
		ListView walk = (ListView) routes.fragments.get(2).getView().findViewById(R.id.map_bus_list);
		for (int i = 0; i < 100 && walk.getAdapter().getCount() == 0; i++) {
			idle(50);
		}
		// The header shows the fix's address, and below it the shop's address.
		assertEquals("重庆市渝中区解放碑", ((TextView) routes.findViewById(R.id.map_location)).getText().toString());
		assertEquals("渝中区民族路188号", ((TextView) routes.findViewById(R.id.map_desc_location)).getText().toString());
		// Bus row first. The drive and walk rows share one text, and each tab must hold exactly
		// one row.
		assertEquals("专线(八一路--民族路) 渝中区民族路188号 277米", row(routes, 0));
		assertEquals("途经\t八一路\t到\t民族路 渝中区民族路188号 277米", row(routes, 1));
		assertEquals("途经\t八一路\t到\t民族路 渝中区民族路188号 277米", row(routes, 2));
	}

	@Test
	public void aFailedRouteSearchClosesTheProgressDialog() throws Exception {
		// With the server stopped, the route requests can only fail.
		server.stop();
		try {
			Intent route = new Intent().putExtra("startLat", 29.5570).putExtra("startLng", 106.5773)
					.putExtra("endLat", 29.5590).putExtra("endLng", 106.5790);
			Robolectric.buildActivity(MapActivity.class, route).setup();
			Dialog progress = ShadowDialog.getLatestDialog();
			for (int i = 0; i < 100 && progress.isShowing(); i++) {
				idle(50);
			}
			assertFalse(progress.isShowing());
		} finally {
			// Restarting in finally keeps a server running for the class's stop call and the other
			// tests, even when the assertion fails.
			server = StandInServer.start();
		}
	}

	/** The texts of the one row the tab shows. */
	private static String row(MapActivity routes, int tab) {
		// Asserts a single row, then builds row 0's view from the adapter and joins its name,
		// address and distance with spaces.
		ListView list = (ListView) routes.fragments.get(tab).getView().findViewById(R.id.map_bus_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_address)).getText()
				+ " " + ((TextView) row.findViewById(R.id.tv_distance)).getText();
	}

	/** The address on the shop page opens the map with the shop pinned where the shop stands. */
	@Test
	public void theShopPagesAddressPinsTheShop() throws Exception {
		ShopScreens.login("13800000001", "123456");
		ShopFragmentActivity page = Robolectric.buildActivity(ShopFragmentActivity.class,
				ShopScreens.shopIntent(ShopScreens.SHOP)).setup().get();
		// Fragment index 2 of the shop page is the one that shows the address.
		final View shop = page.fragments.get(2).getView();
		// The assert turns a timeout of ShopScreens.waitFor into a failure here, before the
		// address is tapped.
		assertTrue(ShopScreens.waitFor(() -> ShopScreens.texts(shop).contains("渝中区民族路188号")));
		shop.findViewById(R.id.tv_addrst).performClick();
		ShopMap map = Robolectric.buildActivity(ShopMap.class, shadowOf(page).getNextStartedActivity()).setup().get();
		// The pinned point must equal the coordinates the home-page route used as its end.
		assertEquals(29.5590, map.shopLocation.latitude, 1e-9);
		assertEquals(106.5790, map.shopLocation.longitude, 1e-9);
	}

	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
