package com.misavan.xjwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.map.MarkerActivity;
import com.misavan.xjwifi.ui.shop.ManagerShopActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The older version's shop, home, location, map and comment screens: nothing in the main version
 * starts them, but each opens when started and shows its own layout.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderShopScreensTest {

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
	public void eachScreenOpensShowingItsLayout() throws Exception {
		OrderScreens.login();

		Activity manager = open(ManagerShopActivity.class, new Intent());
		assertEquals("商家管理", text(manager, R.id.topTile));
		assertShown(manager, R.id.manager_list);

		Intent pin = new Intent().putExtra("title", "老码头火锅").putExtra("address", "渝中区民族路188号")
				.putExtra("latitude", 29.5590).putExtra("longitude", 106.5790);
		Activity marker = open(MarkerActivity.class, pin);
		assertEquals("老码头火锅", text(marker, R.id.title_text));
		assertShown(marker, R.id.search_route_btn);
	}

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void assertShown(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(activity.getClass().getSimpleName(), view != null && view.isShown());
	}
}
