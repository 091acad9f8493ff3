package com.misavan.jiebuy.ui.activitys.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.PagingCache;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		ListView list = openShopList(HomeFragmentTest.openMain());
		assertEquals(10, rows(list));

		// The user scrolls the list until its last row shows and lets go.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 5, list.getCount() - 5, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(list, 12);
		assertEquals(12, rows(list));
	}

	/** The area tab lists a district's shops, and then those of one of its streets. */
	@Test
	public void aDistrictAndThenOneOfItsStreetsListTheirShops() throws Exception {
		MainFragmentActivity main = HomeFragmentTest.openMain();
		ListView list = openShopList(main);

		pickArea(main, "渝中区", "所有");
		assertListed(list, "老码头火锅(解放碑店)", "花市豌杂面", "朝天门码头KTV", "小洞天酸菜鱼", "好又来酸辣粉",
				"磁器口陈麻花", "洪崖洞小面", "解放碑烤鱼", "较场口豆花饭");
		pickArea(main, "渝中区", "解放碑街道");
		assertListed(list, "老码头火锅(解放碑店)", "花市豌杂面", "小洞天酸菜鱼", "解放碑烤鱼");
	}

	/** The shops tab's list once its first page is in. */
	private static ListView openShopList(MainFragmentActivity main) throws InterruptedException {
		// The list would first show the page another test's shop list left in the static paging cache.
		new PagingCache().savePagingCache("shoplistfragment", null);
		main.findViewById(R.id.tab_2).performClick();
		idle(200);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.ref_list_view)).refreshableView;
		waitForRows(list, 10);
		return list;
	}

	/** Opens the area tab's popup and picks the district in its first list, then the row of the second. */
	private static void pickArea(MainFragmentActivity main, String district, String row) throws InterruptedException {
		main.findViewById(R.id.tab_rb_b).performClick();
		idle(100);
		View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		pick((ListView) popup.findViewById(R.id.listview_one), district);
		pick((ListView) popup.findViewById(R.id.listview_two), row);
	}

	private static void pick(ListView list, String name) {
		for (int p = 0; p < list.getCount(); p++) {
			if (name.equals(((TreeNodeSimple) list.getItemAtPosition(p)).getName())) {
				list.performItemClick(null, p, 0);
				return;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	/** Waits until the list shows just these shops, in this order. */
	private static void assertListed(ListView list, String... shops) throws InterruptedException {
		for (int i = 0; i < 100 && !Arrays.asList(shops).equals(names(list)); i++) {
			idle(50);
		}
		assertEquals(Arrays.asList(shops), names(list));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			names.add(((ShopInfo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i)).getShopName());
		}
		return names;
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
