/*
 * Exercises the pay-password keypad screen, whose title moves between "旧密码", "新密码" and "确认密码" as
 * each six-digit entry is typed. A StandInServer runs for the class. One test logs in a user with
 * no pay password and sets one. The other logs in a user who already has one, types a wrong old
 * password and then the right one, and sets a new one. Digits go in only through the on-screen
 * keys via type, and outcomes are read from toasts, the title and the cached user info.
 */
package com.misavan.jiebuy.ui.activitys.my.paysecurity;

import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.login;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.misavan.jiebuy.data.cache.CacheManager;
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
public class PayPasswordSetActivityTest {

	/**
	 * The index is the digit, so KEYS[d] is the key for d; the order must stay 0 to 9.
	 */
	private static final int[] KEYS = { R.id.iv_pay_password_key0, R.id.iv_pay_password_key1,
			R.id.iv_pay_password_key2, R.id.iv_pay_password_key3, R.id.iv_pay_password_key4,
			R.id.iv_pay_password_key5, R.id.iv_pay_password_key6, R.id.iv_pay_password_key7,
			R.id.iv_pay_password_key8, R.id.iv_pay_password_key9 };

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
	public void aUserWithoutPayPasswordSetsOne() throws Exception {
		login("13800000002", "abc888");
		PayPasswordSetActivity set = Robolectric.buildActivity(PayPasswordSetActivity.class, new Intent()).setup()
				.get();
		TextView title = (TextView) set.findViewById(R.id.tv_title);
		// This user has no pay password, so the screen starts at "新密码" and skips the old-password
		// step.
		assertEquals("新密码", title.getText().toString());
		type(set, "135790");
		// After six digits the screen asks for the same password again to confirm it.
		waitFor(() -> "确认密码".contentEquals(title.getText()));
		type(set, "135790");
		// Counting toasts before the click lets the wait spot the toast the save produces.
		int toasts = ShadowToast.shownToastCount();
		set.findViewById(R.id.bt_password_set).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		// Success also updates the cached user info, so other screens see that a pay password now
		// exists.
		assertTrue(new CacheManager().getUserInfo().isHasPayPassword());
	}

	@Test
	public void changingThePayPasswordNeedsTheOldOne() throws Exception {
		login("13800000001", "123456");
		PayPasswordSetActivity set = Robolectric.buildActivity(PayPasswordSetActivity.class, new Intent()).setup()
				.get();
		TextView title = (TextView) set.findViewById(R.id.tv_title);
		// This user already has a pay password, so the screen first asks for the old one.
		assertEquals("旧密码", title.getText().toString());
		int toasts = ShadowToast.shownToastCount();
		type(set, "111111");
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// A wrong old password only shows an error toast; the title stays at the old-password
		// step, so the next six digits are checked again.
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("旧密码", title.getText().toString());

		type(set, "654321");
		waitFor(() -> "新密码".contentEquals(title.getText()));
		type(set, "222222");
		waitFor(() -> "确认密码".contentEquals(title.getText()));
		type(set, "222222");
		set.findViewById(R.id.bt_password_set).performClick();
		// String.valueOf turns a missing toast into "null", which keeps the equals check from
		// failing on null.
		waitFor(() -> "支付密码修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(set.isFinishing());
	}

	/** Presses the digits of password on the screen's key pad. */
	private static void type(PayPasswordSetActivity set, String password) {
		for (char digit : password.toCharArray()) {
			// Subtracting '0' maps '0' to '9' onto indexes 0 to 9; any other character would fall
			// outside KEYS.
			set.findViewById(KEYS[digit - '0']).performClick();
		}
	}
}
