package com.misavan.jiebuy.ui.activitys.appointment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.location.LocationTool;
import com.misavan.xjwifi.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the activity tests do as the phone and its user before they open a screen. */
public final class Device {

	public interface Condition {
		boolean holds();
	}

	/** Logs in as the app does (cached user and password for the signed calls) and locates the phone. */
	public static void logInAndLocate(String phone, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final boolean[] loggedIn = { false };
		new UserBill().login(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				loggedIn[0] = msg.what == 2000002;
			}
		}, app, phone, password);
		waitFor(() -> loggedIn[0]);
		final boolean[] located = { false };
		new LocationTool(app, new CommonBill(), new LocationTool.LocationProxy() {
			@Override
			public void onLocationError() {
			}

			@Override
			public void onRegeocodeSearched(String result) {
			}

			@Override
			public void onLocationChanged(AMapLocation result) {
				located[0] = true;
			}
		}).startLocation();
		waitFor(() -> located[0]);
	}

	/** The Intent the app opened the screen with (null if it does not open it in a while). */
	public static Intent opened(Class<? extends Activity> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
			if (next == null) {
				idle(100);
			}
		}
		return null;
	}

	/** The items of a list screen's pull-to-refresh list. */
	public static List<Object> rows(Activity activity) {
		return rows(activity.getWindow().getDecorView());
	}

	/** The items of the pull-to-refresh list in view. */
	public static List<Object> rows(View view) {
		ListView list = ((PullToRefreshListView) view.findViewById(R.id.ref_list_view)).refreshableView;
		List<Object> rows = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				rows.add(adapter.getItem(i));
			}
		}
		return rows;
	}

	public static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 100 && !condition.holds(); i++) {
			idle(100);
		}
		assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.holds());
	}

	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
