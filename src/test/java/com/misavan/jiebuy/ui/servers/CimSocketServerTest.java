/*
 * Exercises CimSocketServer, the app's chat service, with OtherPhone both as the app's sign-in
 * helper and as a second chat client on the server. One test logs the same account in elsewhere:
 * the app must be forced offline, show the offline dialog, and after a new login receive chat
 * again. The other tests cover a message arriving while another task is in front, which must raise
 * a notification that opens the chat and clears its unread count; a system message of type "201",
 * whose notification must target the camera app; and a destroyed service, which must leave no
 * sensor listener behind when a call ends. Socket traffic runs on real threads while the main
 * looper is paused, so the checks poll with idle.
 */
package com.misavan.jiebuy.ui.servers;

import static com.misavan.jiebuy.ui.servers.OtherPhone.chatLines;
import static com.misavan.jiebuy.ui.servers.OtherPhone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.socket.CachMsg;
import com.misavan.jiebuy.data.net.socket.message.CimSysMessage;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.xjwifi.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CimSocketServerTest {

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
	public void stopChat() {
		// Destroys the services signIn or startMain started, so no socket service carries over
		// between tests.
		OtherPhone.stopServices();
	}

	@Test
	public void loggingInElsewhereForcesTheAppOfflineAndItLogsInAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainFragmentActivity> main = OtherPhone.signIn("13800000001", "123456");
		// A second login of the same account is what makes the server push the forced logoff to
		// the app.
		OtherPhone elsewhere = new OtherPhone("13800000001", "123456");
		Intent login = null;
		// The login screen is started from the application context, not from the main activity, so
		// the application's shadow is polled, up to 100 rounds of 50 ms.
		for (int i = 0; i < 100 && login == null; i++) {
			idle(50);
			login = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen uses isForcedlogoff to show the offline notice checked below.
		assertTrue(login.getBooleanExtra("isForcedlogoff", false));
		idle(100);
		assertTrue(main.get().isFinishing());
		// Android then destroys the finished screen and the service that stopped itself.
		main.destroy();
		// stopServices destroys the recorded service controllers and clears the list, so the
		// @After call has nothing left to destroy a second time.
		OtherPhone.stopServices();
		elsewhere.close();

		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The most recent dialog is the offline notice that the login screen built from the
		// forced-logoff intent shows at setup.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(app.getString(R.string.offline_inform), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.cancel_butt).performClick();
		((EditText) screen.findViewById(R.id.et_login_password)).setText("123456");
		screen.findViewById(R.id.bt_login_submit).performClick();
		Intent next = null;
		// The login completes asynchronously, so this polls for the main screen's intent the same
		// way.
		for (int i = 0; i < 100 && next == null; i++) {
			idle(50);
			next = shadowOf(screen).getNextStartedActivity();
		}
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		// Back on the main screen, the chat works again: a message from 李四 shows on its badge.
		MainFragmentActivity again = OtherPhone.startMain(next).get();
		// This second account's message proves that the service started by the new main screen is
		// connected again.
		OtherPhone lisi = new OtherPhone("13800000002", "abc888");
		// sendMessage returns only after the server acknowledges the message, but its delivery to
		// the app still needs polling below.
		lisi.sendMessage(new CacheManager().getUserInfo().getId(), 1, "李四", "还在吗?");
		TextView badge = (TextView) again.findViewById(R.id.tab3_dots);
		for (int i = 0; i < 100 && badge.getVisibility() != View.VISIBLE; i++) {
			idle(50);
		}
		assertEquals(View.VISIBLE, badge.getVisibility());
		lisi.close();
	}

	@Test
	public void aMessageInTheBackgroundIsNotifiedAndOpensTheChat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainFragmentActivity main = OtherPhone.signIn("13800000001", "123456").get();
		// The app's own user id is read from the cache that signIn filled, for use as the
		// message's recipient.
		long me = new CacheManager().getUserInfo().getId();
		OtherPhone lisi = new OtherPhone("13800000002", "abc888");
		// The user leaves for the launcher.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.baseActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// With only the launcher task reported as running, the incoming message is handled as if
		// the app were in the background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));

		CacheManager cacheManager = new CacheManager();
		// Clears any stored unread count for the sender, so the count of exactly 1 below comes
		// from this message alone.
		cacheManager.remove(app, lisi.userId);
		lisi.sendMessage(me, 1, "李四", "周末去爬山吗?");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		for (int i = 0; i < 100 && notification == null; i++) {
			idle(50);
			// The notification is looked up by the sender's user id cast to int, polling until the
			// message has been handled.
			notification = shadowOf(notifications).getNotification((int) lisi.userId);
		}
		assertEquals("李四:周末去爬山吗?", notification.tickerText.toString());
		// The tab badge counts it among the unread messages.
		idle(100);
		assertEquals(1, cacheManager.getCount(lisi.userId));
		TextView badge = (TextView) main.findViewById(R.id.tab3_dots);
		// The badge shows the total unread count over all chats, not just this sender's count.
		assertEquals(String.valueOf(cacheManager.fullCount()), badge.getText().toString());

		// Tapping the notification opens the chat, which shows the message and clears its count.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		// As startMain does before the main screen, AppHost.runningTask is called before the chat
		// screen is built from the notification's intent.
		AppHost.runningTask(app);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		idle(200);
		assertEquals("李四", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		// The newest line is the last entry of the chat adapter's collection.
		assertEquals("周末去爬山吗?", chatLines(chat).get(chatLines(chat).size() - 1).getText());
		assertEquals(0, cacheManager.getCount(lisi.userId));
		// Opening the chat zeroes only this sender's count, so the badge stays visible while other
		// chats still hold unread messages.
		assertEquals(cacheManager.fullCount() == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
		lisi.close();
	}

	@Test
	public void aVideoWarningIsHandedOnlyToTheCameraApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OtherPhone.signIn("13800000001", "123456");
		CacheManager cacheManager = new CacheManager();
		CimSysMessage warning = new CimSysMessage();
		warning.setType("201");
		warning.setTitle("视频告警");
		warning.setHref("camera/7");
		// Hands the system message straight to CachMsg instead of sending it over the socket; the
		// 7L here is the id the notification is fetched under below.
		CachMsg.getInstance().addSysMessage(System.nanoTime(), app, cacheManager.getUserInfo().getId(), 7L, "门口有人",
				"<sysMessage type=\"201\"/>", 1, warning, System.currentTimeMillis());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent camera = shadowOf(shadowOf(notifications).getNotification(7).contentIntent).getSavedIntent();
		assertEquals("xiao9.camera", camera.getAction());
		assertEquals("com.misavan.xiao9_camera", camera.getPackage());
		// The camera intent carries the signed-in user's session id as its sessionId extra.
		assertEquals(cacheManager.getUserInfo().getSessionId(), camera.getStringExtra("sessionId"));
	}

	@Test
	public void aCallEndingAfterTheServiceIsDestroyedDoesNotWakeTheShake() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer must be present, or a listener registration could not show up in the
		// shadow's list.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Creates and at once destroys the service; the assertion below requires that no sensor
		// listener is left after destroy.
		Robolectric.buildService(CimSocketServer.class).create().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// A phone call rings and ends after the service is gone.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// A call that rings and then goes idle must not register the accelerometer listener again
		// once the service is gone.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Lets any work the call-state change posted to the main looper run before checking.
		idle(100);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
