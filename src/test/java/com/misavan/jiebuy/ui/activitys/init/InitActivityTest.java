package com.misavan.jiebuy.ui.activitys.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;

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
		new CacheManager().removeUserInfo(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstRunOpensTheGuide() throws Exception {
		Intent next = startAndWait();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("LoginActivity", next.getStringExtra("redirectActivity"));
	}

	@Test
	public void laterRunWithNoSavedLoginOpensLogin() throws Exception {
		new CommonBill().saveIsFirsInto(RuntimeEnvironment.getApplication());
		Intent next = startAndWait();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Starts the launcher as Android does and waits for the screen its 3 s timer opens. */
	static Intent startAndWait() throws InterruptedException {
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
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
