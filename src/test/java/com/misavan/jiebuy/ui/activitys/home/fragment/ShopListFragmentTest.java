package com.misavan.jiebuy.ui.activitys.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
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

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShopListFragmentTest {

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
	public void scrollingToTheEndOfTheShopListLoadsTheNextPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new CacheManager().removeUserInfo(app);
		new UserBill().login(new Handler(), app, "13800000001", "123456");
		for (int i = 0; i < 100 && new CacheManager().getUserInfo() == null; i++) {
			idle(50);
		}
		AppHost.runningTask(app);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		idle(200);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.ref_list_view)).refreshableView;
		waitForRows(list, 10);
		assertEquals(10, rows(list));

		// The user scrolls the list until its last row shows and lets go.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 5, list.getCount() - 5, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(list, 12);
		assertEquals(12, rows(list));
	}

	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void waitForRows(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 100 && (list.getAdapter() == null || rows(list) < count); i++) {
			idle(50);
		}
	}

	private static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(millis);
	}
}
