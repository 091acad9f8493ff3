/*
 * Exercises the settings screen and the screens it leads to: logout back to login, the version
 * check with download and install, the about page's agreement and hotline, and the current-device
 * page with the Wi-Fi node and the authentication log. The helpers at the bottom open the main
 * screen after login and click a table row by its index inside buttonsContainer. They also read
 * the next started activity, search a view tree for a WebView, and run the main looper in 50 ms
 * steps with a real sleep each step. The server runs for the whole class.
 */
package com.misavan.jiebuy.ui.activitys.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.ui.activitys.appointment.Device;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.servers.DownLoadService;
import com.misavan.jiebuy.uitl.AuthLog;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.auth.NetManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest {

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
	public void logoutClosesTheAppsScreensAndOpensLogin() throws Exception {
		MainFragmentActivity main = loginAndOpenMain();
		// The fifth tab holds the table whose first row opens settings; idle gives the tab switch
		// four 50 ms steps before the row is clicked.
		main.findViewById(R.id.tab_5).performClick();
		idle(200);
		clickRow(main, R.id.uitableview4, 0);
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class, next(main)).setup().get();

		// The exit button finishes both the main screen and settings, and starts login with
		// "exit_login" as its result extra.
		set.findViewById(R.id.bt_login_exit).performClick();
		idle(200);
		Intent login = next(set);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("exit_login", login.getStringExtra("result"));
		assertTrue(main.isFinishing());
		assertTrue(set.isFinishing());
		// The login screen offers no way back and keeps the account filled in.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// No left drawable on the title means the screen shows no back arrow.
		assertNull(((TextView) screen.findViewById(R.id.tv_title)).getCompoundDrawables()[0]);
		assertEquals("13800000001", ((EditText) screen.findViewById(R.id.et_login_name)).getText().toString());
	}

	@Test
	public void checkingForUpdatesDownloadsTheNewVersionAndOffersToInstallIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login();
		// The phone already runs the server's version (1.0): the check says so.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		// The toast count before the check lets the loop below wait for a new toast, not an older
		// one.
		int toasts = ShadowToast.shownToastCount();
		clickRow(Robolectric.buildActivity(SystemSetActivity.class).setup().get(), R.id.uitableview1, 0);
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
			idle(50);
		}
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// The phone runs an older version than the server's version record (1.0).
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// External storage is reported as mounted before the update is offered and downloaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		clickRow(set, R.id.uitableview1, 0);
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			idle(50);
		}
		// The dialog's decor view lets text search it like any other view.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("v1.0", text(dialog, R.id.version_tv_dialog));
		assertEquals("修复已知问题", text(dialog, R.id.updatecontent_tv_dialog));

		dialog.findViewById(R.id.updatesure_btn_dialog).performClick();
		// Confirming starts DownLoadService, whose intent carries the download address as apkUrl.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("http://download.example:86/app/jiebuy.apk", download.getStringExtra("apkUrl"));
		// Robolectric records the started service without running it, so the test builds the
		// service and delivers the start command itself.
		Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
		Intent install = null;
		// Waits up to 100 × 50 ms for the service to start the installer.
		for (int i = 0; i < 100 && install == null; i++) {
			idle(50);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points at holds the bytes served for the download, read back
		// as UTF-8.
		assertEquals("街买 1.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aboutUsOpensTheUserAgreementAndDialsTheHotline() throws Exception {
		// Runs without login; the about screens need no user.
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		clickRow(set, R.id.uitableview3, 0);
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(set)).setup().get();
		clickRow(about, R.id.uitableview1, 0);
		WebViewActivity agreement = Robolectric.buildActivity(WebViewActivity.class, next(about)).setup().get();
		assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.tv_title));
		// The agreement screen's WebView is found by walking its view tree, and its shadow reports
		// the URL it last loaded.
		assertEquals("http://auth1.example:86/app/about/userprotocol.html",
				shadowOf(webView(agreement.getWindow().getDecorView())).getLastLoadedUrl());

		// The second row of the about table starts a dial intent for the hotline number.
		clickRow(about, R.id.uitableview1, 1);
		Intent dial = next(about);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void currentDeviceShowsTheWifiNodeAndTheAuthLog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login();
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		clickRow(set, R.id.uitableview2, 0);
		Intent device = next(set);
		// Away from the partner Wi-Fi there is no node.
		AuthLogActivity screen = Robolectric.buildActivity(AuthLogActivity.class, device).setup().get();
		// Before any Wi-Fi is set up, the node field shows 无.
		assertEquals("无", text(screen.getWindow().getDecorView(), R.id.authlog_phoneinfotv));

		// On a partner Wi-Fi whose node the app saved, after the app's network authentication ran
		// and the RuiJie router answered its login.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// Sets the Wi-Fi connection's SSID, then saves a node id for that SSID as the app would.
		shadowOf(wifi).setSSID("X9-laomatou");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		new CommonShared().saveNodeIdToXml(app, "X9-laomatou", "000C43E1A2B4");
		// Empties the log so the checks below see only this authentication run.
		AuthLog.clearLogtoCache();
		new NetManager().networkAuthentication(app, false);
		// Waits until the log holds the router authentication's return entry.
		Device.waitFor(() -> AuthLog.getAuthCache().contains("return: authRuiJie："));
		// Rebuilt so the screen reads the node and log as they are now.
		screen = Robolectric.buildActivity(AuthLogActivity.class, device).setup().get();
		assertEquals("000C43E1A2B4", text(screen.getWindow().getDecorView(), R.id.authlog_phoneinfotv));
		String log = text(screen.getWindow().getDecorView(), R.id.authlog_information);
		// The logged query hides the host as *** but keeps the SSID and user id.
		assertTrue(log.contains("call: queryRouter：http://***/queryrouter/?ssid=X9-laomatou&uid=13800000001\n"));
		assertTrue(log.contains("return: authRuiJie：{\"success\":true,\"message\":\"认证成功\"}\n"));
	}

	static void login() throws Exception {
		OrderScreens.login();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search that returns the first WebView in the tree, or null if there is none.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The instanceof check ends the loop at once for leaf views, so only groups are searched.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static MainFragmentActivity loginAndOpenMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login();
		// The app host is prepared before the main screen is built, after login.
		AppHost.runningTask(app);
		return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
	}

	/**
	 * The row index is the child index inside the table's buttonsContainer, so 0 is the first row.
	 */
	static void clickRow(Activity activity, int table, int row) {
		((ViewGroup) activity.findViewById(table).findViewById(R.id.buttonsContainer)).getChildAt(row).performClick();
	}

	/**
	 * Unlike OrderScreens.started, this does not wait and returns null if nothing has started yet.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Same stepping as SoundWaveCodeTest's idle: 50 ms of looper time plus a real 50 ms sleep per
	 * step, rounding up to the next 50.
	 */
	static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
