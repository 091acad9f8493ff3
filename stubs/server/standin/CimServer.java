/*
 * Stands in for the app's chat (CIM) server, docs/messaging.md 2.1 and 4: NUL-ended XML over TCP
 * on 127.0.0.1:18888, where data/net/socket/CimSocket connects (im.messaging.example, which
 * stubs/hosts resolves to 127.0.0.1), and the IM file service on 127.0.0.1:8879 that
 * CimUploadFile / CimDownloadFile / ChatMsgAdapter call (http://im.example:8879/cimls/service/...).
 * A login carries a sessionId that StandInServer's user/login.json issued. It relays chat
 * messages between logged-in users, keeps those of an offline user until it logs in, and answers
 * every request with the acks the client's Sender expects. The platform's system messages (order
 * and news notices) go out through sysMessage; the API's events (an order paid or refunded, an
 * activity signed up for) send theirs through notice. JDK only, state in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CimServer {

	/** Port of the socket in CimSocket.connect(). */
	public static final int CIM_PORT = 18888;
	/** Port of the cimls file URLs. */
	public static final int FILE_PORT = 8879;

	private static final int OFFLINE = 50;
	private static final int HIDDEN = 40;
	private static final Pattern MSG_ID = Pattern.compile("MsgId=\"([^\"]*)\"");
	private static final Pattern USER_NAME = Pattern.compile("userName=\"([^\"]*)\"");
	/** The msgType of a system message about an order (its id opens it) and of one that opens a web page (href). */
	static final int ORDER_NOTICE = 50;
	static final int PAGE_NOTICE = 60;
	/**
	 * Sends the API's system messages (notice) off the caller's thread: an API call holds the
	 * StandInServer lock, which a login here waits for while holding this server's.
	 */
	private static final ExecutorService NOTICES = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "CimServer-notices");
		t.setDaemon(true);
		return t;
	});

	private static CimServer running;

	/** A client connection; userId stays 0 until its login is accepted. */
	private class Conn {
		final Socket socket;
		long userId;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String xml) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((xml + "\0").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}

	/** A chat message pushed (or waiting to be pushed) to its recipient, until it acknowledges. */
	private static class Push {
		long from;
		int senderResp;
		String xml;
	}

	/** An uploaded file; the uploader and the toUserId may download it. */
	private static class StoredFile {
		byte[] data;
		long from;
		long to;
	}

	private final StandInServer api;
	private final Map<Long, Conn> online = new HashMap<Long, Conn>();
	private final Map<Long, Integer> status = new HashMap<Long, Integer>();
	/** recipient -> its unacknowledged pushes by push resp; sent again when it logs in. */
	private final Map<Long, Map<Integer, Push>> undelivered = new HashMap<Long, Map<Integer, Push>>();
	/** "sender/MsgId" of every relayed message: a resend reuses its MsgId and is not pushed twice. */
	private final Set<String> relayed = new HashSet<String>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private int nextResp = 1;
	private long nextMessageId = System.currentTimeMillis();
	private long nextFileId = System.currentTimeMillis();
	private ServerSocket serverSocket;
	private Thread acceptThread;
	private HttpServer fileServer;

	public CimServer(StandInServer api) {
		this.api = api;
	}

	/** Binds both ports. A CimServer already running in this JVM is stopped first. */
	public void start() throws IOException {
		synchronized (CimServer.class) {
			if (running != null && running != this) {
				running.stop();
			}
			InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(loopback, CIM_PORT));
			acceptThread = new Thread(this::accept, "CimServer");
			acceptThread.setDaemon(true);
			acceptThread.start();
			fileServer = HttpServer.create(new InetSocketAddress(loopback, FILE_PORT), 0);
			fileServer.createContext("/cimls/service/UserFileUpload", this::upload);
			fileServer.createContext("/cimls/service/UserFileDownload", this::download);
			fileServer.start();
			running = this;
		}
		System.out.println("CimServer: chat on 127.0.0.1:" + CIM_PORT + ", files on 127.0.0.1:" + FILE_PORT);
	}

	public void stop() {
		synchronized (CimServer.class) {
			try {
				serverSocket.close();
				// the port is free only once the thread blocked in accept() has left it
				acceptThread.join(2000);
			} catch (IOException | InterruptedException ignore) {
			}
			fileServer.stop(0);
			synchronized (this) {
				for (Conn c : new ArrayList<Conn>(online.values())) {
					c.close();
				}
			}
			if (running == this) {
				running = null;
			}
		}
	}

	// ---- socket ----------------------------------------------------------------------------------

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				final Conn c = new Conn(serverSocket.accept());
				Thread reader = new Thread(() -> read(c), "CimServer-conn");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Splits the stream on NUL; EOF, a reset or silence (30 s before login, 90 s after) logs out. */
	private void read(Conn c) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		try {
			c.socket.setSoTimeout(30 * 1000);
			InputStream in = c.socket.getInputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				if (b != 0) {
					frame.write(b);
				} else if (frame.size() > 0) {
					String xml = new String(frame.toByteArray(), StandardCharsets.UTF_8);
					frame.reset();
					System.out.println("CimServer: <- " + xml);
					handle(c, xml);
				}
			}
		} catch (IOException e) {
			// reset or timeout: same as EOF
		}
		c.close();
		synchronized (this) {
			if (c.userId != 0 && online.get(c.userId) == c) {
				online.remove(c.userId);
				status.put(c.userId, OFFLINE);
			}
		}
	}

	private synchronized void handle(Conn c, String xml) throws IOException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			return;
		}
		if ("c".equals(root.getTagName())) {
			// heartbeat: echoed, so the client (100 s read timeout) hears from us every 30 s
			c.send("<c/>");
			return;
		}
		String type = root.getAttribute("type");
		int resp = toInt(root.getAttribute("resp"));
		if ("login".equals(type)) {
			login(c, resp, child(root, "user"));
		} else if (c.userId == 0) {
			return;
		} else if ("sendMessage".equals(type)) {
			sendMessage(c, resp, root);
		} else if ("queryStatus".equals(type)) {
			ack(c, resp, 0);
			StringBuilder sb = new StringBuilder("<cim client=\"ss\" type=\"queryStatus\"><userList>");
			for (Node n = child(root, "userList").getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					long id = toLong(((Element) n).getAttribute("id"));
					Integer s = online.containsKey(id) ? status.get(id) : null;
					int shown = s == null || (s == HIDDEN && id != c.userId) ? OFFLINE : s;
					sb.append("<user id=\"").append(id).append("\" status=\"").append(shown).append("\"/>");
				}
			}
			c.send(sb.append("</userList></cim>").toString());
		} else if ("recvResp".equals(type)) {
			delivered(c, resp);
		} else if (!"checkResult".equals(type)) {
			if ("setStatus".equals(type)) {
				status.put(c.userId, toInt(child(root, "user").getAttribute("status")));
			}
			if (resp != 0) {
				ack(c, resp, 0);
			}
		}
	}

	/** A session StandInServer does not know gets errorCode 9 (the client then logs in again). */
	private void login(Conn c, int resp, Element user) throws IOException {
		Long userId;
		synchronized (api) {
			userId = user == null ? null : api.sessions.get(user.getAttribute("sessionId"));
		}
		ack(c, resp, 0);
		if (userId == null) {
			c.send("<cim client=\"ss\" type=\"login\" errorCode=\"9\"/>");
			c.close();
			return;
		}
		Conn old = online.get(userId);
		if (old != null && old != c) {
			old.send("<cim client=\"ss\" type=\"login\" errorCode=\"9\"/>");
			old.close();
		}
		c.userId = userId;
		online.put(userId, c);
		status.put(userId, toInt(user.getAttribute("status")));
		c.socket.setSoTimeout(90 * 1000);
		c.send("<cim client=\"ss\" type=\"login\" errorCode=\"0\"/>");
		Map<Integer, Push> waiting = undelivered.get(userId);
		if (waiting != null) {
			for (Push p : waiting.values()) {
				c.send(p.xml);
			}
		}
	}

	/**
	 * Text (1), custom face (30) and voice (76) go to the one user in userList, body unchanged;
	 * other kinds and group messages are acked and dropped. Ack 0: pushed, 200: stored offline.
	 */
	private void sendMessage(Conn c, int resp, Element root) {
		Element to = child(child(root, "userList"), "user");
		Element message = child(root, "message");
		int kind = message == null ? 0 : toInt(message.getAttribute("type"));
		long toId = to == null ? 0 : toLong(to.getAttribute("id"));
		if (toId == 0 || (kind != 1 && kind != 30 && kind != 76)) {
			ack(c, resp, 0);
			return;
		}
		Conn target = online.get(toId);
		String remark;
		try {
			remark = new String(Base64.getMimeDecoder().decode(message.getAttribute("remark")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			remark = "";
		}
		if (relayed.add(c.userId + "/" + find(MSG_ID, remark, String.valueOf(nextMessageId)))) {
			String name;
			synchronized (api) {
				StandInServer.User sender = api.users.get(c.userId);
				name = find(USER_NAME, remark, sender == null ? "" : sender.name);
			}
			Push p = new Push();
			p.from = c.userId;
			p.senderResp = resp;
			int pushResp = ++nextResp;
			p.xml = "<cim client=\"ss\" type=\"message\" resp=\"" + pushResp + "\"><user id=\"" + c.userId
					+ "\" name=\"" + escape(name) + "\"/><message id=\"" + (++nextMessageId) + "\" type=\"" + kind
					+ "\" groupId=\"0\" time=\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ "\">" + message.getTextContent().trim() + "</message></cim>";
			if (!undelivered.containsKey(toId)) {
				undelivered.put(toId, new LinkedHashMap<Integer, Push>());
			}
			undelivered.get(toId).put(pushResp, p);
			ack(c, resp, target == null ? 200 : 0);
			if (target != null) {
				target.send(p.xml);
			}
		} else {
			ack(c, resp, target == null ? 200 : 0);
		}
	}

	/** The recipient's auto-ack of a push: its sender gets the receipt (sendStatus). */
	private void delivered(Conn c, int pushResp) {
		Map<Integer, Push> waiting = undelivered.get(c.userId);
		Push p = waiting == null ? null : waiting.remove(pushResp);
		Conn sender = p == null ? null : online.get(p.from);
		if (sender != null && p.senderResp != 0) {
			sender.send("<cim client=\"ss\" type=\"sendStatus\"><message respId=\"" + p.senderResp
					+ "\" isSendSuccess=\"0\"/></cim>");
		}
	}

	private static void ack(Conn c, int resp, int errorCode) {
		if (resp != 0) {
			c.send("<cim client=\"ss\" type=\"recvResp\" resp=\"" + resp + "\" errorCode=\"" + errorCode + "\"/>");
		}
	}

	/** Status of userId as others see it (IM1 getUserStatus): 40 hidden shows as 50 offline. */
	static int statusOf(long userId) {
		CimServer c = running;
		if (c == null) {
			return OFFLINE;
		}
		synchronized (c) {
			Integer s = c.online.containsKey(userId) ? c.status.get(userId) : null;
			return s == null || s == HIDDEN ? OFFLINE : s;
		}
	}

	/**
	 * A system message (kind 74, sysMessage type 20) from the platform to userId, as the backend
	 * sends order (id = order id) and news (href) notices: the JSON ChatParse reads, kept until
	 * acknowledged like a chat push. Its msgType must be 50-99 for the app to keep it.
	 */
	public static void sysMessage(long toUserId, int msgType, long id, String title, String content, String href) {
		CimServer c = running;
		if (c == null) {
			return;
		}
		synchronized (c) {
			long now = System.currentTimeMillis();
			String json = Json.obj("id", id, "type", 20, "msgType", msgType, "title", title, "content", content,
					"href", href, "time", now, "sendLoginId", "", "sendUserName", "", "userIdList",
					String.valueOf(toUserId)).toString();
			Push p = new Push();
			int pushResp = ++c.nextResp;
			p.xml = "<cim client=\"ss\" type=\"message\" resp=\"" + pushResp + "\"><user id=\"0\" name=\"\"/><message id=\""
					+ (++c.nextMessageId) + "\" type=\"74\" groupId=\"0\" time=\""
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)) + "\">"
					+ Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))
					+ "</message><sysMessage type=\"20\" title=\"" + escape(title) + "\" href=\"" + escape(href)
					+ "\"/></cim>";
			if (!c.undelivered.containsKey(toUserId)) {
				c.undelivered.put(toUserId, new LinkedHashMap<Integer, Push>());
			}
			c.undelivered.get(toUserId).put(pushResp, p);
			Conn target = c.online.get(toUserId);
			if (target != null) {
				target.send(p.xml);
			}
		}
	}

	/** The system message of an event of the API (an order paid, an activity signed up for), sent as sysMessage sends it. */
	static void notice(long toUserId, int msgType, long id, String title, String content, String href) {
		NOTICES.execute(() -> sysMessage(toUserId, msgType, id, title, content, href));
	}

	// ---- IM file service -------------------------------------------------------------------------

	/** Multipart sessionId, sendFile, toUserId: stores the file, answers its id as CimWSReturn reads it. */
	private void upload(HttpExchange ex) throws IOException {
		Map<String, String> parts = StandInServer.multipart(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")),
				ex.getRequestBody().readAllBytes());
		Long from;
		synchronized (api) {
			from = api.sessions.get(parts.get("sessionId"));
		}
		String reply;
		if (from == null || parts.get("sendFile") == null) {
			reply = "<cim><result code=\"9\" message=\"sessionId invalid or no sendFile\"/></cim>";
		} else {
			StoredFile f = new StoredFile();
			f.data = parts.get("sendFile").getBytes(StandardCharsets.ISO_8859_1);
			f.from = from;
			f.to = toLong(parts.get("toUserId"));
			String fileId;
			synchronized (this) {
				fileId = String.valueOf(++nextFileId);
				files.put(fileId, f);
			}
			reply = "<cim><result code=\"0\" message=\"" + fileId + "\"/></cim>";
		}
		System.out.println("CimServer: upload -> " + reply);
		answer(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
	}

	/** ?sessionId=S&fileId=F: the raw bytes, to the uploader or the toUserId only. */
	private void download(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		StandInServer.decodeForm(ex.getRequestURI().getRawQuery(), query);
		Long user;
		synchronized (api) {
			user = api.sessions.get(query.get("sessionId"));
		}
		StoredFile f;
		synchronized (this) {
			f = files.get(query.get("fileId"));
		}
		boolean allowed = f != null && user != null && (user == f.from || user == f.to);
		System.out.println("CimServer: download " + query.get("fileId") + " -> " + (allowed ? 200 : 404));
		answer(ex, allowed ? 200 : 404, allowed ? f.data : new byte[0]);
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	// ---- helpers ---------------------------------------------------------------------------------

	private static Element child(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The client reads bytes as chars, so everything beyond ASCII goes as a character reference. */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
			int ch = s.codePointAt(i);
			if (ch > 126 || ch == '&' || ch == '<' || ch == '>' || ch == '"') {
				sb.append("&#").append(ch).append(';');
			} else {
				sb.append((char) ch);
			}
		}
		return sb.toString();
	}

	private static String find(Pattern p, String text, String otherwise) {
		Matcher m = p.matcher(text);
		return m.find() && !m.group(1).isEmpty() ? m.group(1) : otherwise;
	}

	private static int toInt(String s) {
		return (int) StandInServer.num(s, 0);
	}

	private static long toLong(String s) {
		return StandInServer.num(s, 0);
	}
}
