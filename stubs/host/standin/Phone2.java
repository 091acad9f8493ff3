/*
 * Stands in for a second phone running the app, beside the device (AppHost): the device command
 * "phone2 login NUMBER PASSWORD" logs it in as that user at the stand-in backend (UserCall.login, as
 * the app does) and at its chat server (the CIM socket, with the login SocketProtocol writes), so the
 * same user on the device is forced offline; "phone2 send NUMBER TEXT" sends a text chat message from
 * its user to NUMBER's through the chat server (SocketProtocol's chat message, as ChatActivity sends
 * one). Like the app's Sender it acknowledges each message pushed to it and sends the heartbeat every
 * 30 s; it prints what the chat server answers (heartbeats aside).
 */
package standin;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.UserCall;
import com.misavan.jiebuy.data.net.socket.SocketProtocol;
import com.misavan.jiebuy.data.vo.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Phone2 {

	/** A message the chat server pushes, by its resp (acknowledged with a recvResp). */
	private static final Pattern PUSH = Pattern.compile("type=\"message\" resp=\"(\\d+)\"");

	private UserInfo user;
	private Socket socket;
	private Timer heartbeat;
	/** The resp of the last frame sent; the login's is 1. */
	private int resp = 1;

	/** The device command "phone2 VERB ARGS": login NUMBER PASSWORD, or send NUMBER TEXT. */
	void command(String verb, String args) throws IOException {
		String[] parts = args.split(" ", 2);
		if (parts.length == 2 && verb.equals("login")) {
			login(parts[0], parts[1]);
		} else if (parts.length == 2 && verb.equals("send")) {
			send(parts[0], parts[1]);
		} else {
			System.out.println("Unknown command: phone2 " + verb + " " + args);
		}
	}

	private void login(String phone, String password) throws IOException {
		logout();
		final UserInfo[] loggedIn = new UserInfo[1];
		final CountDownLatch answered = new CountDownLatch(1);
		new UserCall().login(phone, password, new XListeners.LoginListener() {
			@Override
			public void callback(int code, String msg, UserInfo userInfo) {
				System.out.println("Phone2: login " + phone + ": " + code + " " + msg);
				loggedIn[0] = code == 0 ? userInfo : null;
				answered.countDown();
			}
		});
		try {
			answered.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return;
		}
		if (loggedIn[0] == null || loggedIn[0].getSessionId() == null) {
			return;
		}
		user = loggedIn[0];
		socket = new Socket();
		socket.connect(new InetSocketAddress("im.messaging.example", CimServer.CIM_PORT), 5000);
		final Socket connected = socket;
		Thread reader = new Thread(() -> read(connected), "Phone2");
		reader.setDaemon(true);
		reader.start();
		write(SocketProtocol.getEpServerLogInXML(user.getSessionId(), (short) 10));
		heartbeat = new Timer("Phone2-heartbeat", true);
		heartbeat.schedule(new TimerTask() {
			@Override
			public void run() {
				write("<c/>");
			}
		}, 30000, 30000);
	}

	private void send(String phone, String text) {
		StandInServer.User to;
		synchronized (StandInServer.running) {
			to = SocialApi.byPhone(StandInServer.running, phone);
		}
		if (socket == null || to == null) {
			System.out.println(socket == null ? "Phone2: not logged in" : "Phone2: no user " + phone);
			return;
		}
		write(SocketProtocol.getChatMessageXml(++resp, to.id, user.getName(), text));
	}

	private void logout() throws IOException {
		if (socket != null) {
			heartbeat.cancel();
			socket.close();
			socket = null;
		}
	}

	private synchronized void write(String xml) {
		try {
			socket.getOutputStream().write((xml + "\0").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.out.println("Phone2: not sent, " + e);
		}
	}

	/** Reads the NUL-ended frames until the socket closes; each message pushed is acknowledged. */
	private void read(Socket from) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		try {
			InputStream in = from.getInputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				if (b != 0) {
					frame.write(b);
					continue;
				}
				String xml = frame.toString("UTF-8");
				frame.reset();
				if (!xml.equals("<c/>")) {
					System.out.println("Phone2: <- " + xml);
				}
				Matcher push = PUSH.matcher(xml);
				if (push.find()) {
					write("<cim client=\"cs\" type=\"recvResp\" resp=\"" + push.group(1) + "\"></cim>");
				}
			}
		} catch (IOException e) {
			// closed: same as the end of the stream
		}
		System.out.println("Phone2: disconnected");
	}
}
