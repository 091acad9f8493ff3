/*
 * Drives the order pay screen for wallet and third-party payment. Each case opens the screen for
 * an order, taps pay, enters the pay password on the keypad dialog, then builds the result and
 * detail screens from the intents the app starts. open builds the screen with payType 0 and waits
 * until the price has loaded. type waits for the keypad dialog and clicks one key per digit. The
 * cases cover a successful payment, a wrong password, a wallet emptied by an earlier payment, and
 * an amount beyond the wallet sent to Alipay or WeChat Pay. Each test logs in first, and the
 * server runs for the whole class.
 */
package com.misavan.jiebuy.ui.activitys.order;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.idle;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.order;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.progressText;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.started;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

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
	public void thePayPasswordPaysFromTheWallet() throws Exception {
		login();
		// 张三's unpaid order at 老码头火锅: 鸭肠 x1, ￥26.
		OrderPayActivity pay = open(6000000008L);
		// This label appears when the wallet pays the order.
		assertEquals("钱包余额：", text(pay, R.id.tv_wallet_money_name));
		assertEquals("￥26", text(pay, R.id.tv_order_price));
		// The click opens the password keypad dialog, which type then waits for.
		pay.findViewById(R.id.bt_order_pay).performClick();
		type("654321");

		// started waits for the intent the pay screen fires once payment succeeds; building the
		// result screen from it shows what the user would see.
		OrderPayResultActivity result = Robolectric.buildActivity(OrderPayResultActivity.class, started(pay)).setup().get();
		assertEquals("支付成功", text(result, R.id.tv_pay_result));
		// The result screen prints the amount with a decimal place, ￥26.0, while the pay screen
		// printed ￥26.
		assertEquals("￥26.0", text(result, R.id.tv_pay_money));
		result.findViewById(R.id.bt_check_order).performClick();
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, started(result)).setup().get();
		waitFor(() -> text(info, R.id.tv_order_status).isEmpty() ? null : true);
		assertEquals("等待商家确认订单", text(info, R.id.tv_order_status));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_arrivedcode).getVisibility());
	}

	@Test
	public void aWrongPayPasswordOrTooLittleLeftInTheWalletIsRefused() throws Exception {
		login();
		// Two pay screens open while the wallet still holds enough for each order alone.
		OrderPayActivity first = open(order(3000000001L, "[{\"id\":3100000001,\"count\":1,\"type\":1}]"));
		OrderPayActivity second = open(order(3000000001L, "[{\"id\":3100000002,\"count\":1,\"type\":1}]"));

		first.findViewById(R.id.bt_order_pay).performClick();
		type("123456");
		// Failures are written in the progress dialog's text, which progressText reads; the wait
		// ends when the wrong-password message appears.
		waitFor(() -> "支付密码错误".equals(progressText()) ? true : null);
		// A refused payment starts no result screen.
		assertNull(shadowOf(first).getNextStartedActivity());

		first.findViewById(R.id.bt_order_pay).performClick();
		type("654321");
		// The same screen accepts the right password on a second try and moves on to the result
		// screen.
		assertEquals(OrderPayResultActivity.class.getName(), started(first).getComponent().getClassName());

		second.findViewById(R.id.bt_order_pay).performClick();
		type("654321");
		// The first payment took most of the balance, so the second order, affordable on its own,
		// is now refused for insufficient funds.
		waitFor(() -> "余额不足".equals(progressText()) ? true : null);
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void aShortfallGoesToAlipayOrWeChatPayWhichLeaveTheOrderUnpaid() throws Exception {
		login();
		// 小包欢唱3小时, ￥99: more than the wallet holds.
		OrderPayActivity pay = open(6000000007L);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.lay_order_other_pay).getVisibility());
		// substring(1) drops the leading ￥ sign before parsing.
		double wallet = Double.parseDouble(text(pay, R.id.tv_wallet_money).substring(1));
		// The third-party share is the price minus the wallet: with the 88.5 wallet from login, 99
		// − 88.5 = 10.5; the 0.001 delta absorbs double rounding.
		assertEquals(99 - wallet, Double.parseDouble(text(pay, R.id.tv_other_pay_money).substring(1)), 0.001);

		// No WeChat on the phone: nothing happens.
		pay.findViewById(R.id.lay_wxpay).performClick();
		pay.findViewById(R.id.bt_order_pay).performClick();
		// Gives any start half a second of looper time and sleep; none is expected without WeChat
		// installed.
		idle(500);
		assertNull(shadowOf(pay).getNextStartedActivity());

		// Alipay answers unpaid.
		pay.findViewById(R.id.lay_alipay).performClick();
		pay.findViewById(R.id.bt_order_pay).performClick();
		// The Alipay answer still leads to the result screen, which reports failure.
		OrderPayResultActivity result = Robolectric.buildActivity(OrderPayResultActivity.class, started(pay)).setup().get();
		assertEquals("支付失败", text(result, R.id.tv_pay_result));
		result.findViewById(R.id.bt_check_order).performClick();
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, started(result)).setup().get();
		waitFor(() -> text(info, R.id.tv_order_status).isEmpty() ? null : true);
		// After the failed third-party payment the order is still unpaid.
		assertEquals("未付款", text(info, R.id.tv_order_status));
	}

	/** The pay screen as OrderActivity opens it after settling the order, once the order is shown. */
	private static OrderPayActivity open(long orderId) throws Exception {
		// orderId and payType 0 are the extras the pay screen reads; 0 selects wallet payment,
		// unlike the sound-wave tests, which pass 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("payType", 0);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		// The price field is empty until the order query answers, so callers get a screen with the
		// order loaded.
		waitFor(() -> text(pay, R.id.tv_order_price).isEmpty() ? null : true);
		return pay;
	}

	/** Taps the digits on the pay password keypad. */
	private static void type(String password) throws Exception {
		// Indexed by digit, so keys[d] is the view for digit d.
		int[] keys = { R.id.iv_pay_password_key0, R.id.iv_pay_password_key1, R.id.iv_pay_password_key2,
				R.id.iv_pay_password_key3, R.id.iv_pay_password_key4, R.id.iv_pay_password_key5,
				R.id.iv_pay_password_key6, R.id.iv_pay_password_key7, R.id.iv_pay_password_key8,
				R.id.iv_pay_password_key9 };
		// The latest dialog may still be a progress dialog, so the wait returns only a dialog that
		// holds the keypad's key views.
		Dialog keypad = waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.findViewById(R.id.iv_pay_password_key1) != null ? d : null;
		});
		for (char c : password.toCharArray()) {
			// c - '0' maps a digit character to its index, e.g. '6' to 6; a non-digit would fall
			// outside the array.
			keypad.findViewById(keys[c - '0']).performClick();
		}
	}
}
