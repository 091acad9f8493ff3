/*
 * Stands in for the Android device: runs the app under Robolectric the way Android starts it (the
 * manifest's Application, then the launcher activity, then every activity the app itself starts),
 * with the stand-in backend running. Build/device.sh gives it a network of its own and its storage
 * (/sdcard, where the gallery holds stubs/host/picture.png). Like a device it
 * - runs the services the app starts (onCreate, onStartCommand) until they are stopped; bound ones are
 *   bound by Robolectric (robolectric.bindRealServices);
 * - keeps the screen stack: the screen below pauses and stops, resumes when it comes back, a finished one
 *   is destroyed and its result reaches the screen that asked for it; a singleTask screen (or one started
 *   with FLAG_ACTIVITY_CLEAR_TOP) already open comes forward, the screens above it finish;
 * - prints each window it shows (the screen, then its dialogs and popup windows: the ids and texts on the
 *   screen, a picture in a text as <picture WxH> or <drawable NAME>), and each toast;
 * - prints an intent for an app outside this one as one line; the camera and the gallery answer a request
 *   for a picture with the gallery's picture, other outside apps come back with no result; the home screen
 *   sends the app to the background until it opens a screen again or is launched;
 * - prints each notification the app posts (Shade); clicking its text opens it, as the shade does.
 * It reads device input from standard input, one command a line:
 *   type ID VALUE  types VALUE into the view with resource id ID (e.g. "type et_phone 13800000001"), or
 *                  sets a rating bar's or seek bar's value, a date picker's YYYY-MM-DD or a time picker's
 *                  HH:MM (ID may be Android's own, e.g. android:id/datePicker)
 *   click ID       clicks the view with resource id ID, or else the shown text ID (a list row, a menu item)
 *   longclick ID   long-presses it (a list row through the list's long-click path)
 *                  (type, click and longclick look in the topmost window first and reach what a finger can:
 *                  a view shown within the window, on the shown page, and enabled to be clicked; "ID #N"
 *                  or "type ID #N VALUE" picks the Nth such view as they appear on the screen), or else
 *                  a notification's text
 *   swipe left|right
 *                  flings the shown pager (the guide, a photo gallery) one page, through the window
 *   scroll [ID] down|up
 *                  drags the shown list or scroll view (or ID) most of its height, through the window
 *   back           presses the Back key (down and up) on the topmost window; the app runs 1 second
 *                  after it (3 after the other commands), so that two backs make a double press
 *   sound CODE     plays sound-wave code CODE to the microphone for 3 seconds
 *   shake          shakes the device
 *   qr TEXT        holds a QR code of TEXT in front of the camera (DeviceCamera), e.g. for 我的 → 扫一扫
 *   launch         taps the app's icon: the app's screens come to the front, or else it starts anew
 *   hold ID SECONDS  presses the view ID (or showing text ID) for that long, the microphone hearing a tone
 *   wait SECONDS   lets the app run for that long
 *   wifi SSID [IP] joins the Wi-Fi network SSID (with the local address IP), e.g. "wifi X9-laomatou"
 *   phone2 login NUMBER PASSWORD  logs a second phone (Phone2) in as that user; as the device's user, it
 *                  forces the device offline
 *   phone2 send NUMBER TEXT  sends a text chat message from the second phone's user to NUMBER
 *   quit           stops
 * At the end of the input it lets the app run for a few seconds more and stops.
 */
package standin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
		runningTask(app, new ComponentName(app, app.getClass()));
	}

	/** The running task, with top (a screen of the app, or the home screen) in front. */
	static void runningTask(Application app, ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = top.getPackageName().equals(app.getPackageName()) ? new ComponentName(app, app.getClass()) : top;
		task.topActivity = top;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The home screen (launcher), in front while the app is in the background. */
	static final ComponentName HOME = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

	/** The device's media store: its gallery holds the one picture. */
	static class Gallery extends ContentProvider {

		private final File picture;

		Gallery(File picture) {
			this.picture = picture;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media.DATA };
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = columns[i].equals(MediaStore.Images.Media.MIME_TYPE) ? getType(uri) : picture.getPath();
			}
			cursor.addRow(row);
			return cursor;
		}

		/** Android has it scan (scan_file) the file a camera is to write; the file's own uri stays its address. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** What the microphone hears while a view is held: a 440 Hz tone, in real time. */
	static class Tone implements ShadowAudioRecord.AudioRecordSource {

		private final int rate;
		private long sample;

		Tone(int rate) {
			this.rate = rate;
		}

		@Override
		public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, sample++) {
				audio[offset + i] = (short) (4000 * Math.sin(2 * Math.PI * 440 * sample / rate));
			}
			try {
				Thread.sleep(size * 1000L / rate);
			} catch (InterruptedException e) {
				return 0;
			}
			return size;
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@LazyApplication(LazyApplication.LazyLoad.ON)
	@Config(shadows = DeviceCamera.class)
	public static class Device {

		/** A screen on the stack; request and caller when it was started for a result. */
		private static class Screen {
			ActivityController<? extends Activity> controller;
			boolean resumed;
			ShadowActivity.IntentForResult request;
			Screen caller;
		}

		private final List<Screen> screens = new ArrayList<Screen>();
		private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
		private Application app;
		private File picture;
		private List<View> shown;
		private int toasts;
		private int startId;
		/** Whether the home screen is in front (the app's screens stopped) until the app opens a screen again. */
		private boolean background;
		private Shade shade;
		private final Phone2 phone2 = new Phone2();

		@Test
		public void run() throws Exception {
			StandInServer server = StandInServer.start();
			ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			app = RuntimeEnvironment.getApplication();
			storage();
			shade = new Shade(app);
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
					.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			System.out.println("Application: " + app.getClass().getName());
			runningTask(app);
			app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			run(3500);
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
			for (ServiceController<? extends Service> service : services.values()) {
				service.destroy();
			}
			server.stop();
		}

		/**
		 * The device's storage is /sdcard (build/device.sh mounts a fresh one), made so before the application
		 * is created (it is created lazily, on the first getApplication); its camera folder holds the picture.
		 */
		private void storage() throws IOException {
			picture = new File("/sdcard/DCIM/Camera/IMG_0001.png");
			picture.getParentFile().mkdirs();
			Files.copy(Paths.get("stubs/host/picture.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
			ProviderInfo info = new ProviderInfo();
			info.authority = MediaStore.AUTHORITY;
			Gallery gallery = new Gallery(picture);
			gallery.attachInfo(app, info);
			ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
		}

		private void command(String line) throws IOException {
			String[] parts = line.split(" ", 3);
			List<View> windows = windows();
			long settle = 3000;
			shown = null;
			if (parts[0].equals("wait") && parts.length > 1) {
				run((long) (Double.parseDouble(parts[1]) * 1000));
				return;
			} else if (parts[0].equals("sound") && parts.length > 1) {
				System.setProperty("audiorecctrl.codes", parts[1]);
				run(3000);
				System.clearProperty("audiorecctrl.codes");
				return;
			} else if (parts[0].equals("shake")) {
				SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
				Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(accelerometer,
						SensorManager.SENSOR_STATUS_ACCURACY_HIGH, System.nanoTime(), new float[] { 20f, 0f, SensorManager.GRAVITY_EARTH }));
			} else if (parts[0].equals("qr") && parts.length > 1) {
				DeviceCamera.sees(line.substring("qr ".length()));
			} else if (parts[0].equals("wifi") && parts.length > 1) {
				joinWifi(parts[1], parts.length > 2 ? parts[2] : null);
				run(3000);
				return;
			} else if (parts[0].equals("phone2") && parts.length > 2) {
				phone2.command(parts[1], parts[2]);
			} else if (parts[0].equals("click") && parts.length > 1 && find(windows, parts[1], line.substring("click ".length()), 1) == null
					&& shade.click(line.substring("click ".length()))) {
				// a notification's text: its intent was sent
			} else if (parts[0].equals("launch")) {
				launch();
			} else if (windows.isEmpty()) {
				System.out.println("No screen open");
				return;
			} else if (parts[0].equals("back")) {
				View top = windows.get(windows.size() - 1);
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				settle = 1000;
			} else if (parts[0].equals("hold") && parts.length > 2) {
				String name = line.substring("hold ".length(), line.lastIndexOf(' '));
				View view = find(windows, name, name, 1);
				if (view == null) {
					System.out.println("No view " + name);
					return;
				}
				hold(view, (long) (Double.parseDouble(line.substring(line.lastIndexOf(' ') + 1)) * 1000));
			} else if (parts[0].equals("swipe") || parts[0].equals("scroll")) {
				boolean swipe = parts[0].equals("swipe");
				String way = parts[parts.length - 1];
				int sign = way.equals("left") || way.equals("down") ? 1 : -1;
				View view = parts.length > 2 ? find(windows, parts[1], null, 1) : scrollable(windows.get(windows.size() - 1), swipe, sign, null);
				if (view == null || !(way.equals(swipe ? "left" : "down") || way.equals(swipe ? "right" : "up"))) {
					System.out.println("Nothing to " + line);
					return;
				}
				drag(view, swipe ? -0.9f * sign : 0, swipe ? 0 : -0.9f * sign, swipe);
			} else if (parts.length > 1 && (parts[0].equals("type") || parts[0].equals("click") || parts[0].equals("longclick"))) {
				boolean type = parts[0].equals("type");
				String target = type ? parts[1] : line.substring(parts[0].length() + 1);
				String value = parts.length > 2 ? parts[2] : "";
				int nth = 1;
				if (!type && target.matches(".* #\\d+")) {
					nth = Integer.parseInt(target.substring(target.lastIndexOf(" #") + 2));
					target = target.substring(0, target.lastIndexOf(" #"));
				} else if (type && value.matches("#\\d+( .*)?")) {
					nth = Integer.parseInt(value.split(" ", 2)[0].substring(1));
					value = value.contains(" ") ? value.split(" ", 2)[1] : "";
				}
				View view = find(windows, type ? parts[1] : target.split(" ")[0], type ? null : target, nth);
				if (view == null || !type && !click(view, parts[0].equals("longclick"))) {
					System.out.println("No " + (nth > 1 ? "#" + nth + " " : "") + "view " + target + " can be " + (type ? "typed into" : "pressed"));
					return;
				}
				String[] fields = value.split("[-:]");
				if (!type) {
					// pressed above
				} else if (view instanceof DatePicker) {
					((DatePicker) view).updateDate(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]) - 1, Integer.parseInt(fields[2]));
				} else if (view instanceof TimePicker) {
					((TimePicker) view).setHour(Integer.parseInt(fields[0]));
					((TimePicker) view).setMinute(Integer.parseInt(fields[1]));
				} else if (view instanceof RatingBar) {
					((RatingBar) view).setRating(Float.parseFloat(value));
				} else if (view instanceof AbsSeekBar) {
					((AbsSeekBar) view).setProgress(Integer.parseInt(value));
				} else {
					((TextView) view).setText(value);
				}
			} else {
				System.out.println("Unknown command: " + line);
				return;
			}
			run(settle);
		}

		/**
		 * Joins the Wi-Fi network ssid as Android does: the Wi-Fi connection (and its local address
		 * ip) is up, and Android broadcasts the Wi-Fi and connectivity changes to the receivers registered
		 * for them (the manifest's receiver has no intent filter, so only the chat service's hears them).
		 */
		private void joinWifi(String ssid, String ip) {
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
			Router.joined(ssid);
			app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
			app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		}

		/**
		 * The nth view a finger can reach with resource id name (this app's, or "android:id/NAME"), or else (for a
		 * click) showing text, in the order they appear on the screen; topmost window first.
		 */
		private View find(List<View> windows, String name, String text, int nth) {
			int id = app.getResources().getIdentifier(name, name.contains(":") ? null : "id", name.contains(":") ? null : app.getPackageName());
			for (int i = windows.size() - 1; i >= 0; i--) {
				List<View> found = new ArrayList<View>();
				reachable(windows.get(i), id, null, found);
				if (found.isEmpty() && text != null) {
					reachable(windows.get(i), 0, text, found);
				}
				found.sort(java.util.Comparator.comparingInt((View view) -> onScreen(view).top).thenComparingInt(view -> onScreen(view).left));
				if (!found.isEmpty()) {
					return nth <= found.size() ? found.get(nth - 1) : null;
				}
			}
			return null;
		}

		/** Where view shows on the screen: its part within its window and its parents; null where none of it shows. */
		private Rect onScreen(View view) {
			Rect rect = new Rect();
			return view.isShown() && view.getGlobalVisibleRect(rect) ? rect : null;
		}

		/** Collects the views a finger can reach in view: those with resource id id, or else (id 0) showing text. */
		private void reachable(View view, int id, String text, List<View> found) {
			if (onScreen(view) == null) {
				return;
			}
			if (id != 0 ? view.getId() == id : text != null && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				found.add(view);
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					reachable(group.getChildAt(i), id, text, found);
				}
			}
		}

		/** The largest view a finger can reach in view that scrolls sideways (swipe) or up and down the given way. */
		private View scrollable(View view, boolean swipe, int way, View largest) {
			if (onScreen(view) != null && (swipe ? view.canScrollHorizontally(way) : view.canScrollVertically(way))
					&& (largest == null || view.getWidth() * view.getHeight() > largest.getWidth() * largest.getHeight())) {
				largest = view;
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				largest = scrollable(((ViewGroup) view).getChildAt(i), swipe, way, largest);
			}
			return largest;
		}

		/**
		 * A finger's drag across view through its window, by (dx, dy) times half its size from its middle: a
		 * fling, or held still before it lifts (a scroll by that much).
		 */
		private void drag(View view, float dx, float dy, boolean fling) {
			Rect rect = onScreen(view);
			float x = rect.exactCenterX() - rect.width() * dx / 2, y = rect.exactCenterY() - rect.height() * dy / 2;
			long down = SystemClock.uptimeMillis();
			touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
			for (int i = 1; i <= 10; i++) {
				touch(view, down, down + 10 * i, MotionEvent.ACTION_MOVE, x + rect.width() * dx * i / 10, y + rect.height() * dy * i / 10);
			}
			if (!fling) {
				touch(view, down, down + 500, MotionEvent.ACTION_MOVE, x + rect.width() * dx, y + rect.height() * dy);
			}
			touch(view, down, down + (fling ? 110 : 500), MotionEvent.ACTION_UP, x + rect.width() * dx, y + rect.height() * dy);
		}

		/** A finger's touch event at (x, y) of view's window, dispatched through the window. */
		private void touch(View view, long down, long time, int action, float x, float y) {
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
		}

		/** Lets the main looper, the app's own threads and the device run for the given time. */
		private void run(long millis) throws IOException {
			for (long t = 0; t < millis; t += 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				String toastText = ShadowToast.getTextOfLatestToast();
				if (toastText != null && ShadowToast.shownToastCount() != toasts) {
					toasts = ShadowToast.shownToastCount();
					System.out.println("   Toast: " + toastText);
				}
				services();
				if (startActivities()) {
					millis = Math.max(millis, t + 3500);
				}
				finishActivities();
				DeviceCamera.run(windows());
				boolean moving = false;
				for (View root : windows()) {
					moving |= frame(root);
				}
				if (!moving) {
					print();
				}
				shade.print();
			}
			print();
		}

		/**
		 * Moves the shown views on as each frame a device draws does (a pager settles on its page, a scroll glides);
		 * true while one moves.
		 */
		private boolean frame(View view) {
			if (view.getVisibility() != View.VISIBLE) {
				return false;
			}
			int x = view.getScrollX(), y = view.getScrollY();
			view.computeScroll();
			boolean moved = x != view.getScrollX() || y != view.getScrollY();
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				moved |= frame(((ViewGroup) view).getChildAt(i));
			}
			return moved;
		}

		/** Creates and starts the services the app started, destroys the ones stopped, and lists the running ones. */
		private void services() {
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				String name = intent.getComponent() == null ? String.valueOf(intent.getAction()) : intent.getComponent().getClassName();
				if (!services.containsKey(name)) {
					try {
						services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
					} catch (ClassNotFoundException e) {
						System.out.println("Service not built: " + name);
						continue;
					}
				}
				services.get(name).withIntent(intent).startCommand(0, ++startId);
			}
			for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
				ServiceController<? extends Service> service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
				if (service != null) {
					service.destroy();
				}
			}
			for (String name : new ArrayList<String>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					services.remove(name).destroy();
				}
			}
			List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
			for (ServiceController<? extends Service> service : services.values()) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app, service.get().getClass());
				running.add(info);
			}
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		}

		/** Opens the activities the app started, in the order it started them; true when one opened. */
		private boolean startActivities() throws IOException {
			List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
			for (ShadowActivity.IntentForResult request; (request = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
				started.add(0, request);
			}
			shadowOf(app).clearNextStartedActivities();
			boolean opened = false;
			for (ShadowActivity.IntentForResult request : started) {
				opened |= open(request);
			}
			return opened;
		}

		private boolean open(ShadowActivity.IntentForResult request) throws IOException {
			Screen caller = screens.isEmpty() ? null : screens.get(screens.size() - 1);
			ComponentName component = request.intent.getComponent();
			ResolveInfo resolved = component == null ? app.getPackageManager().resolveActivity(request.intent, 0) : null;
			if (resolved != null) {
				component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
				request.intent.setComponent(component);
			}
			if (component == null || !component.getPackageName().equals(app.getPackageName())) {
				outside(request, caller);
				return false;
			}
			Class<? extends Activity> type;
			try {
				type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("Screen not built: " + component.getClassName());
				return false;
			}
			boolean singleTask;
			try {
				singleTask = app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
			} catch (PackageManager.NameNotFoundException e) {
				singleTask = false;
			}
			Screen open = null;
			for (Screen screen : screens) {
				if ((singleTask || (request.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) && screen.controller.get().getClass() == type) {
					open = screen;
				}
			}
			if (open != null) {
				for (Screen above : screens.subList(screens.indexOf(open) + 1, screens.size())) {
					above.controller.get().finish();
				}
				if (singleTask) {
					toFront(open, request.intent);
					return true;
				}
				open.controller.get().finish(); // a standard screen cleared to the top opens anew
			}
			Screen screen = new Screen();
			screen.request = request;
			screen.caller = request.requestCode >= 0 ? caller : null;
			if (caller != null && caller.resumed) {
				caller.controller.pause();
			}
			screen.controller = Robolectric.buildActivity(type, request.intent).setup();
			screen.resumed = true;
			screens.add(screen);
			background = false;
			if (caller != null && caller.resumed) {
				caller.controller.stop();
				caller.resumed = false;
			}
			runningTask(app, component);
			return true;
		}

		/** Brings screen forward with intent (onNewIntent) as the screens above it finish. */
		private void toFront(Screen screen, Intent intent) {
			boolean resumed = screen.resumed;
			if (resumed) {
				screen.controller.pause();
			}
			screen.controller.newIntent(intent);
			if (resumed) {
				screen.controller.resume();
			}
			finishActivities();
			front(screen);
		}

		/** The top screen comes to the front: it restarts and resumes if it was stopped. */
		private void front(Screen screen) {
			if (!screen.resumed) {
				screen.controller.restart().resume();
				screen.resumed = true;
			}
			background = false;
			runningTask(app, screen.controller.get().getComponentName());
		}

		/** Taps the app's icon: the app's task comes to the front, or else the launcher activity starts. */
		private void launch() {
			if (screens.isEmpty()) {
				app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			} else {
				front(screens.get(screens.size() - 1));
			}
		}

		/**
		 * An intent for another app: printed. The home screen sends the app to the background (its top screen
		 * pauses and stops). The camera and the gallery answer with the picture; any other app that was asked
		 * for a result comes back without one.
		 */
		private void outside(ShadowActivity.IntentForResult request, Screen caller) throws IOException {
			Intent intent = request.intent;
			System.out.println("== Outside app: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
					+ (intent.getType() != null ? " " + intent.getType() : "") + " ==");
			if (intent.hasCategory(Intent.CATEGORY_HOME) && caller != null && caller.resumed) {
				caller.controller.pause().stop();
				caller.resumed = false;
				background = true;
				runningTask(app, HOME);
			}
			if (request.requestCode < 0 || caller == null) {
				return;
			}
			int resultCode = Activity.RESULT_CANCELED;
			Intent data = null;
			Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && output != null) {
				Files.copy(picture.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
				resultCode = Activity.RESULT_OK;
			} else if (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
				data = new Intent().setData(Uri.fromFile(picture));
				resultCode = Activity.RESULT_OK;
			}
			if (caller.resumed) {
				caller.controller.pause().stop().restart();
			}
			shadowOf(caller.controller.get()).receiveResult(intent, resultCode, data);
			if (caller.resumed) {
				caller.controller.resume();
			}
		}

		/** Destroys the finished screens; the screen below the top one comes back and gets its result. */
		private void finishActivities() {
			for (Screen screen : new ArrayList<Screen>(screens)) {
				Activity activity = screen.controller.get();
				if (!activity.isFinishing()) {
					continue;
				}
				screens.remove(screen);
				Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
				boolean back = screen.resumed && below != null && !below.resumed;
				if (screen.resumed) {
					screen.controller.pause();
				}
				if (back) {
					below.controller.restart();
				}
				if (screen.caller != null && screens.contains(screen.caller)) {
					shadowOf(screen.caller.controller.get()).receiveResult(screen.request.intent,
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				if (back) {
					below.controller.resume();
					below.resumed = true;
				}
				if (screen.resumed) {
					screen.controller.stop();
				}
				screen.controller.destroy();
				runningTask(app, below != null && !background ? below.controller.get().getComponentName() : HOME);
			}
		}

		/** Presses view for millis (touch down and up through its window), the microphone hearing a tone meanwhile. */
		private void hold(View view, long millis) throws IOException {
			Rect rect = onScreen(view);
			long down = SystemClock.uptimeMillis();
			ShadowAudioRecord.setSourceProvider(record -> new Tone(record.getSampleRate()));
			touch(view, down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY());
			run(millis);
			touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY());
			ShadowAudioRecord.clearSource();
		}

		/**
		 * Clicks view, or its clickable ancestor, or the list row it is in, where enabled; a long click presses it
		 * through its window for as long as a long press takes. False where nothing enabled is pressed.
		 */
		private boolean click(View view, boolean longClick) {
			if (longClick) {
				Rect rect = onScreen(view);
				long down = SystemClock.uptimeMillis();
				touch(view, down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
				touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY());
				return true;
			}
			View target = view;
			while (!target.isClickable() && target.getParent() instanceof View) {
				View parent = (View) target.getParent();
				if (parent instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) parent;
					int position = list.getPositionForView(target);
					if (list.isEnabled()) {
						list.performItemClick(target, position, list.getItemIdAtPosition(position));
					}
					return list.isEnabled();
				}
				target = parent;
			}
			if (target.isEnabled()) {
				target.performClick();
			}
			return target.isEnabled();
		}

		private Activity current() {
			return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
		}

		/** The shown windows, bottom first: the top screen's, then the dialogs and popup windows above it; none in the background. */
		private List<View> windows() {
			List<View> windows = new ArrayList<View>();
			if (background) {
				return windows;
			}
			Activity top = current();
			for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
				Activity owner = owner(root);
				if (root.getVisibility() == View.VISIBLE && (owner == null || owner == top)) {
					windows.add(root);
				}
			}
			return windows;
		}

		/** The screen a window belongs to; null for one shown above every screen. */
		private Activity owner(View root) {
			for (Screen screen : screens) {
				if (screen.controller.get().getWindow().peekDecorView() == root) {
					return screen.controller.get();
				}
			}
			Context context = root.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			return context instanceof Activity ? (Activity) context : null;
		}

		/** Prints the shown windows when they changed since the last print. */
		private void print() {
			List<View> windows = windows();
			if (windows.equals(shown)) {
				return;
			}
			shown = windows;
			if (windows.isEmpty()) {
				System.out.println(background ? "== App in background ==" : "== No screen open ==");
			}
			for (View root : windows) {
				System.out.println("== " + title(root) + " ==");
				List<String> texts = new ArrayList<String>();
				texts(root, texts);
				for (String text : texts) {
					System.out.println("   " + text);
				}
			}
		}

		private String title(View root) {
			Activity top = current();
			if (top != null && top.getWindow().peekDecorView() == root) {
				return "Screen: " + top.getClass().getName();
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
					return "Dialog: " + dialog.getClass().getName();
				}
			}
			return "Popup window";
		}

		private void texts(View view, List<String> texts) {
			if (onScreen(view) == null) {
				return;
			}
			String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
					? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				String text = shown(textView.getText());
				if (text.isEmpty() && textView.getHint() != null) {
					text = "[" + textView.getHint() + "]";
				}
				if (!text.isEmpty()) {
					texts.add(id + (view instanceof EditText ? "<" + text + ">" : text));
				}
			} else if (view instanceof AbsSeekBar) {
				texts.add(id + "<" + (view instanceof RatingBar ? ((RatingBar) view).getRating() : ((AbsSeekBar) view).getProgress()) + ">");
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					texts(group.getChildAt(i), texts);
				}
			}
		}

		/** The text as shown: a picture in it as <picture WxH> where it holds a bitmap, else <drawable NAME>. */
		private String shown(CharSequence text) {
			if (!(text instanceof Spanned)) {
				return text.toString();
			}
			Spanned spanned = (Spanned) text;
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < text.length(); ) {
				ImageSpan[] pictures = spanned.getSpans(i, i + 1, ImageSpan.class);
				if (pictures.length == 0) {
					out.append(text.charAt(i++));
					continue;
				}
				Drawable drawable = pictures[0].getDrawable();
				int resource = shadowOf(drawable).getCreatedFromResId();
				if (resource > 0 || !(drawable instanceof BitmapDrawable)) {
					out.append("<drawable " + (resource > 0 ? app.getResources().getResourceEntryName(resource) : "") + ">");
				} else {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					out.append("<picture " + bitmap.getWidth() + "x" + bitmap.getHeight() + ">");
				}
				i = spanned.getSpanEnd(pictures[0]);
			}
			return out.toString();
		}
	}
}
