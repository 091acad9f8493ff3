package com.misavan.jiebuy.ui.activitys.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.misavan.jiebuy.data.cache.PagingCache;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
		// The list would first show the page another test's shop list left in the static paging cache.
		new PagingCache().savePagingCache("shoplistfragment", null);
		MainFragmentActivity main = HomeFragmentTest.openMain();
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
