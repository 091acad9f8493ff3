/*
 * Exercises the home tab of the main screen: the portal URL loaded for the located district, the
 * area dialog of districts and business circles, the city chooser, a search in a chosen city, and
 * the screens the page's exec bridge opens. openMain clears the cached user, logs in through
 * UserBill, waits until the cache holds a user, marks the app with AppHost and builds
 * MainFragmentActivity. Other test classes reuse openMain and the idle and list helpers. Each test
 * reads the Intents its screens start through shadowOf(...).getNextStartedActivity.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.location.ChooseCityActivity;
import com.misavan.jiebuy.ui.activitys.location.CityInfo;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchResultActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * The prefix of every portal URL the tests expect; each test adds the query it expects, for
	 * example busiId=50010301 after a circle is picked.
	 */
	private static final String PORTAL = "http://portal.example:86/app/index.html?";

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
	public void homeShowsThePortalOfTheLocatedDistrictAndOpensItsShops() throws Exception {
		MainFragmentActivity main = openMain();
		// The located district shows both in the city label and in the portal query, next to the
		// city name.
		assertEquals("渝中区", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(PORTAL + "cityName=重庆&district=渝中区", shadowOf(webView(main.getWindow().getDecorView())).getLastLoadedUrl());

		// A shop on the page is tapped: the page calls the bridge window.common.exec.
		home(main).exec("{\"name\":\"jumpType\",\"params\":{\"type\":1001,\"id\":\"3000000002\",\"title\":\"花市豌杂面\"}}");
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopFragmentActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(3000000002L, ((ShopInfo) shop.getSerializableExtra("shopInfo")).getId());
	}

	@Test
	public void pickingABusinessCircleLoadsItsPortal() throws Exception {
		MainFragmentActivity main = openMain();
		main.findViewById(R.id.tv_city).performClick();
		Dialog areas = ShadowDialog.getLatestDialog();
		ListView districts = (ListView) areas.findViewById(R.id.listview_one);
		// The district list fills in later, so the test waits up to 100 times 50 ms until it has
		// any rows.
		for (int i = 0; i < 100 && districts.getCount() == 0; i++) {
			idle(50);
		}
		// 全城, 渝中区, 江北区; 渝中区 lists itself and its business circles.
		assertEquals(3, districts.getCount());
		// Index 1 is 渝中区; its second list has 3 rows, and picking row 1 is expected to set 解放碑 in
		// the label, the busiId query and the stored preference.
		click(districts, 1);
		ListView busis = (ListView) areas.findViewById(R.id.listview_two);
		assertEquals(3, busis.getCount());
		click(busis, 1);
		assertEquals("解放碑", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(PORTAL + "busiId=50010301", shadowOf(webView(main.getWindow().getDecorView())).getLastLoadedUrl());
		// The picked circle is also stored as busiId in shared_search_locationInfo; 0 is the value
		// read back if nothing was stored.
		assertEquals(50010301L, app().getSharedPreferences("shared_search_locationInfo", Context.MODE_PRIVATE).getLong("busiId", 0));
	}

	@Test
	public void choosingAnotherCityLoadsItsPortal() throws Exception {
		MainFragmentActivity main = openMain();
		main.findViewById(R.id.tv_city).performClick();
		// llay_choose in the area dialog is expected to start ChooseCityActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.llay_choose).performClick();
		Intent choose = shadowOf(main).getNextStartedActivity();
		assertEquals(ChooseCityActivity.class.getName(), choose.getComponent().getClassName());

		ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, choose).setup().get();
		// The list runs in the order of the letters its index jumps to (重庆 under C).
		ListView all = (ListView) cities.findViewById(R.id.cityListview);
		StringBuilder letters = new StringBuilder();
		// Counting starts after the header views, so only city rows are read. Each row is a
		// TreeNode around a CityInfo, and their getPxChar letters joined together must read BCCGS.
		for (int i = all.getHeaderViewsCount(); i < all.getCount(); i++) {
			letters.append(((CityInfo) ((TreeNode) all.getItemAtPosition(i)).getData()).getPxChar());
		}
		assertEquals("BCCGS", letters.toString());
		((EditText) cities.findViewById(R.id.search_eait)).setText("成都");
		click((ListView) cities.findViewById(R.id.cityListview), 0);
		assertEquals(true, cities.isFinishing());
		assertEquals("成都", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(PORTAL + "cityName=成都", shadowOf(webView(main.getWindow().getDecorView())).getLastLoadedUrl());
	}

	@Test
	public void tappingTheCityListsHeaderPicksNoCity() throws Exception {
		MainFragmentActivity main = openMain();
		main.findViewById(R.id.tv_city).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llay_choose).performClick();
		ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Row 0 is the header with the current and nearby cities, not a city of the list.
		ListView all = (ListView) cities.findViewById(R.id.cityListview);
		// Position 0 with no view is the header row; clicking it must leave the chooser open.
		all.performItemClick(null, 0, 0);
		assertEquals(false, cities.isFinishing());
	}

	@Test
	public void aSearchInAChosenCityWithoutShopsListsNone() throws Exception {
		MainFragmentActivity main = openMain();
		main.findViewById(R.id.tv_city).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llay_choose).performClick();
		ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) cities.findViewById(R.id.search_eait)).setText("北京");
		click((ListView) cities.findViewById(R.id.cityListview), 0);
		// With 北京 chosen, the search screen is built straight from a data bundle: keyWord 火锅 and
		// type "2".
		Bundle search = new Bundle();
		search.putString("keyWord", "火锅");
		search.putString("type", "2");
		ShopSearchResultActivity result = Robolectric.buildActivity(ShopSearchResultActivity.class,
				new Intent().putExtra("data", search)).setup().get();
		PullToRefreshListView shops = (PullToRefreshListView) result.findViewById(R.id.ref_list_view);
		// The wait ends when the no-data layout shows or as soon as any rows arrive; the count
		// must then be zero.
		for (int i = 0; i < 100 && shops.noDataLoadingLayout.getVisibility() != View.VISIBLE && rows(shops.refreshableView) == 0; i++) {
			idle(50);
		}
		assertEquals(0, rows(shops.refreshableView));
	}

	@Test
	public void portalNewsCategoriesAndLinksOpenTheirScreens() throws Exception {
		MainFragmentActivity main = openMain();
		HomeFragment home = home(main);
		// Type 1003 is expected to open WebViewActivity titled with the title param, with the id
		// passed as cmsInfoId in the loaded URL.
		home.exec("{\"name\":\"jumpType\",\"params\":{\"type\":1003,\"id\":\"88\",\"title\":\"解放碑新闻\"}}");
		Intent news = shadowOf(main).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, news).setup().get();
		assertEquals("解放碑新闻", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://api.example:86/app/communityNewsDel.html?cmsInfoId=88&userId=2147483701",
				shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());

		// A category lists the shops of that industry: 4 火锅 shops.
		home.exec("{\"name\":\"jumpType\",\"params\":{\"type\":1004,\"id\":\"101\",\"title\":\"火锅\"}}");
		Intent category = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopSearchResultActivity.class.getName(), category.getComponent().getClassName());
		ShopSearchResultActivity result = Robolectric.buildActivity(ShopSearchResultActivity.class, category).setup().get();
		ListView shops = ((PullToRefreshListView) result.findViewById(R.id.ref_list_view)).refreshableView;
		for (int i = 0; i < 100 && rows(shops) < 4; i++) {
			idle(50);
		}
		assertEquals(4, rows(shops));

		// An outside link goes to the phone's browser.
		home.exec("{\"name\":\"jumpType\",\"params\":{\"type\":1011,\"url\":\"http://www.example.org/\"}}");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/", browser.getDataString());
	}

	static int rows(ListView list) {
		// Returns 0 while the list has no adapter; otherwise it counts the wrapped adapter's
		// items, so header and footer views are left out.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static HomeFragment home(MainFragmentActivity main) {
		// Returns null if the main screen holds no fragment tagged "HomeFragment".
		return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
	}

	static void click(ListView list, int position) throws InterruptedException {
		// populateItems lays out the list's child views so getChildAt can return the row; the
		// child index matches the position only while the list is not scrolled. idle(100) then
		// lets the click's effects run.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		idle(100);
	}

	static WebView webView(View view) {
		// Depth-first search of the view tree that returns the first WebView it finds, or null if
		// there is none.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = webView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in, opens the main screen on its home tab and lets it locate itself. */
	static MainFragmentActivity openMain() throws Exception {
		// Clearing the cached user first means the wait below ends only once this login has stored
		// a user again.
		new CacheManager().removeUserInfo(app());
		new UserBill().login(new Handler(), app(), "13800000001", "123456");
		// Waits up to 100 times 50 ms for the login to store the user.
		for (int i = 0; i < 100 && new CacheManager().getUserInfo() == null; i++) {
			idle(50);
		}
		AppHost.runningTask(app());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// A full second of looper and real time lets the home tab finish its start-up work before
		// the tests read it.
		idle(1000);
		return main;
	}

	static void idle(long millis) throws InterruptedException {
		// Works in 50 ms steps, each followed by a 50 ms real sleep, so millis is rounded up:
		// idle(120) runs steps at t = 0, 50 and 100, which is 150 ms.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
