/*
 * Exercises LoginActivity against StandInServer. A correct password leads to MainFragmentActivity
 * with the user, the purse balance and the collected shop ids cached. The main screen's tab host
 * then starts on the home tab and switches when another tab is tapped. A wrong password keeps the
 * screen open and shows the server's message as a toast. The submit helper tells the two outcomes
 * apart by watching for a started activity or a new toast, and returns null for the toast case.
 */
package com.misavan.jiebuy.ui.activitys.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.home.fragment.HomeFragment;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
	public void loginOpensTheMainScreenWithItsTabs() throws Exception {
		// Saves null for the collected ids, so a value left by another test cannot satisfy the
		// wait below.
		new CacheManager().saveShopCollectIds(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = submit(login, "13800000001", "123456");
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The reply is parsed into the saved user, and the signed call that follows fetches the
		// user's collected shops.
		CacheManager cacheManager = new CacheManager();
		UserInfo user = cacheManager.getUserInfo();
		assertEquals("张三", user.getName());
		assertEquals(88.5, user.getUserPurse().getBalance(), 0.001);
		List<Long> collected = Arrays.asList(3000000002L, 3000000001L);
		// The ids arrive from a later call, so this polls up to 100 × 50 ms. List.equals compares
		// order, so the server's order must match exactly.
		for (int i = 0; i < 100 && !collected.equals(cacheManager.getShopCollectIds()); i++) {
			idle(50);
		}
		assertEquals(collected, cacheManager.getShopCollectIds());

		AppHost.runningTask(RuntimeEnvironment.getApplication());
		// Builds the main screen from the intent the login started, so it sees the same extras.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		idle(1000);
		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("HomeFragment", tabHost.getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeFragment") instanceof HomeFragment);
		// Tapping tab_5 must move the tab host to the MyFragment tag.
		main.findViewById(R.id.tab_5).performClick();
		idle(200);
		assertEquals("MyFragment", tabHost.getCurrentTabTag());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A null from submit means a toast came and no activity was started.
		assertNull(submit(login, "13800000001", "654321"));
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// isFinishing staying false shows the login screen did not close itself.
		assertFalse(login.isFinishing());
	}

	/** Types the account and password, taps the login button and waits for the server's answer. */
	private Intent submit(LoginActivity login, String phone, String password) throws Exception {
		((EditText) login.findViewById(R.id.et_login_name)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		// The toast count is taken before the tap, so a toast left by earlier work does not count
		// as the answer.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.bt_login_submit).performClick();
		// Waits at most 100 × 100 ms = 10 s. A started activity returns its intent; a new toast
		// with no activity returns null; otherwise the loop throws.
		for (int i = 0; i < 100; i++) {
			idle(100);
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null || ShadowToast.shownToastCount() > toasts) {
				return next;
			}
		}
		throw new AssertionError("no answer to the login");
	}

	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
