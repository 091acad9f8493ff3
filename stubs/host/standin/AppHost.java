/*
 * Stands in for the Android device: runs the app under Robolectric the way Android starts it (the
 * manifest's Application, then the launcher activity, then every activity the app itself starts),
 * with the stand-in backend running. It prints each screen it reaches (the activity and the texts it
 * shows) and reads simple device input from standard input, one command a line:
 *   type ID TEXT   types TEXT into the view with resource id ID (e.g. "type et_phone 13800000001")
 *   click ID       clicks the view with resource id ID, or else the shown text ID (a list row, a menu item)
 *   back           presses Back on the current screen
 *   wait SECONDS   lets the app run for that long
 *   wifi SSID [IP] joins the Wi-Fi network SSID (with the local address IP), e.g. "wifi X9-laomatou"
 *   quit           stops
 * At the end of the input it lets the app run for a few seconds more and stops.
 */
package standin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Device.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** As on a device, the app's own task is listed as the running one while it is in front. */
	public static void runningTask(Application app) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, app.getClass());
		task.topActivity = task.baseActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Device {

		private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
		private Activity shown;
		private int toasts;

		@Test
		public void run() throws Exception {
			StandInServer server = StandInServer.start();
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("Application: " + app.getClass().getName());
			runningTask(app);
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			open(launch);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				if (line.equals("quit")) {
					break;
				}
				command(line);
			}
			run(5000);
			server.stop();
		}

		private void open(Intent intent) {
			String name = intent.getComponent().getClassName();
			Class<? extends Activity> type;
			try {
				type = Class.forName(name).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("Screen not built: " + name);
				return;
			}
			screens.add(Robolectric.buildActivity(type, intent).setup());
			run(3500);
		}

		private void command(String line) {
			String[] parts = line.split(" ", 3);
			Activity activity = current();
			shown = null;
			if (parts[0].equals("wait") && parts.length > 1) {
				run((long) (Double.parseDouble(parts[1]) * 1000));
				return;
			}
			if (parts[0].equals("wifi") && parts.length > 1) {
				joinWifi(parts[1], parts.length > 2 ? parts[2] : null);
				run(3000);
				return;
			}
			if (activity == null) {
				System.out.println("No screen open");
				return;
			}
			if (parts[0].equals("back")) {
				activity.onBackPressed();
			} else if (parts.length > 1 && (parts[0].equals("type") || parts[0].equals("click"))) {
				int id = activity.getResources().getIdentifier(parts[1], "id", activity.getPackageName());
				View view = id == 0 ? null : activity.findViewById(id);
				if (view == null && parts[0].equals("click")) {
					view = withText(activity.getWindow().getDecorView(), line.substring("click ".length()));
				}
				if (view == null) {
					System.out.println("No view " + parts[1] + " on " + activity.getClass().getSimpleName());
					return;
				}
				if (parts[0].equals("click")) {
					view.performClick();
				} else {
					((TextView) view).setText(parts.length > 2 ? parts[2] : "");
				}
			} else {
				System.out.println("Unknown command: " + line);
				return;
			}
			run(3000);
		}

		/**
		 * Joins the Wi-Fi network ssid as Android does: the Wi-Fi connection (and its local address
		 * ip) is up, the services the app started are running, and the app's receiver hears of it.
		 */
		private void joinWifi(String ssid, String ip) {
			Application app = RuntimeEnvironment.getApplication();
			android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
			shadowOf(wifi).setSSID(ssid);
			try {
				shadowOf(wifi).setInetAddress(ip == null ? null : java.net.InetAddress.getByName(ip));
			} catch (java.net.UnknownHostException e) {
				System.out.println("No address " + ip);
				return;
			}
			shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
			shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
					android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
							android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
							true, android.net.NetworkInfo.State.CONNECTED));
			List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
			for (Intent started : shadowOf(app).getAllStartedServices()) {
				ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
				service.service = started.getComponent();
				services.add(service);
			}
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
			new com.misavan.jiebuy.data.net.receiver.NetworkConnectChangedReceiver().onReceive(app,
					new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
		}

		/** Lets the main looper and the app's own threads run for the given time. */
		private void run(long millis) {
			for (long t = 0; t < millis; t += 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null && current() != null) {
					next = shadowOf(current()).getNextStartedActivity();
				}
				String toastText = ShadowToast.getTextOfLatestToast();
				if (toastText != null && ShadowToast.shownToastCount() != toasts) {
					toasts = ShadowToast.shownToastCount();
					System.out.println("   Toast: " + toastText);
				}
				if (next != null && next.getComponent() != null) {
					open(next);
					return;
				}
				print();
			}
		}

		/** The clickable view, or clickable ancestor, of a shown text: a list row or a menu item. */
		private View withText(View view, String text) {
			if (view.getVisibility() != View.VISIBLE) {
				return null;
			}
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				View target = view;
				while (!target.isClickable() && target.getParent() instanceof View) {
					View parent = (View) target.getParent();
					if (parent instanceof android.widget.AdapterView) {
						android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
						int position = list.getPositionForView(target);
						list.performItemClick(target, position, list.getItemIdAtPosition(position));
						return new View(view.getContext());
					}
					target = parent;
				}
				return target;
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					View found = withText(group.getChildAt(i), text);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}

		private Activity current() {
			for (int i = screens.size() - 1; i >= 0; i--) {
				Activity activity = screens.get(i).get();
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					return activity;
				}
			}
			return null;
		}

		/** Prints the current screen when it changed since the last print. */
		private void print() {
			Activity activity = current();
			if (activity == shown) {
				return;
			}
			shown = activity;
			if (activity == null) {
				System.out.println("== No screen open ==");
				return;
			}
			System.out.println("== Screen: " + activity.getClass().getName() + " ==");
			List<String> texts = new ArrayList<String>();
			texts(activity.getWindow().getDecorView(), texts);
			for (String text : texts) {
				System.out.println("   " + text);
			}
		}

		private void texts(View view, List<String> texts) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				String text = textView.getText().toString();
				if (text.isEmpty() && textView.getHint() != null) {
					text = "[" + textView.getHint() + "]";
				}
				String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
						? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
				if (!text.isEmpty()) {
					texts.add(id + (view instanceof EditText ? "<" + text + ">" : text));
				}
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					texts(group.getChildAt(i), texts);
				}
			}
		}
	}
}
