/*
 * Drives the receiving-address screens under Robolectric against a StandInServer that is started
 * once before the class's tests and stopped after them. Each test first logs in its own phone
 * number, so the address list the screen loads belongs to that user. The first test goes from the
 * list to the add form, through the three-level region picker and back, then resumes the list and
 * checks the new row. The second makes another address the default and deletes the old one,
 * checking the toasts and the reordered rows. Every wait polls with waitFor, since the answers
 * arrive on the main looper.
 */
package com.misavan.jiebuy.ui.activitys.my.address;

import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.login;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.nextStarted;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.rows;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyReceivingAddressTest {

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
	public void addsAnAddressPickedFromTheRegionList() throws Exception {
		login("13800000001", "123456");
		// The controller is kept rather than only its activity, so the test can later pause and
		// resume this same screen.
		ActivityController<MyReceivingAddress> controller = Robolectric
				.buildActivity(MyReceivingAddress.class, new Intent()).setup();
		MyReceivingAddress addresses = controller.get();
		ListView list = list(addresses);
		// The adapter stays null until the first answer arrives, so it is checked first; rows()
		// drops the pull list's header and footer, and a count of 1 means this user's single
		// address.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);

		addresses.findViewById(R.id.ll_add).performClick();
		// nextStarted waits for the intent the click started, so the form is built with the extras
		// a real launch would carry.
		MyAddressAdd add = Robolectric.buildActivity(MyAddressAdd.class, nextStarted(addresses)).setup().get();
		((EditText) add.findViewById(R.id.et_username)).setText("李雷");
		((EditText) add.findViewById(R.id.et_phone)).setText("13900000009");
		add.findViewById(R.id.ll_address).performClick();
		// The region picker is started for a result; the recorded request intent is what
		// receiveResult needs to route the answer back to the form.
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		MyAddressList regions = Robolectric.buildActivity(MyAddressList.class, pick.intent).setup().get();
		// Picks go in order, province, then city, then area, because each later list is only
		// filled by the pick before it; the area at position 3 gives the label checked below.
		pickItem(regions, R.id.lv_province, 0);
		pickItem(regions, R.id.lv_city, 0);
		pickItem(regions, R.id.lv_area, 3);
		assertTrue(regions.isFinishing());
		// Hands the picker's result code and data to the form's onActivityResult, as returning
		// from it would.
		shadowOf(add).receiveResult(pick.intent, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
		assertEquals("重庆市重庆市渝北区", ((TextView) add.findViewById(R.id.tv_area)).getText().toString());
		((EditText) add.findViewById(R.id.et_address)).setText("龙湖新壹街1栋");
		add.findViewById(R.id.btn_sava).performClick();
		// Saving is asynchronous; the form only finishes once the server has answered.
		waitFor(add::isFinishing);

		// The list screen is paused and resumed so that it loads again; the wait then polls until
		// the saved address shows as a second row.
		controller.pause().resume();
		waitFor(() -> rows(list).getCount() == 2);
		// The new address is at position 1, after the existing one.
		View added = rows(list).getView(1, null, list);
		assertEquals("李雷", text(added, R.id.tv_nickname));
		// The address line is the region label and the street line joined by a comma.
		assertEquals("重庆市重庆市渝北区,龙湖新壹街1栋", text(added, R.id.tv_address));
	}

	@Test
	public void anotherAddressBecomesTheDefaultAndTheOldOneIsDeleted() throws Exception {
		// This user starts with two addresses, and the current default is at row 0.
		login("13800000003", "wang333");
		MyReceivingAddress addresses = Robolectric.buildActivity(MyReceivingAddress.class, new Intent()).setup().get();
		ListView list = list(addresses);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 2);
		assertEquals("重庆市重庆市江北区,观音桥步行街9号", text(rows(list).getView(0, null, list), R.id.tv_address));

		// Making row 1 the default reorders the list, so the next wait watches row 0 for the other
		// street.
		rows(list).getView(1, null, list).findViewById(R.id.tv_checked).performClick();
		// String.valueOf turns a missing toast into "null", so the comparison works before any
		// toast is shown.
		waitFor(() -> "设置默认地址成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		waitFor(() -> text(rows(list).getView(0, null, list), R.id.tv_address).contains("三峡广场2号"));

		// After the reorder the former default is row 1; its delete button opens a confirmation
		// dialog, and submit_butt confirms it.
		rows(list).getView(1, null, list).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick();
		waitFor(() -> "删除地址成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("重庆市重庆市沙坪坝区,三峡广场2号", text(rows(list).getView(0, null, list), R.id.tv_address));
	}

	private static ListView list(MyReceivingAddress addresses) {
		// refreshableView is the plain ListView inside the pull-to-refresh widget.
		return ((PullToRefreshListView) addresses.findViewById(R.id.ref_list_view)).refreshableView;
	}

	private static void pickItem(MyAddressList regions, int listId, int position) {
		ListView list = (ListView) regions.findViewById(listId);
		// performItemClick needs a row view, so one is built with getView; the position is also
		// passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
