/*
 * Checks two effects of the location fix taken on the home screen. First, opening the main screen
 * reports the user's position, so a nearby query made as a second user lists the first. Second,
 * the shop tab's locate button fills the address view with a reverse-geocoded address.
 * StandInServer runs once for the whole class, and each test logs in through UserBill and then
 * drives MainFragmentActivity under Robolectric. The private idle helper advances the paused main
 * looper and real time together, because answers reach the test as messages on the main looper.
 */
package com.misavan.jiebuy.ui.activitys.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.ConnectBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.Device;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AppHost;
import standin.StandInServer;

/** The home page's fix is reported, so other users find me nearby. */
@RunWith(RobolectricTestRunner.class)
public class LocationToolTest {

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
	public void myReportedPositionMakesMeNearbyForOthers() throws Exception {
		// 李四 has never reported a position; the home page locates him at 解放碑.
		login("13800000002", "abc888");
		AppHost.runningTask(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// Two seconds of idling give the home page time to get its fix and send the report before
		// the account is switched.
		idle(2000);

		// Logging in as another account makes the nearby query run as that user. The first user
		// then appears only if the server kept the report.
		login("13800000003", "wang333");
		// Asked again while 李四's report may still be on its way.
		final List<String> nearby = new ArrayList<String>();
		// Allows up to 10 rounds. Each round clears the list, repeats the query and waits, and the
		// loop stops early once the name is present.
		for (int tries = 0; tries < 10 && !nearby.contains("李四"); tries++) {
			nearby.clear();
			new ConnectBill().getNearbyUser(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only the what code 1000002 is read, with the user list under the key
					// "datalist". Any other message leaves the list empty for this round.
					if (msg.what == 1000002) {
						for (Object user : (List<?>) msg.getData().getSerializable("datalist")) {
							nearby.add(((UserInfo) user).getName());
						}
					}
				}
			}, RuntimeEnvironment.getApplication(), 0, 10, -1, -1, null, -1, -1);
			// Waits at most 100 × 50 ms = 5 s per round for a reply. A round that gets no reply
			// simply ends and the next round begins.
			for (int i = 0; i < 100 && nearby.isEmpty(); i++) {
				idle(50);
			}
		}
		// The collected names are the failure message, so a miss shows who was found instead.
		assertTrue(nearby.toString(), nearby.contains("李四"));
	}

	@Test
	public void theShopListShowsTheAddressOfMyFix() throws Exception {
		login("13800000001", "123456");
		AppHost.runningTask(RuntimeEnvironment.getApplication());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle(1000);
		// Switches to the tab that holds the locate button and the address view.
		main.findViewById(R.id.tab_2).performClick();
		idle(200);
		// The fix is by 小洞天酸菜鱼 (八一路66号, 解放碑); AMap's reverse geocode (the stand-in) names it.
		final TextView address = (TextView) main.findViewById(R.id.tv_location_address);
		main.findViewById(R.id.iv_location_b).performClick();
		// While locating, the view shows the waiting text. The wait ends as soon as any other text
		// replaces it.
		Device.waitFor(() -> !"正在定位请稍后...".equals(address.getText().toString()));
		assertEquals("重庆市渝中区解放碑街道八一路66号", address.getText().toString());
	}

	private static void login(String phone, String password) throws InterruptedException {
		CacheManager cacheManager = new CacheManager();
		// Removes the cached user first, so the loop below cannot pass on an earlier login of the
		// same phone.
		new CacheManager().removeUserInfo(RuntimeEnvironment.getApplication());
		new UserBill().login(new Handler(), RuntimeEnvironment.getApplication(), phone, password);
		// Polls up to 100 times, 50 ms apart, until the cached user's login id equals the phone.
		// On timeout it returns quietly, and the test fails at a later assertion.
		for (int i = 0; i < 100 && (cacheManager.getUserInfo() == null || !phone.equals(cacheManager.getUserInfo().getLoginId())); i++) {
			idle(50);
		}
	}

	private static void idle(long millis) throws InterruptedException {
		// Works in 50 ms slices: each slice advances the main looper by 50 ms and sleeps 50 ms of
		// real time. So 2000 gives 40 slices, and a value that is not a multiple of 50 rounds up
		// (60 gives two slices).
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
