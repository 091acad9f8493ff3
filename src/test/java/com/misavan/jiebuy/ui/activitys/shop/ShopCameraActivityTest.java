/*
 * Tests the shop camera screen under Robolectric. Each test opens it the way the home page's web
 * bridge does, waits for the camera list, and then checks one of three cases: an open camera
 * plays, a locked camera plays only after its password, and a shop with no cameras can be reminded
 * to add some. openCamera logs in, builds MainFragmentActivity, feeds WebViewJS an X9Camera
 * message with the shop id, and builds ShopCameraActivity from the Intent that message started.
 * waitFor and idle alternate between advancing the main looper and sleeping in real time, so work
 * finished on other threads can reach the views.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.WebViewJS;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AppHost;
import standin.StandInServer;

/**
 * The server is started once for the whole class and stopped after the last test, so all three
 * tests run against the same server state.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopCameraActivityTest {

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
	public void theShopsLiveCameraPlays() throws Exception {
		// Shop 3000000001 is used by both password tests as well, so the same list of two cameras
		// is expected each time.
		ActivityController<ShopCameraActivity> camera = openCamera("3000000001");
		// 老码头火锅 has two cameras; 大堂 is open to everybody.
		waitFor(() -> grid(camera.get()) != null && grid(camera.get()).getCount() == 2, "the camera list");
		// Position and id 0 select the first camera, the one open to everybody; no view is passed
		// because the test only cares which position is clicked.
		grid(camera.get()).performItemClick(null, 0, 0);
		View video = camera.get().findViewById(R.id.rt_view);
		// The video view is looked up once and then polled, because playback starts only after the
		// camera answer arrives.
		waitFor(() -> video.getVisibility() == View.VISIBLE, "the video");
		assertEquals("大堂", ((TextView) camera.get().findViewById(R.id.tv_video_title)).getText().toString());
		// Once the video is playing, the play button is hidden, which shows that the click started
		// playback itself rather than only selecting the camera.
		assertEquals(View.GONE, camera.get().findViewById(R.id.ib_play).getVisibility());
		// Pausing, stopping and destroying the activity in order lets it release the player before
		// the next test opens a new camera screen.
		camera.pause().stop().destroy();
	}

	@Test
	public void aLockedCameraPlaysOnlyWithItsPassword() throws Exception {
		ActivityController<ShopCameraActivity> camera = openCamera("3000000001");
		waitFor(() -> grid(camera.get()) != null && grid(camera.get()).getCount() == 2, "the camera list");
		// The second camera is the locked one, so clicking it raises a password dialog instead of
		// playing.
		grid(camera.get()).performItemClick(null, 1, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), "the password dialog");
		// The same dialog instance is reused for both attempts, which only works because a wrong
		// password leaves the dialog open.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_password)).setText("1234");
		dialog.findViewById(R.id.btn_ok).performClick();
		// The wrong password is rejected at once with a toast, with no wait, which shows that this
		// check runs synchronously on the click.
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_password)).setText("6666");
		// The second attempt uses the right password, so this time the video has to become
		// visible.
		dialog.findViewById(R.id.btn_ok).performClick();
		View video = camera.get().findViewById(R.id.rt_view);
		waitFor(() -> video.getVisibility() == View.VISIBLE, "the video");
		camera.pause().stop().destroy();
	}

	@Test
	public void aShopWithoutCamerasCanBeAskedForThem() throws Exception {
		// Shop 3000000002 has no cameras, so the screen falls back to the no-content page with its
		// reminder button.
		ActivityController<ShopCameraActivity> camera = openCamera("3000000002");
		View none = camera.get().findViewById(R.id.rl_no_content);
		waitFor(() -> none.getVisibility() == View.VISIBLE, "the no-camera page");
		camera.get().findViewById(R.id.btn_notice).performClick();
		// The reminder toast shows up only after the request is answered, so the test polls for it
		// instead of asserting right away.
		waitFor(() -> "已经提醒商家上传实景，敬请期待！".equals(ShadowToast.getTextOfLatestToast()), "the reminder");
		camera.pause().stop().destroy();
	}

	/** Logs in, and the home page's camera link opens the shop's camera screen. */
	private static ActivityController<ShopCameraActivity> openCamera(String shopId) throws Exception {
		// Logging in has to come first, because the home page and the camera screen both expect a
		// logged-in user.
		OrderScreens.login();
		AppHost.runningTask(RuntimeEnvironment.getApplication());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The JSON is built around shopId, so any shop id can reuse this path; the same message is
		// what the home page's camera link sends through the JS bridge.
		new WebViewJS(main).dealJs("{\"name\":\"X9Camera\",\"params\":{\"shopId\":\"" + shopId + "\"}}");
		// Robolectric records the Intent instead of launching it, so the test takes it here and
		// checks its target before building the activity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopCameraActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the recorded Intent hands the camera screen exactly the extras the bridge
		// put in.
		return Robolectric.buildActivity(ShopCameraActivity.class, intent).setup();
	}

	/**
	 * Returns null until the layout holds gv_video, which is why the waits check for null before
	 * reading the count.
	 */
	private static GridView grid(ShopCameraActivity camera) {
		return (GridView) camera.findViewById(R.id.gv_video);
	}

	/**
	 * Polls at most 100 times, idling 100 ms between checks, so it gives up after about 10 s of
	 * both looper time and real time. It checks once more after the loop so that a condition met
	 * during the last idle still passes; otherwise it fails with "no " followed by what, for
	 * example "no the video".
	 */
	private static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle(100);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("no " + what);
		}
	}

	/**
	 * Works in 50 ms steps: each step moves the main looper clock forward 50 ms and then sleeps 50
	 * ms of real time so background threads can get ahead. For example, 100 gives two steps, 120
	 * gives three because t runs 0, 50 and 100, and 0 gives none.
	 */
	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
