/*
 * Runs the shop search flow under Robolectric against a StandInServer that is started once for the
 * class. A login fills the cache with hot words, and the search screen shows them. A typed keyword
 * starts the result screen, which is built by hand from the captured intent and read back through
 * names. A second search screen, built from the same intent, must list that keyword in its history
 * and pass a tapped hot word on in the data bundle of the activity it starts.
 */
package com.misavan.jiebuy.ui.activitys.shop.search;

import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.texts;
import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.shop.ShopScreens;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchActivityTest {

	/**
	 * One server is shared by every test of the class: it is started before the first test and
	 * stopped after the last.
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

	/** The search screen offers the hot words; a keyword lists the matching shops and stays in the history. */
	@Test
	public void keywordListsMatchingShopsAndStaysInTheHistory() throws Exception {
		ShopScreens.login("13800000001", "123456");
		final CacheManager cacheManager = new CacheManager();
		// Hot words reach the cache asynchronously after the login, so this polls until the list
		// is non-empty; building the screen earlier could leave the flow layout without them.
		assertTrue(waitFor(() -> !cacheManager.getHotWordList().isEmpty()));
		// The same intent, with its type extra "1", builds both search screens, so they differ
		// only in what the first search left behind.
		Intent open = new Intent().putExtra("type", "1");
		ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class, open).setup().get();
		assertEquals("火锅", ((TextView) ((ViewGroup) search.findViewById(R.id.id_flowlayout)).getChildAt(0)).getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.lin_history).getVisibility());

		((EditText) search.findViewById(R.id.et_search)).setText("面");
		search.findViewById(R.id.bt_search).performClick();
		// Robolectric records a started activity instead of launching it, so the intent is taken
		// from the shadow and the result screen is built from it explicitly.
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopSearchResultActivity.class.getName(), results.getComponent().getClassName());
		ShopSearchResultActivity found = Robolectric.buildActivity(ShopSearchResultActivity.class, results).setup().get();
		final ListView list = ShopScreens.find(found.getWindow().getDecorView(), ListView.class);
		// Results load asynchronously; names returns an empty list until the adapter is set, so
		// this keeps polling instead of failing.
		assertTrue(waitFor(() -> names(list).size() == 3));
		// By name, industry (小面) or goods (豌杂面).
		assertEquals(Arrays.asList("花市豌杂面", "好又来酸辣粉", "洪崖洞小面"), names(list));

		search = Robolectric.buildActivity(ShopSearchActivity.class, open).setup().get();
		// A fresh screen must show the keyword, so the history outlives the screen that recorded
		// it.
		assertTrue(texts(search.findViewById(R.id.lin_history)).contains("面"));
		ShopScreens.clickText(search.findViewById(R.id.id_flowlayout), "KTV");
		assertEquals("KTV", shadowOf(search).getNextStartedActivity().getBundleExtra("data").getString("keyWord"));
	}

	/**
	 * Reads the shop names from the adapter wrapped inside the HeaderViewListAdapter, in list
	 * order; while no adapter is set it returns an empty list.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		if (list.getAdapter() != null) {
			HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
			for (int i = 0; i < rows.getWrappedAdapter().getCount(); i++) {
				names.add(((ShopInfo) rows.getWrappedAdapter().getItem(i)).getShopName());
			}
		}
		return names;
	}
}
