package com.misavan.jiebuy.ui.servers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.data.net.socket.CimSocket;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.adapter.chat.ChatMsgAdapter;
import com.misavan.xjwifi.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AppHost;

/**
 * Test support for the chat tests: the app signed in with its chat service running, and another
 * user's phone, a bare CIM client on the stand-in chat server that acknowledges what it receives.
 */
public class OtherPhone {

	private static final List<ServiceController<CimSocketServer>> services = new ArrayList<ServiceController<CimSocketServer>>();
	private static int resp = 1000;

	public final long userId;
	public final String sessionId;
	private final Socket socket;
	private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();

	/** Logs the account in over HTTP (login.json) and on the chat server. */
	public OtherPhone(String phone, String password) throws Exception {
		String reply = post("http://auth.service.example:86/api/user/login.json", "phone=" + phone + "&password="
				+ md5Upper(password) + "&detail=0");
		sessionId = find("\"sessionId\":\"([^\"]+)\"", reply);
		userId = Long.parseLong(find("\"userId\":(\\d+)", reply));
		socket = new Socket("im.messaging.example", 18888);
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
		send("<cim client=\"gs\" type=\"login\" resp=\"1\"><user sessionId='" + sessionId + "' status='10'/></cim>");
		next("type=\"login\"");
	}

	/** A chat message of kind (1 text, 76 voice, 30 picture reference) to the user, body as the app encodes it. */
	public void sendMessage(long to, int kind, String name, String body) throws Exception {
		String remark = "<userInfo sendUserType=\"3\" MsgId=\"" + System.nanoTime() + "\"  userName=\"" + name + "\"/>";
		send("<cim client=\"gs\" type=\"sendMessage\" resp=\"" + (++resp) + "\"><userList><user id='" + to
				+ "'/></userList><message type=\"" + kind + "\" groupId=\"0\" userStauts=\"10\"  remark=\"" + b64(remark)
				+ "\">" + b64(body) + "</message></cim>");
		next("type=\"recvResp\" resp=\"" + resp + "\"");
	}

	/** The next frame from the server that contains text (waits up to 20 s). */
	public String next(String text) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (String frame; (frame = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (frame.contains(text)) {
				return frame;
			}
		}
		throw new AssertionError("no frame with " + text);
	}

	/** The decoded body of a chat push. */
	public static String body(String frame) {
		return new String(Base64.getMimeDecoder().decode(find("<message [^>]*>([^<]*)</message>", frame).replace(".", "/")),
				StandardCharsets.UTF_8);
	}

	/** A file of the IM file service, as this user may download it. */
	public byte[] download(String fileId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://im.example:8879/cimls/service/UserFileDownload?sessionId="
				+ sessionId + "&fileId=" + fileId).openConnection();
		return c.getResponseCode() == 200 ? readAll(c.getInputStream()) : null;
	}

	public void close() throws Exception {
		socket.close();
	}

	private void send(String xml) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write((xml + "\0").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private void read() {
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				if (b != 0) {
					frame.write(b);
					continue;
				}
				String xml = new String(frame.toByteArray(), StandardCharsets.UTF_8);
				frame.reset();
				Matcher push = Pattern.compile("type=\"message\" resp=\"(\\d+)\"").matcher(xml);
				if (push.find()) {
					send("<cim client=\"cs\" type=\"recvResp\" resp=\"" + push.group(1) + "\"></cim>");
				}
				received.add(xml);
			}
		} catch (Exception e) {
			// closed
		}
	}

	/** Signs the app in as the user (UserBill.login, as LoginActivity does) and opens the main screen. */
	public static ActivityController<MainFragmentActivity> signIn(String phone, String password) throws Exception {
		new CacheManager().removeUserInfo(RuntimeEnvironment.getApplication());
		new UserBill().login(new Handler(), RuntimeEnvironment.getApplication(), phone, password);
		for (int i = 0; i < 100 && new CacheManager().getUserInfo() == null; i++) {
			idle(50);
		}
		return startMain(new Intent());
	}

	/**
	 * Opens the main screen, runs the chat service it starts, and waits until the service is
	 * logged in on the chat server.
	 */
	public static ActivityController<MainFragmentActivity> startMain(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.runningTask(app);
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
		Intent service = shadowOf(app).getNextStartedService();
		CimSocket socket = CimSocket.getInstance(); // made here, not in a race with the service's thread
		services.add(Robolectric.buildService(CimSocketServer.class, service).create());
		for (int i = 0; i < 200 && !socket.isEPServerConnected(); i++) {
			idle(50);
		}
		idle(2500);
		return main;
	}

	/** The lines a chat screen shows. */
	public static List<ChatMsgEntity> chatLines(ChatActivity chat) {
		ListAdapter adapter = ((PullToRefreshListView) chat.findViewById(R.id.listview)).refreshableView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return ((ChatMsgAdapter) adapter).getColl();
	}

	/** Stops the chat services the tests started, as MainFragmentActivity.onDestroy does. */
	public static void stopServices() {
		for (ServiceController<CimSocketServer> service : services) {
			service.destroy();
		}
		services.clear();
	}

	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) {
			throw new AssertionError(regex + " not in " + text);
		}
		return m.group(1);
	}

	private static String md5Upper(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
