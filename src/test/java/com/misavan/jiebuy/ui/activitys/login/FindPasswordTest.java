/*
 * Drives the password-recovery screen, opened from the login screen with the typed phone. A
 * registered number goes through the code request, the SMS code and a new password, and ends
 * logged in on the main screen. An unregistered number gets a toast, and the code step stays
 * hidden. The SMS code is read from SocialApi.smsCode for the findpass purpose. One submit button
 * serves every step, so each tap waits for the next layout to become visible before the next field
 * is filled.
 */
package com.misavan.jiebuy.ui.activitys.login;

import static com.misavan.jiebuy.ui.activitys.appointment.Device.idle;
import static com.misavan.jiebuy.ui.activitys.appointment.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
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
public class FindPasswordTest {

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
	public void aNewPasswordSetWithTheSmsCodeLogsIn() throws Exception {
		FindPassword find = open("13800000002");
		((CheckBox) find.findViewById(R.id.cb_re_agreed)).setChecked(true);
		find.findViewById(R.id.bt_submit).performClick();
		// lay_code_1 turning visible shows the number was accepted; the same button then submits
		// the code.
		waitFor(() -> find.findViewById(R.id.lay_code_1).getVisibility() == View.VISIBLE);
		((EditText) find.findViewById(R.id.et_input_code)).setText(SocialApi.smsCode("findpass", "13800000002"));
		find.findViewById(R.id.bt_submit).performClick();
		// The password fields appear only after the code has been checked.
		waitFor(() -> find.findViewById(R.id.lay_et_input).getVisibility() == View.VISIBLE);
		((EditText) find.findViewById(R.id.et_input_pass)).setText("li4new");
		((EditText) find.findViewById(R.id.et_input_repass)).setText("li4new");
		find.findViewById(R.id.bt_submit).performClick();

		// UserBill.findpass, then UserBill.login with the new password, then the main screen.
		Intent next = null;
		// Gives the screen up to 100 × 100 ms to start its next activity. It gets there only after
		// recovering the password and logging in again.
		for (int i = 0; i < 100 && next == null; i++) {
			idle(100);
			next = shadowOf(find).getNextStartedActivity();
		}
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The cached user's name shows that the login with the new password succeeded for that
		// account.
		assertEquals("李四", new CacheManager().getUserInfo().getName());
	}

	@Test
	public void anUnregisteredNumberGetsNoCode() throws Exception {
		FindPassword find = open("13900000099");
		((CheckBox) find.findViewById(R.id.cb_re_agreed)).setChecked(true);
		find.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
		// The code layout staying GONE shows the flow did not advance past the phone step.
		assertEquals(View.GONE, find.findViewById(R.id.lay_code_1).getVisibility());
	}

	/** Opens the screen the way LoginActivity's "忘记密码" link does, with the account typed there. */
	private static FindPassword open(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_name)).setText(phone);
		login.findViewById(R.id.tv_find_password).performClick();
		// The intent carries whatever LoginActivity put into it, so the screen starts with the
		// typed phone as it would for a user.
		Intent intent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(FindPassword.class, intent).setup().get();
	}
}
