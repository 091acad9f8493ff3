package com.misavan.jiebuy.data.net.socket;

import static org.junit.Assert.assertEquals;

import com.misavan.jiebuy.data.net.socket.message.CimAbstractMessage;
import com.misavan.jiebuy.data.net.socket.message.CimChatMessage;
import com.misavan.jiebuy.data.net.socket.message.CimLoginMessage;
import com.misavan.jiebuy.data.net.socket.message.CimMessageFactory;
import com.misavan.jiebuy.data.net.socket.message.CimMessageListener;
import com.misavan.jiebuy.uitl.MD5;

import java.io.EOFException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CimServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SocketBuildTest {

	/**
	 * A blocking queue, so each poll waits up to 10 s for the next event in arrival order.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private StandInServer server;

	@Before
	public void startServers() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServers() {
		// The singletons are stopped and cleared so no socket or listener carries over into the
		// next test.
		CimSocket.getInstance().cimSocketStop();
		SocketNoticeListers.clearInstance();
		server.stop();
	}

	@Test
	public void chatMessageReachesTheOtherUserAndTheSenderGetsItsAck() throws Exception {
		// 李四 (seed user 2) listens on a bare socket; 张三 (user 1) sends through the app's CimSocket.
		Socket li = new Socket("127.0.0.1", CimServer.CIM_PORT);
		// The trailing NUL ends the message, which is how next reads replies on the way back.
		li.getOutputStream().write((SocketProtocol.getEpServerLogInXML(login("13800000002", "abc888"), (short) 10)
				+ "\0").getBytes("UTF-8"));
		assertEquals(0, next(li, "login").getErrCode());

		// Set before startScoket so the login's own send state lands in events.
		SocketNoticeListers.getInstance().sendStateLister = new SocketNoticeListers.ChatSendStateLister() {
			@Override
			public void sendState(int resp, int status) {
				events.add(resp + ":" + status);
			}
		};
		CimSocket socket = CimSocket.getInstance();
		socket.initMessageListener(new CimMessageListener() {
			@Override
			public void dealMessage(CimAbstractMessage message) {
				if (message instanceof CimLoginMessage) {
					events.add("login:" + message.getErrCode());
				}
			}
		});
		socket.startScoket(login("13800000001", "123456"), (short) 10);
		// Order matters: send state 1:0 arrives before the login reply.
		assertEquals("1:0", events.poll(10, TimeUnit.SECONDS));
		assertEquals("login:0", events.poll(10, TimeUnit.SECONDS));

		int resp = socket.allocSendIndexId();
		// Sent as kind 1, the value checked on the received message; the html keeps its img tag
		// while getText returns only 你好.
		SocketBuild.sendChatMessage(resp, 1, 2147483702L, "张三", "你好<img src=\"a.jpg\">");
		// 0: the recipient is online and the message was pushed to it.
		assertEquals(resp + ":0", events.poll(10, TimeUnit.SECONDS));

		CimChatMessage chat = (CimChatMessage) next(li, "message");
		assertEquals(2147483701L, chat.getFromUserId());
		assertEquals("张三", chat.getName());
		assertEquals(1, (int) chat.getKind());
		assertEquals("你好<img src=\"a.jpg\">", chat.getHtml());
		assertEquals("你好", chat.getText());
		li.close();
	}

	/** user/login.json as UserCall.login posts it; returns the sessionId. */
	private static String login(String phone, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://auth.service.example:86/api/user/login.json")
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("phone=" + phone + "&password=" + MD5.toMD5(password).toUpperCase()).getBytes("UTF-8"));
		// The result of m.find is not checked, so a reply without a sessionId makes group(1) throw
		// IllegalStateException.
		Matcher m = Pattern.compile("\"sessionId\":\"(\\w+)\"").matcher(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		m.find();
		return m.group(1);
	}

	/** The next NUL-ended message of the given type, decoded the way the app decodes it. */
	private static CimAbstractMessage next(Socket s, String type) throws Exception {
		// A 10 s read timeout, so a missing message fails with SocketTimeoutException instead of
		// blocking forever.
		s.setSoTimeout(10000);
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int b = s.getInputStream().read(); b != 0; b = s.getInputStream().read()) {
				if (b < 0) {
					throw new EOFException();
				}
				sb.append((char) b);
			}
			// Messages of other types, such as a login reply while waiting for a message, are read
			// and dropped.
			if (sb.indexOf("type=\"" + type + "\"") > 0) {
				return CimMessageFactory.createMessage(sb.toString());
			}
		}
	}
}
