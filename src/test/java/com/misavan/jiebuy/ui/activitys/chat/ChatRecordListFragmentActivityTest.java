/*
 * Checks the nearby-users list. After login and location, the screen must list the other users
 * nearest first. After female is picked in the filter popup opened from the top-right menu text,
 * only the woman must remain. Names are read from the list's UserInfo rows through Device.rows and
 * compared in order.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.Device;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRecordListFragmentActivityTest {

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
	public void nearbyUsersAreListedNearestFirstAndFilteredBySex() throws Exception {
		// Locating also reports the phone's position; the others are where they last reported.
		Device.logInAndLocate("13800000001", "123456");
		ChatRecordListFragmentActivity nearby = Robolectric.buildActivity(ChatRecordListFragmentActivity.class, new Intent())
				.setup().get();
		List<String> all = Arrays.asList("王小美", "赵六");
		// List equality compares position by position, so this wait also checks the nearest-first
		// order.
		Device.waitFor(() -> names(nearby).equals(all));

		nearby.findViewById(R.id.menu_right_text).performClick();
		// The popup is found as the application's latest PopupWindow, not through the activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((RadioButton) popup.getContentView().findViewById(R.id.radioFemale)).setChecked(true);
		// Confirming the filter reloads the list, so the check below waits again rather than
		// reading at once.
		popup.getContentView().findViewById(R.id.ok_btn).performClick();
		List<String> women = Arrays.asList("王小美");
		Device.waitFor(() -> names(nearby).equals(women));
		assertEquals(women, names(nearby));
	}

	/**
	 * Rows are cast to UserInfo, and names keep the adapter's order so the order check holds.
	 */
	private static List<String> names(ChatRecordListFragmentActivity nearby) {
		List<String> names = new ArrayList<String>();
		for (Object row : Device.rows(nearby)) {
			names.add(((UserInfo) row).getName());
		}
		return names;
	}
}
