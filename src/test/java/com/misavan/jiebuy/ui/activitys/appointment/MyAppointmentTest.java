/*
 * Checks the lists reached from the my-activities menu, and one row of the main activity list
 * adapter. The first test logs in as one user, taps menu rows found by their label text, builds
 * each list screen the tap opens, and compares the loaded rows' names or titles with the data the
 * server holds. It then logs in as a second user in the same app and checks two more lists. The
 * second test needs no server: it renders an AppointmentInfo that has only a title and checks the
 * constellation field.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.ui.adapter.appointment.ActivityMainListAdapter;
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
public class MyAppointmentTest {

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
	public void myActivitiesListsShowWhatIPublishedJoinedAndFavouredAndWhoVisited() throws Exception {
		Device.logInAndLocate("13800000003", "wang333");
		Activity menu = Robolectric.buildActivity(MyAppointment.class, new Intent()).setup().get();
		// The latest visitor first.
		List<String> visitors = new ArrayList<String>();
		// Exactly two visitor rows are expected; rows waits until the list shows that count.
		for (Object row : rows(menu, "近期访客", MyAppointmentVisitor.class, 2)) {
			visitors.add(((Visitor) row).getName());
		}
		assertEquals(Arrays.asList("张三", "赵六"), visitors);
		assertEquals(Arrays.asList("周五晚上解放碑吃火锅"), titles(rows(menu, "我发起的活动", MyAppointmentPublish.class, 1)));
		assertEquals(Arrays.asList("观音桥吃九宫格"), titles(rows(menu, "我报名的活动", MyAppointmentSignUp.class, 1)));

		// Logging in again caches the second user, so the menu built next shows that user's lists.
		Device.logInAndLocate("13800000001", "123456");
		Activity his = Robolectric.buildActivity(MyAppointment.class, new Intent()).setup().get();
		// 参加过: the publisher picked him.
		assertEquals(Arrays.asList("周五晚上解放碑吃火锅"), titles(rows(his, "我参加过的活动", MyAppointmentParticipate.class, 1)));
		assertEquals(Arrays.asList("朝天门K歌"), titles(rows(his, "我收藏的活动", MyAppointmentFavour.class, 1)));
	}

	@Test
	public void anActivityWhosePublisherHasNoConstellationShowsUnknown() {
		// A plain Activity is enough as the context for inflating the adapter's row.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AppointmentInfo info = new AppointmentInfo();
		info.setTitle("周五晚上解放碑吃火锅");
		View row = new ActivityMainListAdapter(screen, new ArrayList<AppointmentInfo>(Arrays.asList(info)))
				.getView(0, null, new FrameLayout(screen));
		// info has no constellation set, so the row must show the fallback text.
		assertEquals("未知", ((TextView) row.findViewById(R.id.tv_constellation)).getText().toString());
	}

	/** Taps the menu row and waits for the list it opens to show count rows. */
	private static List<Object> rows(Activity menu, String item, Class<? extends Activity> screen, int count) throws Exception {
		// The label is a TextView nested inside the clickable menu row, so the search finds the
		// label and the loop climbs parents until it reaches a view with a click listener.
		View row = find(menu.findViewById(R.id.uitableview1), item);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		// Device.opened gives the Intent the tap started, and the list screen is built from it.
		Activity list = Robolectric.buildActivity(screen, Device.opened(screen)).setup().get();
		// Waits for exactly count rows, so a list that loads more rows fails here rather than at
		// the comparison.
		Device.waitFor(() -> Device.rows(list).size() == count);
		return Device.rows(list);
	}

	/**
	 * Depth-first search in child order; returns the first TextView whose text equals text, or
	 * null when nothing in the tree matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Every row is cast to AppointmentInfo, so this suits only lists of activities.
	 */
	private static List<String> titles(List<Object> rows) {
		List<String> titles = new ArrayList<String>();
		for (Object row : rows) {
			titles.add(((AppointmentInfo) row).getTitle());
		}
		return titles;
	}
}
