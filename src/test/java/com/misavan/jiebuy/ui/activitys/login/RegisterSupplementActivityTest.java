/*
 * Follows a new user through RegisterSupplementActivity. registerAndLogIn repeats
 * RegisterActivity's server calls through UserBill. The nickname is then set through
 * ModifyInfoActivity, and the head photo through the album pick, the crop and an upload.
 * Submitting goes on to MainFragmentActivity, and a final login checks that the server kept the
 * nickname and the photo id. The recorder handler stores the what of its latest message in a
 * one-element array that waitFor polls, so each UserBill call is awaited before the next one
 * starts.
 */
package com.misavan.jiebuy.ui.activitys.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifyInfoActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.SocialApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterSupplementActivityTest {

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
	public void theNewUserSetsANicknameAndAHeadPhotoThenGoesOn() throws Exception {
		registerAndLogIn("13900000011", "pass11");
		RegisterSupplementActivity supplement = Robolectric.buildActivity(RegisterSupplementActivity.class).setup().get();
		// A new account shows the default nickname before anything is set.
		assertEquals("匿名", text(supplement, R.id.nick_name_text));

		// 昵称: ModifyInfoActivity saves it on the server and answers RESULT_OK.
		supplement.findViewById(R.id.nick_name_btn).performClick();
		// The nickname button starts ModifyInfoActivity for a result. The same intent is passed
		// back to receiveResult, so the answer matches the request.
		Intent edit = shadowOf(supplement).getNextStartedActivityForResult().intent;
		Activity modify = Robolectric.buildActivity(ModifyInfoActivity.class, edit).setup().get();
		((EditText) modify.findViewById(R.id.modify_edit)).setText("小明");
		modify.findViewById(R.id.save_butt).performClick();
		// Saving closes the edit screen after the server answers; this waits up to 100 × 100 ms.
		for (int i = 0; i < 100 && !modify.isFinishing(); i++) {
			idle(100);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		// The edit screen's result is handed back by hand; the screen must then show the new
		// nickname.
		shadowOf(supplement).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("小明", text(supplement, R.id.nick_name_text));

		// 头像: the album picks a picture, the crop screen saves it to the screen's file, the upload
		// gives it an id and the photo list is saved with it.
		supplement.findViewById(R.id.photo_btn).performClick();
		idle(100);
		// The photo button opens a dialog, and its album button starts the picker for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.album_btn).performClick();
		Intent pick = shadowOf(supplement).getNextStartedActivityForResult().intent;
		// The picker's answer gives a picture path, and the screen then starts its crop step for a
		// result.
		shadowOf(supplement).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageFilePath", "/sdcard/DCIM/a.jpg"));
		Intent crop = shadowOf(supplement).getNextStartedActivityForResult().intent;
		// Writes a few bytes to the file the screen expects the crop to fill. This happens before
		// the crop result is delivered, so the upload has a file to send.
		Files.write(new File(supplement.getImageFilePath()).toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		shadowOf(supplement).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("ok", true));
		UserInfo user = new CacheManager().getUserInfo();
		// The logo id stays 0 until the upload answers. The cached user is read again on each of
		// up to 100 polls, 100 ms apart.
		for (int i = 0; i < 100 && user.getLogo() == 0; i++) {
			idle(100);
			user = new CacheManager().getUserInfo();
		}
		assertTrue(user.getLogo() > Integer.MAX_VALUE);
		// The photo list must hold exactly the one uploaded id.
		assertEquals(Arrays.asList(user.getLogo()), user.getPhotos());

		// Submitting goes straight on to the main screen.
		supplement.findViewById(R.id.btn_submit).performClick();
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(supplement).getNextStartedActivity().getComponent().getClassName());
		// What the server keeps is what the next login brings back.
		int[] last = { 0 };
		// A fresh login reloads the user from the server, replacing the cached copy the screen
		// updated.
		new UserBill().login(recorder(last), RuntimeEnvironment.getApplication(), "13900000011", "pass11");
		waitFor(last, 2000002);
		assertEquals("小明", new CacheManager().getUserInfo().getName());
		assertEquals(user.getLogo(), new CacheManager().getUserInfo().getLogo());
	}

	/** What RegisterActivity does before it opens this screen: SMS code, register, log in. */
	static void registerAndLogIn(String phone, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int[] last = { 0 };
		Handler handler = recorder(last);
		UserBill bill = new UserBill();
		// Each call waits for the what code the next step depends on: 2000001, 2000003, 0 and then
		// 2000002, in this order.
		bill.registSms(handler, phone);
		waitFor(last, 2000001);
		bill.registValidate(handler, phone, SocialApi.smsCode("regist", phone));
		waitFor(last, 2000003);
		bill.regist(handler, app, phone, password);
		waitFor(last, 0);
		bill.login(handler, app, phone, password);
		waitFor(last, 2000002);
	}

	/** A handler that keeps the what of the last message it got. */
	private static Handler recorder(final int[] last) {
		// Bound to the main looper, so its messages run when idle advances that looper.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				last[0] = msg.what;
			}
		};
	}

	private static void waitFor(int[] last, int what) throws Exception {
		// Polls up to 100 × 50 ms. The assertion shows the latest toast text, so a refused call
		// shows why.
		for (int i = 0; i < 100 && last[0] != what; i++) {
			idle(50);
		}
		assertEquals("last toast: " + ShadowToast.getTextOfLatestToast(), what, last[0]);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
