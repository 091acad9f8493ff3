/*
 * Drives the contacts screen, a user's profile and her activity list under Robolectric, logging in
 * through Device and checking what each screen shows. The first test walks one path: the fans tab,
 * a tap on a fan's row, her profile, following her back, blocking her, then her activity list.
 * Each later step reads views that earlier steps built, so the steps must keep their order. The
 * second test logs in as another user, blocks and unblocks a profile, then follows it. Both tests
 * share one StandInServer, started before the class and stopped after it.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.Device;
import com.misavan.jiebuy.ui.activitys.appointment.OtherAppoListActivity;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.my.userinfo.OhterUserInfoActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsUserFragmentActivityTest {

	/**
	 * Shared by every test in the class; it is created in startServer and stopped in stopServer.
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

	@Test
	public void aFanIsFollowedBackThenBlockedFromHerProfile() throws Exception {
		Device.logInAndLocate("13800000001", "123456");
		ContactsUserFragmentActivity contacts = Robolectric.buildActivity(ContactsUserFragmentActivity.class, new Intent())
				.setup().get();
		// Both fragment views are taken once here and then read again through names as their rows
		// change; index 0 is read as the friends tab and index 1 as the fans tab.
		View friends = contacts.fragments.get(0).getView();
		View fans = contacts.fragments.get(1).getView();
		Device.waitFor(() -> names(friends).equals(Arrays.asList("李四")));
		((RadioButton) contacts.findViewById(R.id.tab_rb_b)).setChecked(true);
		// 粉丝: those who follow him, the friend 李四 too.
		Device.waitFor(() -> names(fans).equals(Arrays.asList("李四", "王小美")));

		// refreshableView is the inner ListView. Adding the header count makes row point at the
		// second data row, 王小美 in the expected fans list; with one header view, row is 2.
		ListView list = ((PullToRefreshListView) fans.findViewById(R.id.ref_list_view)).refreshableView;
		int row = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		// The profile screen is built from the Intent that Device.opened gives for
		// OhterUserInfoActivity after the row click, so it gets the extras that click put in.
		Activity profile = Robolectric.buildActivity(OhterUserInfoActivity.class, Device.opened(OhterUserInfoActivity.class))
				.setup().get();
		// Waiting on the activity count first gives the profile's data time to arrive, so the
		// credit and signature can be asserted without waiting.
		Device.waitFor(() -> "( 1 )".equals(text(profile, R.id.activityCount_text)));
		assertEquals("260", text(profile, R.id.credit_text));
		assertEquals("爱吃小面，也爱拍照", text(profile, R.id.signature_all_text));

		// 关注: she follows him, so now they are friends.
		profile.findViewById(R.id.atten_TA).performClick();
		Device.waitFor(() -> "取消关注".equals(text(profile, R.id.atten_TA_text)));
		assertEquals("好友", text(profile, R.id.attentionMeState_text));
		((RadioButton) contacts.findViewById(R.id.tab_rb_a)).setChecked(true);
		// Checking tab_rb_a brings back the friends tab, whose list must now hold 王小美 as well.
		Device.waitFor(() -> names(friends).equals(Arrays.asList("李四", "王小美")));

		// 屏蔽: a blocked user leaves his lists; the profile has the fans tab it came from reloaded.
		profile.findViewById(R.id.blocked).performClick();
		// The block is confirmed by the latest toast text; after it the state label reads 屏蔽 and
		// the fans list keeps only 李四.
		Device.waitFor(() -> "已屏蔽".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("屏蔽", text(profile, R.id.attentionMeState_text));
		Device.waitFor(() -> names(fans).equals(Arrays.asList("李四")));

		// Her activities.
		profile.findViewById(R.id.rl_appo_list).performClick();
		Activity hers = Robolectric.buildActivity(OtherAppoListActivity.class, Device.opened(OtherAppoListActivity.class))
				.setup().get();
		// The test waits until exactly one row shows before it reads the first row's title.
		Device.waitFor(() -> Device.rows(hers).size() == 1);
		assertEquals("周五晚上解放碑吃火锅", ((AppointmentInfo) Device.rows(hers).get(0)).getTitle());
	}

	@Test
	public void aStrangerBlockedAndUnblockedCanStillBeFollowed() throws Exception {
		Device.logInAndLocate("13800000002", "abc888");
		// Unlike the first test, the profile is opened straight from an Intent with id and
		// userName extras, not through a list.
		Activity profile = Robolectric.buildActivity(OhterUserInfoActivity.class,
				new Intent().putExtra("id", 2147483703L).putExtra("userName", "王小美")).setup().get();
		Device.waitFor(() -> "( 1 )".equals(text(profile, R.id.activityCount_text)));
		profile.findViewById(R.id.blocked).performClick();
		Device.waitFor(() -> "已屏蔽".equals(ShadowToast.getTextOfLatestToast()));
		// A second click on the same blocked view undoes the block, so the toast changes from 已屏蔽
		// to 已取消屏蔽, and following afterwards must still succeed.
		profile.findViewById(R.id.blocked).performClick();
		Device.waitFor(() -> "已取消屏蔽".equals(ShadowToast.getTextOfLatestToast()));
		profile.findViewById(R.id.atten_TA).performClick();
		Device.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Casts the found view to TextView and returns its current text as a String.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Turns each row Device.rows returns for a tab into its UserInfo name, in row order, so the
	 * result can be compared in order with equals.
	 */
	private static List<String> names(View tab) {
		List<String> names = new ArrayList<String>();
		for (Object row : Device.rows(tab)) {
			names.add(((UserInfo) row).getName());
		}
		return names;
	}
}
