/*
 * Opens the main screen on its third tab and checks that the friend fragment lists activity titles
 * in the expected hot-first order. It then picks the second type in the filter popup and expects
 * the list to narrow to one title. The list is read through the adapter that the header wrapper
 * wraps, and it is polled until it matches, because it fills in as the main looper and real time
 * advance. idle does both: it moves Robolectric's main looper clock forward and sleeps for the
 * same length of time.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendFragmentTest {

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
	public void theFriendTabListsTheCitysHotActivitiesAndFiltersThemByType() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The home tab locates the phone first; the activity list asks for the city it stored.
		MainFragmentActivity main = HomeFragmentTest.openMain();
		main.findViewById(R.id.tab_3).performClick();
		idle(200);
		// The fragment is looked up by its tag "FriendFragment"; the tab click and idle must come
		// first so that it exists and has a view.
		View friend = main.getSupportFragmentManager().findFragmentByTag("FriendFragment").getView();
		ListView list = ((PullToRefreshListView) friend.findViewById(R.id.ref_list_view)).refreshableView;
		// Hot first: the most credit spent.
		List<String> all = Arrays.asList("观音桥吃九宫格", "周五晚上解放碑吃火锅", "朝天门K歌");
		// waitForTitles returns the titles as they last stood, so on a timeout the assertion shows
		// the actual list.
		assertEquals(all, waitForTitles(list, all));

		friend.findViewById(R.id.menu_right_text).performClick();
		// The application's latest popup window is the one the menu click just opened.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((RadioButton) popup.getContentView().findViewById(R.id.rb_type_2)).setChecked(true);
		popup.getContentView().findViewById(R.id.btn_commit).performClick();
		List<String> leisure = Arrays.asList("朝天门K歌");
		assertEquals(leisure, waitForTitles(list, leisure));
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			// The cast expects the adapter to be a HeaderViewListAdapter; when there is no adapter
			// yet, the result is an empty list.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				titles.add(((AppointmentInfo) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	private static List<String> waitForTitles(ListView list, List<String> expected) throws Exception {
		// Polls up to 100 times, with 50 ms of looper time and 50 ms of real sleep each time
		// (about 5 s in all), and stops as soon as the titles match.
		for (int i = 0; i < 100 && !titles(list).equals(expected); i++) {
			idle(50);
		}
		return titles(list);
	}

	private static void idle(long millis) throws InterruptedException {
		// idleFor runs the main looper's tasks that fall due within the span; the sleep then lets
		// work on other threads advance in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(millis);
	}
}
