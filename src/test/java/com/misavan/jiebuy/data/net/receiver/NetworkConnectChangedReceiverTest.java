package com.misavan.jiebuy.data.net.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.servers.CimSocketServer;
import com.misavan.jiebuy.uitl.AuthLog;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;

import standin.AppHost;
import standin.StandInServer;

/**
 * Job 57. The partner routers in stubs/data/portal.properties are RuiJie ones (authType 2): their
 * node id is the SSID, so no step needs the wifidog gateway at its fixed address.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectChangedReceiverTest {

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
	public void joiningAPartnerShopsWifiOpensThatShop() throws Exception {
		MainFragmentActivity main = openMain();
		Intent next = joinWifi("X9-laomatou");
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		Intent shop = null;
		for (int i = 0; i < 100 && shop == null; i++) {
			idle(100);
			shop = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(ShopFragmentActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(3000000001L, ((ShopInfo) shop.getSerializableExtra("shopInfo")).getId());
		authenticated("X9-laomatou");
	}

	@Test
	public void aBusinessCirclesWifiLoadsItsPortal() throws Exception {
		MainFragmentActivity main = openMain();
		joinWifi("X9-guanyinqiao");
		TextView city = (TextView) main.findViewById(R.id.tv_city);
		for (int i = 0; i < 100 && !"观音桥".equals(city.getText().toString()); i++) {
			idle(100);
		}
		assertEquals("观音桥", city.getText().toString());
		assertEquals(50010501L, app().getSharedPreferences("shared_search_locationInfo", 0).getLong("busiCode", 0));
		authenticated("X9-guanyinqiao");
	}

	/**
	 * The receiver's authentication round starts 5 s after joining (for the portal redirect to
	 * settle): it asks the router service, which names a RuiJie router. The RuiJie login needs the
	 * portal page behind www.baidu.com, an outside host, so the round ends there.
	 */
	private static void authenticated(String ssid) throws InterruptedException {
		idle(7000);
		for (int i = 0; i < 100 && !AuthLog.getAuthCache().contains("queryRouter：authType=2&mid=" + ssid); i++) {
			idle(100);
		}
		assertTrue(AuthLog.getAuthCache().contains("queryRouter：authType=2&mid=" + ssid));
	}

	/** The phone joins ssid; Android tells the receiver, which opens the app's screen. */
	private static Intent joinWifi(String ssid) {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(ssid);
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new NetworkConnectChangedReceiver().onReceive(app(), new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Logs in and opens the main screen, which runs the chat service. */
	private static MainFragmentActivity openMain() throws Exception {
		AuthLog.clearLogtoCache();
		OrderScreens.login();
		AppHost.runningTask(app());
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(app(), CimSocketServer.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle(1000);
		return main;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
