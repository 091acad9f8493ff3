/*
 * Drives the wallet screens: the balance with its transaction list, and a top-up that fails. A
 * StandInServer is started once for the class, and the same user is logged in before each test, so
 * each test begins from the user info that login saves. The first test lowers the cached balance
 * before opening the wallet, so the server's value can be told apart from the cached one. It then
 * opens the details list and checks its order. The second fills in an amount and checks that a
 * failed Alipay payment keeps the top-up screen open and shows a failure toast.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.login;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.nextStarted;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.rows;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void logIn() throws Exception {
		// Runs before every test because the first test overwrites the cached user info; logging
		// in again restores it.
		login("13800000001", "123456");
	}

	@Test
	public void showsTheBalanceAndTheTradesNewestFirst() throws Exception {
		// The screen first shows the balance login cached; set that apart from the server's, so that
		// only the wallet's own query shows 88.50.
		CacheManager cacheManager = new CacheManager();
		UserInfo user = cacheManager.getUserInfo(RuntimeEnvironment.getApplication());
		// A cached balance of 1 cannot be mistaken for ￥88.50, so the wait below only passes once
		// the wallet's own query has answered.
		user.getUserPurse().setBalance(1);
		cacheManager.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, new Intent()).setup().get();
		TextView balance = (TextView) wallet.findViewById(R.id.tv_audiorec_result);
		// contentEquals compares directly with the CharSequence that getText returns.
		waitFor(() -> "￥88.50".contentEquals(balance.getText()));

		wallet.findViewById(R.id.ll_wallet_details).performClick();
		MyWalletTransactionDetails details = Robolectric
				.buildActivity(MyWalletTransactionDetails.class, nextStarted(wallet)).setup().get();
		ListView list = ((PullToRefreshListView) details.findViewById(R.id.ref_list_view)).refreshableView;
		// This user has two trades; the adapter is null until the list's first answer arrives.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 2);
		View newest = rows(list).getView(0, null, list);
		assertEquals("花市豌杂面", text(newest, R.id.tv_wallet_title));
		// Newest first: the -11.50 spend is row 0 and the +100 top-up is row 1, and the balance
		// after the spend is 100 - 11.50 = 88.50.
		assertEquals("-11.50", text(newest, R.id.tv_wallet_price));
		assertEquals("余额：88.50", text(newest, R.id.tv_wallet_balance));
		assertEquals("+100", text(rows(list).getView(1, null, list), R.id.tv_wallet_price));
	}

	@Test
	public void aTopUpIsReportedFailedWhenAlipayDoesNotPay() throws Exception {
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, new Intent()).setup().get();
		((ViewGroup) wallet.findViewById(R.id.buttonsContainer)).getChildAt(0).performClick();
		MyTopUpActivity topUp = Robolectric.buildActivity(MyTopUpActivity.class, nextStarted(wallet)).setup().get();
		// tv_title is searched from the window's decor view, so a title outside the content layout
		// is found too.
		assertEquals("小九钱包充值订单", text(topUp.getWindow().getDecorView(), R.id.tv_title));

		((EditText) topUp.findViewById(R.id.ed_pay_money)).setText("50");
		// The toast count is taken before the click, so the wait reacts to a new toast and not to
		// one left from earlier.
		int toasts = ShadowToast.shownToastCount();
		topUp.findViewById(R.id.bt_top_up).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// A failed payment must leave the screen open so the user can try again.
		assertFalse(topUp.isFinishing());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
