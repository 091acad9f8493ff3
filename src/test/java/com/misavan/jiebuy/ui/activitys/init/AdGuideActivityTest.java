/*
 * Checks which ad screen appears when the app starts and when it returns. The first test opens the
 * main screen and waits until CommonBill's getProxyAdLocal gives a positive id for 渝中区 and
 * isExistProxyAd holds for DISTRICT_AD. It then closes main and starts InitActivity, expecting
 * AdGuideActivity for that ad, which then opens the main screen. The second test presses back
 * twice, expects the home Intent, brings main back, and expects an AdGuideActivity of type 1 that
 * finishes after its countdown. next and idle step the main looper in 50 ms slices, each matched
 * by a real sleep.
 */
package com.misavan.jiebuy.ui.activitys.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdGuideActivityTest {

	/** The ad image of the located district 渝中区 (stubs/data/portal.properties advert.500103). */
	private static final long DISTRICT_AD = 2147495003L;

	/**
	 * Shared by both tests; started in startServer and stopped in stopServer.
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
	public void theNextStartShowsTheDistrictAdThenTheMainScreen() throws Exception {
		// The home page fetches the ad of the located district and keeps it.
		ActivityController<MainFragmentActivity> main = openMain();
		CommonBill commonBill = new CommonBill();
		// Polls up to 100 times 50 ms until both conditions hold: a positive ad id is stored for
		// 渝中区, and isExistProxyAd is true for DISTRICT_AD.
		for (int i = 0; i < 100 && !(commonBill.getProxyAdLocal(app(), "渝中区") > 0
				&& commonBill.isExistProxyAd(app(), DISTRICT_AD)); i++) {
			idle(50);
		}
		// Main goes through pause, stop and destroy before InitActivity is built.
		main.pause().stop().destroy();

		Intent ad = next(Robolectric.buildActivity(InitActivity.class).setup().get());
		assertEquals(AdGuideActivity.class.getName(), ad.getComponent().getClassName());
		// The ad Intent must carry DISTRICT_AD as phoId; the default of 0 is what comes back when
		// the extra is missing.
		assertEquals(DISTRICT_AD, ad.getLongExtra("phoId", 0));
		AdGuideActivity adGuide = Robolectric.buildActivity(AdGuideActivity.class, ad).setup().get();
		Intent home = next(adGuide);
		// Once the guide has shown the ad, the background of rl_pic is a BitmapDrawable.
		assertTrue(adGuide.findViewById(R.id.rl_pic).getBackground() instanceof BitmapDrawable);
		assertEquals(MainFragmentActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void leavingWithDoubleBackShowsTheExitAdOnReturn() throws Exception {
		ActivityController<MainFragmentActivity> main = openMain();
		CommonBill commonBill = new CommonBill();
		// This wait checks whatever id getProxyAdLocal returns for 渝中区, not a fixed id.
		for (int i = 0; i < 100 && !commonBill.isExistProxyAd(app(), commonBill.getProxyAdLocal(app(), "渝中区")); i++) {
			idle(50);
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// After the second back press, the next started Intent is expected to have CATEGORY_HOME
		// as its first category.
		assertEquals(Intent.CATEGORY_HOME, shadowOf(main.get()).getNextStartedActivity().getCategories().iterator().next());
		// Restarting and resuming the same controller is expected to make main start the exit ad.
		main.pause().stop().restart().start().resume();
		Intent ad = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(AdGuideActivity.class.getName(), ad.getComponent().getClassName());
		// The exit ad is expected to carry type 1; 0 is what comes back if the extra is missing.
		assertEquals(1, ad.getIntExtra("type", 0));
		// The exit ad only closes itself after its countdown.
		AdGuideActivity adGuide = Robolectric.buildActivity(AdGuideActivity.class, ad).setup().get();
		// 3500 ms of looper and real time is given before the ad must be finishing.
		idle(3500);
		assertTrue(adGuide.isFinishing());
	}

	private static ActivityController<MainFragmentActivity> openMain() throws Exception {
		OrderScreens.login();
		AppHost.runningTask(app());
		// Returns the controller and not the activity, so the tests can drive main's lifecycle
		// themselves.
		return Robolectric.buildActivity(MainFragmentActivity.class).setup();
	}

	/** Waits for the screen the activity opens on its own. */
	private static Intent next(Activity activity) throws InterruptedException {
		// Up to 100 rounds of idle(100), about 10 s in all, returning the first Intent the
		// activity starts; otherwise the AssertionError names the activity.
		for (int i = 0; i < 100; i++) {
			idle(100);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle(long millis) throws InterruptedException {
		// Moves in 50 ms steps, each followed by a 50 ms real sleep, so time is rounded up to a
		// multiple of 50 ms.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
