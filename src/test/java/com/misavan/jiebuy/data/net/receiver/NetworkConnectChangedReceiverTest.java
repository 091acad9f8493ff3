package com.misavan.jiebuy.data.net.receiver;

import static org.junit.Assert.assertEquals;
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
import com.misavan.jiebuy.ui.activitys.appointment.Device;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.servers.CimSocketServer;
import com.misavan.jiebuy.uitl.AuthLog;
import com.misavan.xjwifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import standin.AppHost;
import standin.Router;
import standin.StandInServer;

/**
 * The partner routers the tests join in stubs/data/portal.properties are RuiJie ones
 * (authType 2: their node id is the SSID); a network the router service does not know takes the
 * wifidog gateway, or BoDa's with a 172.16.* address. Each test starts the stand-in anew, so the
 * router has no login yet.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectChangedReceiverTest {

	private static StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void joiningAPartnerShopsWifiOpensThatShop() throws Exception {
		MainFragmentActivity main = openMain();
		Intent next = joinWifi("X9-laomatou", null);
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		Intent shop = null;
		for (int i = 0; i < 100 && shop == null; i++) {
			idle(100);
			shop = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(ShopFragmentActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(3000000001L, ((ShopInfo) shop.getSerializableExtra("shopInfo")).getId());
		routerTook("ruijie ");
	}

	@Test
	public void aBusinessCirclesWifiLoadsItsPortal() throws Exception {
		MainFragmentActivity main = openMain();
		joinWifi("X9-guanyinqiao", null);
		TextView city = (TextView) main.findViewById(R.id.tv_city);
		for (int i = 0; i < 100 && !"观音桥".equals(city.getText().toString()); i++) {
			idle(100);
		}
		assertEquals("观音桥", city.getText().toString());
		assertEquals(50010501L, app().getSharedPreferences("shared_search_locationInfo", Context.MODE_PRIVATE).getLong("busiCode", 0));
		routerTook("ruijie ");
	}

	@Test
	public void anUnknownWifiLogsInAtTheWifidogGateway() throws Exception {
		openMain();
		joinWifi("X9-guest", "192.168.255.23");
		routerTook("wifidog 000C43E10003 13800000001");
	}

	@Test
	public void anUnknownWifiWithA172_16AddressLogsInAtBoDa() throws Exception {
		openMain();
		joinWifi("X9-guest", "172.16.0.23");
		routerTook("boda BD-CTM-0004 172.16.0.23");
	}

	/**
	 * The receiver's authentication round starts 5 s after joining (for the portal redirect to
	 * settle): while the captive portal answers www.baidu.com, the app asks the router service and
	 * logs in at the router it names (RuiJie with the portal page's parameters), or else at the
	 * wifidog gateway, or BoDa's for a 172.16.* address.
	 */
	private static void routerTook(String login) throws Exception {
		idle(5000);
		Device.waitFor(() -> Router.logins().stream().anyMatch(taken -> taken.startsWith(login)));
	}

	/** The phone joins ssid (with the local address ip); Android tells the receiver, which opens the app's screen. */
	private static Intent joinWifi(String ssid, String ip) throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(ssid);
		if (ip != null) {
			shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
		}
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
