/*
 * Exercises the shake screen. A helper logs in, saves Chongqing as the located city, opens
 * ShakeActivity, and waits until it shows three shakes left and has a city code. A shake is
 * simulated by broadcasting SHAKE_ACTION and waiting for a ShopCardDialog. The first test follows
 * the won coupon into the coupon list and checks that the wallet was charged. The second shows the
 * purchase refused for a user whose wallet is too low. The third shows that a shake broadcast
 * while the screen is stopped leaves the count unchanged. Polling and idling come from
 * WalletTestSupport.
 */
package com.misavan.jiebuy.ui.activitys.card;

import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.idle;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.login;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.nextStarted;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.rows;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.common.dialog.ShopCardDialog;
import com.misavan.jiebuy.ui.activitys.my.coupons.MyGrouponsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.pay.MyWalletActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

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
	public void aShakeWinsADeductionCouponThatTheWalletBuys() throws Exception {
		login("13800000001", "123456");
		ShakeActivity shake = open();
		Dialog card = shakeThePhone();
		// The shop-name text is a fixed prefix, two newlines, then the shop name; the deduction
		// text reads 20.0 yuan.
		assertEquals("恭喜您获得:\n\n老码头火锅(解放碑店)", text(card, R.id.tv_shop_name));
		assertEquals("20.0元抵扣券", text(card, R.id.tv_shop_deduction));
		TextView left = (TextView) shake.findViewById(R.id.tv_num);
		// One shake is spent, so the count drops from 3 to 2.
		waitFor(() -> "您今天还能再摇2次".contentEquals(left.getText()));

		card.findViewById(R.id.btn_check_deduction).performClick();
		// nextStarted gives the Intent that the dialog's button started from the shake screen.
		Intent next = nextStarted(shake);
		assertEquals(MyGrouponsFragmentActivity.class.getName(), next.getComponent().getClassName());
		MyGrouponsFragmentActivity coupons = Robolectric.buildActivity(MyGrouponsFragmentActivity.class, next)
				.setup().get();
		// The coupon list sits inside the first fragment's view, so it is looked up there and not
		// on the activity.
		ListView unused = ((PullToRefreshListView) coupons.fragments.get(0).getView()
				.findViewById(R.id.ref_list_view)).refreshableView;
		// The adapter is null until data arrives, so it is checked before counting; two rows are
		// expected, with the won coupon as row 0.
		waitFor(() -> unused.getAdapter() != null && rows(unused).getCount() == 2);
		TextView won = (TextView) rows(unused).getView(0, null, unused).findViewById(R.id.tv_card_list_title);
		assertEquals("老码头火锅(解放碑店)", won.getText().toString());
		String code = ((TextView) rows(unused).getView(0, null, unused).findViewById(R.id.tv_card_code)).getText().toString();
		// The won coupon's code must not be any of 802100000001 to 802100000003, the three codes
		// the pattern matches; the code itself serves as the failure message.
		assertFalse(code, code.matches("抵扣码：80210000000[1-3]"));

		// The coupon cost 1 yuan of the wallet's 88.50.
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, new Intent()).setup().get();
		TextView balance = (TextView) wallet.findViewById(R.id.tv_audiorec_result);
		// 88.50 minus the 1 yuan paid for the coupon gives 87.50.
		waitFor(() -> "￥87.50".contentEquals(balance.getText()));
	}

	@Test
	public void aWonCouponIsNotBoughtWithoutAWallet() throws Exception {
		login("13800000002", "abc888");
		ShakeActivity shake = open();
		Dialog card = shakeThePhone();
		// Counting toasts before the tap lets the wait see a new toast even if an older toast had
		// the same text.
		int toasts = ShadowToast.shownToastCount();
		card.findViewById(R.id.btn_check_deduction).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("钱包余额不足", ShadowToast.getTextOfLatestToast());
		// A refused purchase must start no screen.
		assertNull(shadowOf(shake).getNextStartedActivity());
	}

	@Test
	public void aShakeWhileTheScreenIsHiddenUsesNoChance() throws Exception {
		login("13800000004", "zhao444");
		Application app = RuntimeEnvironment.getApplication();
		// The city is saved before the screen is built, so the screen opens already located.
		new CommonBill().saveCity(app, "重庆", "渝中区");
		ActivityController<ShakeActivity> shake = Robolectric.buildActivity(ShakeActivity.class, new Intent()).setup();
		TextView left = (TextView) shake.get().findViewById(R.id.tv_num);
		waitFor(() -> "您今天还能再摇3次".contentEquals(left.getText()));
		waitFor(() -> new CommonBill().getCityCode(app, "重庆市") != null);
		// Another screen covers the shake screen: a shake now is not for it.
		shake.pause().stop();
		app.sendBroadcast(new Intent("SHAKE_ACTION"));
		// A full second of looper time lets the broadcast be handled before the check that the
		// count has not moved.
		idle(1000);
		assertEquals("您今天还能再摇3次", left.getText().toString());
		// Back on top, the next shake counts.
		shake.restart().start().resume();
		shakeThePhone();
		waitFor(() -> "您今天还能再摇2次".contentEquals(left.getText()));
	}

	/** Opens the shake screen in Chongqing, as located, once it knows its shakes and city code. */
	private static ShakeActivity open() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		new CommonBill().saveCity(app, "重庆", "渝中区");
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, new Intent()).setup().get();
		TextView left = (TextView) shake.findViewById(R.id.tv_num);
		waitFor(() -> "您今天还能再摇3次".contentEquals(left.getText()));
		waitFor(() -> new CommonBill().getCityCode(app, "重庆市") != null);
		idle(100);
		return shake;
	}

	/** The phone is shaken while the shake screen is on top; returns the card dialog it brings. */
	private static Dialog shakeThePhone() throws InterruptedException {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("SHAKE_ACTION"));
		// Waits until the latest dialog is a ShopCardDialog and returns that same dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShopCardDialog);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
