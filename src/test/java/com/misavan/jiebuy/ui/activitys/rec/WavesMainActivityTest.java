/*
 * Checks paying an order by sound wave. The pay screen is opened with payType 1, so the sound-wave
 * option is preselected. It starts WavesMainActivity, which hears the code given in
 * audiorecctrl.codes and returns it in its "code" extra. hear reads through OrderApi.waveCode
 * which code the shop played for the order and supplies either that code or a different one. It
 * then hands the listening screen's result back to the pay screen. The right code leads to a
 * successful result, a wrong one to a failure message, and backing out keeps the pay screen's
 * waiting dialog.
 */
package com.misavan.jiebuy.ui.activitys.rec;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.progressText;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.started;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;

import com.misavan.jiebuy.ui.activitys.order.OrderPayActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderPayResultActivity;
import com.misavan.xjwifi.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.OrderApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WavesMainActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void silence() {
		// Cleared after each test so a supplied code never carries over.
		System.clearProperty("audiorecctrl.codes");
	}

	@Test
	public void theCodeTheShopPlaysPaysTheOrder() throws Exception {
		login();
		// 酸辣粉 x2 at 花市豌杂面, ￥20, reached through the shop's sound wave (payType 1).
		OrderPayActivity pay = open(6000000004L);
		hear(pay, 6000000004L, true);
		Intent result = started(pay);
		assertEquals(OrderPayResultActivity.class.getName(), result.getComponent().getClassName());
		// The result data is read from the intent's extras, without building the result screen.
		assertEquals("支付成功", result.getStringExtra("pay_result"));
		// Two items at 10 each make the 20 paid.
		assertEquals(20, result.getDoubleExtra("payMoney", 0), 0.001);
	}

	@Test
	public void anotherCodeIsRefused() throws Exception {
		login();
		OrderPayActivity pay = open(6000000008L);
		hear(pay, 6000000008L, false);
		// The failure is written in the progress dialog; progressText reads it until it appears.
		waitFor(() -> "声波验证失败，请重新支付".equals(progressText()) ? true : null);
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void backingOutOfTheListeningScreenPaysNothing() throws Exception {
		login();
		OrderPayActivity pay = open(6000000008L);
		pay.findViewById(R.id.bt_order_pay).performClick();
		Intent listen = started(pay);
		Dialog waiting = ShadowDialog.getLatestDialog();
		// Handing back a cancelled result with no data simulates the user backing out of the
		// listening screen.
		shadowOf(pay).receiveResult(listen, Activity.RESULT_CANCELED, null);
		// No new dialog replaced the one shown while waiting, so no payment step ran.
		assertSame(waiting, ShadowDialog.getLatestDialog());
	}

	/**
	 * Taps pay; the shop plays a code for the order and the sound-wave screen hears it (or, not
	 * right, another code), which it hands back to the pay screen.
	 */
	private static void hear(OrderPayActivity pay, long orderId, boolean right) throws Exception {
		pay.findViewById(R.id.bt_order_pay).performClick();
		Intent listen = started(pay);
		assertEquals(WavesMainActivity.class.getName(), listen.getComponent().getClassName());
		String played = OrderApi.waveCode(server, orderId);
		// A wrong code is 1234 unless 1234 was the one played, in which case it is 4321; e.g.
		// played "1234" gives "4321", so a wrong code never matches.
		String code = right ? played : played.equals("1234") ? "4321" : "1234";
		System.setProperty("audiorecctrl.codes", code);
		WavesMainActivity waves = Robolectric.buildActivity(WavesMainActivity.class, listen).setup().get();
		// The listening screen finishes once it has heard a code.
		waitFor(() -> waves.isFinishing() ? true : null);
		ShadowActivity shadow = shadowOf(waves);
		// The screen returns exactly the code it heard.
		assertEquals(code, shadow.getResultIntent().getStringExtra("code"));
		// The activities are built separately, so the listening screen's result is delivered to
		// the pay screen by hand.
		shadowOf(pay).receiveResult(listen, shadow.getResultCode(), shadow.getResultIntent());
	}

	private static OrderPayActivity open(long orderId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("payType", 1);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		waitFor(() -> text(pay, R.id.tv_order_price).isEmpty() ? null : true);
		// payType 1 makes the pay screen preselect the sound-wave option.
		assertTrue(((RadioButton) pay.findViewById(R.id.rb_shenbopay)).isChecked());
		return pay;
	}
}
