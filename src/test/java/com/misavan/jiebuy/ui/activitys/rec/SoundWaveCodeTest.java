/*
 * Runs the home page's sound-wave listening screen with the heard code supplied through the
 * audiorecctrl.codes system property. Each test sets that property before building
 * WavesMainActivity, and it is cleared after every test. A known code opens the matching shop's
 * screen and finishes the listener. An unknown code shows a toast and lets listening restart.
 * listen does the login, app host setup and home-page tap that lead to the listening screen. It
 * checks that the tap started that screen before building it.
 */
package com.misavan.jiebuy.ui.activitys.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.xjwifi.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AppHost;
import standin.StandInServer;

/** The home page's 购物 button listens for a shop's sound-wave code. */
@RunWith(RobolectricTestRunner.class)
public class SoundWaveCodeTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void silence() {
		// A system property outlives the test, so it is cleared to keep one test's code from
		// reaching the next.
		System.clearProperty("audiorecctrl.codes");
	}

	@Test
	public void aShopsCodeOpensThatShop() throws Exception {
		ActivityController<WavesMainActivity> waves = listen("123456");
		Intent shop = null;
		// Polls up to 100 times with 100 ms each, about 10 s, until the listener starts another
		// screen.
		for (int i = 0; i < 100 && shop == null; i++) {
			idle(100);
			shop = shadowOf(waves.get()).getNextStartedActivity();
		}
		assertEquals(ShopFragmentActivity.class.getName(), shop.getComponent().getClassName());
		// The started shop screen carries a ShopInfo with the shop's id and the code that was
		// heard.
		assertEquals(3000000001L, ((ShopInfo) shop.getSerializableExtra("shopInfo")).getId());
		assertEquals("123456", ((ShopInfo) shop.getSerializableExtra("shopInfo")).getPrevWaveCode());
		// The listener closes itself after opening the shop.
		assertTrue(waves.get().isFinishing());
	}

	@Test
	public void anUnknownCodeIsReportedAndListeningCanRestart() throws Exception {
		ActivityController<WavesMainActivity> waves = listen("987654");
		// The same bounded poll, this time for the invalid-code toast.
		for (int i = 0; i < 100 && !"无效的声波码".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(100);
		}
		assertEquals("无效的声波码", ShadowToast.getTextOfLatestToast());
		waves.get().findViewById(R.id.btn_restart).performClick();
		// Restarting resets the result text to the listening message and hides the restart button.
		assertEquals("正在识别中......", ((TextView) waves.get().findViewById(R.id.tv_audiorec_result)).getText().toString());
		assertEquals(View.GONE, waves.get().findViewById(R.id.btn_restart).getVisibility());
		// Takes the still-listening screen through pause, stop and destroy so it shuts down within
		// the test.
		waves.pause().stop().destroy();
	}

	/** Logs in, taps 购物 on the home page, and the microphone hears code. */
	private static ActivityController<WavesMainActivity> listen(String code) throws Exception {
		OrderScreens.login();
		AppHost.runningTask(RuntimeEnvironment.getApplication());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tv_waves).performClick();
		Intent listen = shadowOf(main).getNextStartedActivity();
		assertEquals(WavesMainActivity.class.getName(), listen.getComponent().getClassName());
		// Set after the home-page tap and before the listening screen is built, so the screen
		// hears this code.
		System.setProperty("audiorecctrl.codes", code);
		return Robolectric.buildActivity(WavesMainActivity.class, listen).setup();
	}

	private static void idle(long millis) throws InterruptedException {
		// Advances the main looper 50 ms at a time with a matching real sleep so the app's threads
		// can answer; an amount that is not a multiple of 50 rounds up, e.g. idle(120) runs three
		// steps, 150 ms.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
