/*
 * Covers the three steps of RegisterActivity, opened from the login screen: the phone number with
 * the agreement ticked, then the SMS code, then a password typed twice. After the last step the
 * app registers, logs in and opens RegisterSupplementActivity. A second test checks that an
 * altered code and an already registered number each get their own toast and stop the flow. The
 * helpers follow a fixed order: open, requestCode, then tap for each later step. Taps are spaced
 * past RegisterActivity.MIN_CLICK_DELAY_TIME so the screen acts on each one.
 */
package com.misavan.jiebuy.ui.activitys.login;

import static com.misavan.jiebuy.ui.activitys.appointment.Device.idle;
import static com.misavan.jiebuy.ui.activitys.appointment.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import standin.SocialApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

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
	public void registeringWithTheSmsCodeLogsTheNewUserInAndOpensTheProfileCompletion() throws Exception {
		RegisterActivity register = open();
		requestCode(register, "13900000001");
		((EditText) register.findViewById(R.id.et_input_code)).setText(SocialApi.smsCode("regist", "13900000001"));
		tap(register);
		waitFor(() -> register.findViewById(R.id.lay_et_input).getVisibility() == View.VISIBLE);
		((EditText) register.findViewById(R.id.et_input_pass)).setText("new123");
		((EditText) register.findViewById(R.id.et_input_repass)).setText("new123");
		tap(register);

		// UserBill.regist, then UserBill.login with the new account, then the next screen.
		Intent next = waitForNext(register);
		assertEquals(RegisterSupplementActivity.class.getName(), next.getComponent().getClassName());
		UserInfo user = new CacheManager().getUserInfo();
		assertEquals("13900000001", user.getLoginId());
		// A new user's id is expected above Integer.MAX_VALUE, so ids must be handled as long
		// values.
		assertTrue(user.getId() > Integer.MAX_VALUE);
		assertNotNull(user.getSessionId());
	}

	@Test
	public void aWrongCodeAndATakenNumberAreRefused() throws Exception {
		RegisterActivity register = open();
		requestCode(register, "13900000002");
		String code = SocialApi.smsCode("regist", "13900000002");
		((EditText) register.findViewById(R.id.et_input_code)).setText((code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		// Counting toasts before the tap keeps an older toast from ending the wait.
		int toasts = ShadowToast.shownToastCount();
		tap(register);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The password layout staying GONE shows the wrong code did not move the flow on.
		assertEquals(View.GONE, register.findViewById(R.id.lay_et_input).getVisibility());

		// A fresh screen is opened, so the first screen's step state and click timing play no
		// part.
		RegisterActivity again = open();
		((EditText) again.findViewById(R.id.et_input)).setText("13800000001");
		((CheckBox) again.findViewById(R.id.cb_re_agreed)).setChecked(true);
		int before = ShadowToast.shownToastCount();
		// The very first submit is refused here, because the number already belongs to an account.
		again.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the register screen the way LoginActivity's "注册" link does. */
	private static RegisterActivity open() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	/** Step 1: the phone number, the agreement, "下一步"; the server sends the SMS code. */
	private static void requestCode(RegisterActivity register, String phone) throws Exception {
		((EditText) register.findViewById(R.id.et_input)).setText(phone);
		((CheckBox) register.findViewById(R.id.cb_re_agreed)).setChecked(true);
		register.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> register.findViewById(R.id.lay_code_1).getVisibility() == View.VISIBLE);
	}

	/** The screen takes one tap on its button per 3 seconds. */
	private static void tap(RegisterActivity register) throws Exception {
		// Idles 100 ms past the minimum delay, so this tap is not dropped for coming too soon
		// after the previous one.
		idle(RegisterActivity.MIN_CLICK_DELAY_TIME + 100);
		register.findViewById(R.id.bt_submit).performClick();
	}

	private static Intent waitForNext(RegisterActivity register) throws Exception {
		// Up to 100 × 100 ms. On timeout, the latest toast goes into the failure message to show
		// where the flow stopped.
		for (int i = 0; i < 100; i++) {
			idle(100);
			Intent next = shadowOf(register).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("no next screen; last toast: " + ShadowToast.getTextOfLatestToast());
	}
}
