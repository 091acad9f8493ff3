/*
 * Drives the create-an-activity flow end to end against the server that StandInServer starts. A
 * logged-in, located user fills in a title and content, picks a shop through the shop picker, and
 * submits to the credit-cost screen. That screen refuses a cost above the balance and then
 * publishes with 25 credit. The completion screen opens the details screen with the saved
 * activity, and a fresh credit screen shows the balance lowered from 120 to 95. Each screen is
 * built by Robolectric from the Intent the previous screen started, and results are handed back
 * with receiveResult.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.shop.ShopListCheckActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CreateAppointmentTest {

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
	public void anActivityPublishedAtAPickedShopSpendsCreditAndCanBeOpened() throws Exception {
		// Runs before any screen is built; Device.logInAndLocate returns only after both the login
		// answer and a location fix have arrived.
		Device.logInAndLocate("13800000001", "123456");
		// setup() drives create, start and resume, so the form's views exist before their text is
		// set.
		CreateAppointment create = Robolectric.buildActivity(CreateAppointment.class, new Intent()).setup().get();
		((EditText) create.findViewById(R.id.et_title)).setText("周六洪崖洞吃小面");
		((EditText) create.findViewById(R.id.et_content)).setText("两个人就够，吃完去江边走走");

		// 选择商家: the shop picker lists the city's shops; its row answers with the shop.
		create.findViewById(R.id.ll_activity_shop).performClick();
		// The click starts the picker for a result instead of showing it; the test builds the
		// picker itself from that Intent and keeps pick to route the answer back.
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		ShopListCheckActivity shops = Robolectric.buildActivity(ShopListCheckActivity.class, pick).setup().get();
		// The shop list loads asynchronously; waitFor idles the main looper until at least one row
		// is in, or fails after about 100 rounds of 100 ms.
		Device.waitFor(() -> Device.rows(shops).size() > 0);
		ListView list = ((PullToRefreshListView) shops.findViewById(R.id.ref_list_view)).refreshableView;
		// Position getHeaderViewsCount() skips the pull-to-refresh header rows, so this is the
		// first shop; its check area is what sets the picker's result.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_check).performClick();
		// Hands the picker's result code and Intent back to the creation screen as if the picker
		// had finished; the shop name it then shows is kept to compare with the saved activity.
		shadowOf(create).receiveResult(pick, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());
		String shopName = ((TextView) create.findViewById(R.id.tv_shop)).getText().toString();

		create.findViewById(R.id.btn_commit).performClick();
		// Commit opens the credit-cost step for a result; the same Intent is reused at the end to
		// open that screen a second time.
		Intent cost = shadowOf(create).getNextStartedActivityForResult().intent;
		AppointmentCreditCost credit = Robolectric.buildActivity(AppointmentCreditCost.class, cost).setup().get();
		TextView balance = (TextView) credit.findViewById(R.id.tv_credit_balance);
		// 120 is the user's credit before publishing; 25 is spent below, which leaves the 95
		// checked at the end.
		Device.waitFor(() -> balance.getText().toString().equals("120"));
		// The screen looks its city up on the server, which saves it under the server's name;
		// commit is refused until that answer is in.
		Device.waitFor(() -> new CommonBill().getCityId(credit, "重庆市") > 0);
		// Gives the main looper 200 ms more after the city id is saved, before the first commit.
		Device.idle(200);

		// More credit than the user holds is refused.
		((EditText) credit.findViewById(R.id.et_credit_cost)).setText("500");
		credit.findViewById(R.id.btn_commit).performClick();
		Device.waitFor(() -> "信用值不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal shows only as a toast; the screen must stay open so the user can lower the
		// cost.
		assertFalse(credit.isFinishing());

		((EditText) credit.findViewById(R.id.et_credit_cost)).setText("25");
		// Lets more than MIN_CLICK_DELAY_TIME of looper time pass since the refused tap before
		// commit is tapped again.
		Device.idle(AppointmentCreditCost.MIN_CLICK_DELAY_TIME + 100);
		credit.findViewById(R.id.btn_commit).performClick();
		Intent done = Device.opened(CreateAppointmentComplete.class);
		// The credit screen must end with result code 999 for the screen that started it.
		assertEquals(999, shadowOf(credit).getResultCode());

		// 完成 opens the new activity as the server now holds it.
		Activity complete = Robolectric.buildActivity(CreateAppointmentComplete.class, done).setup().get();
		complete.findViewById(R.id.appointinfo_btn_complete).performClick();
		Intent details = Device.opened(AppointmentDetails.class);
		AppointmentInfo info = (AppointmentInfo) details.getSerializableExtra(AppointmentDetails.EXTRA_APPOINFO);
		assertEquals("周六洪崖洞吃小面", info.getTitle());
		assertEquals(shopName, info.getShopName());
		assertEquals(25, info.getCreditCount());
		// The id handed to the completion screen must match the id of the activity that the
		// details screen receives.
		assertEquals(done.getLongExtra("activityId", 0), info.getId());

		// Rebuilding the credit screen from the same Intent loads the balance again: 120 minus the
		// 25 spent gives 95.
		AppointmentCreditCost again = Robolectric.buildActivity(AppointmentCreditCost.class, cost).setup().get();
		TextView left = (TextView) again.findViewById(R.id.tv_credit_balance);
		Device.waitFor(() -> left.getText().toString().equals("95"));
	}
}
