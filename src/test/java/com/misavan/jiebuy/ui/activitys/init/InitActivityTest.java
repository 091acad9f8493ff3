/*
 * Checks which screen the launcher opens first, and checks the guide's pages and buttons. Before
 * each test the saved user info is cleared, and startAndWait builds InitActivity and polls until
 * it starts a screen. On a first run it opens GuideActivity with redirectActivity set to
 * LoginActivity; after saveIsFirsInto it opens LoginActivity. The guide test pages through four
 * pages and then clicks each of the two buttons.
 */
package com.misavan.jiebuy.ui.activitys.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.ui.activitys.login.RegisterActivity;
import com.misavan.xjwifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@Before
	public void noSavedLogin() {
		// Clearing the saved user means each test starts with nobody logged in.
		new CacheManager().removeUserInfo(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstRunOpensTheGuide() throws Exception {
		Intent next = startAndWait();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("LoginActivity", next.getStringExtra("redirectActivity"));
	}

	@Test
	public void theGuideShowsItsButtonsOnTheLastPageAndOpensLoginOrRegister() throws Exception {
		Intent guide = startAndWait();
		int[] buttons = { R.id.login_btn, R.id.register_btn };
		Class<?>[] screens = { LoginActivity.class, RegisterActivity.class };
		for (int b = 0; b < buttons.length; b++) {
			// A fresh GuideActivity is built for each button, because clicking a button finishes
			// the activity.
			GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
			ViewPager pager = activity.findViewById(R.id.guide_viewpager);
			// On pages 0 to 3, only page 3 shows bot_layout, and the indicator child for the
			// current page must be selected.
			for (int page = 0; page < 4; page++) {
				pager.setCurrentItem(page);
				// Running the main looper's pending tasks lets the page change take effect before
				// visibility is read.
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(page == 3 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.bot_layout).getVisibility());
				assertTrue(((ViewGroup) activity.findViewById(R.id.guide_viewgroup)).getChildAt(page).isSelected());
			}
			activity.findViewById(buttons[b]).performClick();
			assertEquals(screens[b].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void laterRunWithNoSavedLoginOpensLogin() throws Exception {
		// Once saveIsFirsInto has been called, the launcher must go to LoginActivity and no longer
		// to the guide.
		new CommonBill().saveIsFirsInto(RuntimeEnvironment.getApplication());
		Intent next = startAndWait();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Starts the launcher as Android does and waits for the screen its 3 s timer opens. */
	static Intent startAndWait() throws InterruptedException {
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Each round runs 100 ms of looper time, checks for a started Intent, then sleeps 100 ms;
		// 100 rounds allow about 10 s, well past the 3 s timer.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("InitActivity opened no screen");
	}
}
