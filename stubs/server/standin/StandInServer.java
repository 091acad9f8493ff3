/*
 * Stands in for the app's backend: the JSON API that every bl/call class posts to on port 86
 * (http://auth.service.example:86/api/..., http://api.shop.example:86/api/..., ...). stubs/hosts
 * resolves those host names to 127.0.0.1; this server routes by path only and ignores the Host
 * header. JDK only. State lives in memory, seeded from stubs/data/seed.properties (another file
 * through -Dstandin.seed=...), and every answer is computed from the request and that state.
 * Tests call StandInServer.start() in their JVM; the start command runs main().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class StandInServer {

	/** The port of every host in the code's API URLs ("http://auth.service.example:86/api/..."). */
	public static final int API_PORT = 86;

	/** One API endpoint: the form and query parameters in, the JSON reply out. */
	interface Api {
		Json call(Map<String, String> params) throws Exception;
	}

	/** A seeded or registered user, as the login reply and the signed calls need it. */
	static class User {
		long id;
		String phone;
		String pwdHash;
		String payPassHash;
		String name;
		String sexCode;
		String signature;
		long birthday;
		long credit;
		long logo;
		List<Long> photoIds = new ArrayList<Long>();
		int purseId;
		double purseBalance;
		int purseLevel;
		long lastLoginTime;

		Json toJson() {
			String sex = "10001".equals(sexCode) ? "男" : "10002".equals(sexCode) ? "女" : "";
			return Json.obj("loginId", phone, "name", name, "sexCode", sexCode, "sex", sex,
					"signature", signature, "logo", logo, "birthday", birthday, "credit", credit,
					"hasPayPassword", payPassHash != null, "hasPurse", purseId > 0,
					"purse", Json.obj("id", purseId, "balance", purseBalance, "level", purseLevel),
					"photoIds", Json.arr(photoIds));
		}
	}

	private static StandInServer running;

	private final int port;
	private final Map<String, Api> routes = new HashMap<String, Api>();
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	/** sessionId (issued by user/login.json) -> userId; the IM file service accepts these. */
	final Map<String, Long> sessions = new HashMap<String, Long>();
	private HttpServer server;

	public StandInServer() throws IOException {
		this(API_PORT);
	}

	public StandInServer(int port) throws IOException {
		this.port = port;
		loadSeed(System.getProperty("standin.seed", "stubs/data/seed.properties"));
		routes.put("/api/user/login.json", this::login);
	}

	/** Starts the server on the code's port; a second call in the same JVM returns the running one. */
	public static StandInServer start() throws IOException {
		return start(API_PORT);
	}

	public static synchronized StandInServer start(int port) throws IOException {
		if (running == null) {
			StandInServer s = new StandInServer(port);
			s.server = HttpServer.create(new InetSocketAddress(
					InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
			s.server.createContext("/", s::handle);
			s.server.start();
			running = s;
		}
		return running;
	}

	public void stop() {
		synchronized (StandInServer.class) {
			if (server != null) {
				server.stop(0);
			}
			if (running == this) {
				running = null;
			}
		}
	}

	public int getPort() {
		return port;
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : API_PORT);
		System.out.println("StandInServer: API on 127.0.0.1:" + s.port + ", " + s.users.size() + " users");
		Thread.currentThread().join();
	}

	// ---- endpoints -------------------------------------------------------------------------------

	/** U1, UserCall.login: phone, password = upper(md5(plain)), detail=1 (user profile wanted). */
	private Json login(Map<String, String> p) {
		String phone = p.get("phone");
		String password = p.get("password");
		if (isEmpty(phone) || isEmpty(password)) {
			return Json.reply(1, "手机号和密码不能为空", null);
		}
		User user = null;
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				user = u;
			}
		}
		if (user == null) {
			return Json.reply(2, "该手机号尚未注册", null);
		}
		if (!user.pwdHash.equals(password)) {
			return Json.reply(3, "密码错误，请重新输入", null);
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, user.id);
		user.lastLoginTime = System.currentTimeMillis();
		Json result = "1".equals(p.get("detail"))
				? Json.obj("sessionId", sessionId, "userId", user.id, "serverTime", user.lastLoginTime,
						"user", user.toJson())
				: Json.obj("sessionId", sessionId, "userId", user.id, "serverTime", user.lastLoginTime);
		return Json.reply(0, "登录成功", result);
	}

	// ---- plumbing --------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Api api = routes.get(path);
		int status = 200;
		byte[] body = new byte[0];
		try {
			if (api == null) {
				status = 404;
			} else {
				Map<String, String> params = params(ex);
				String json;
				synchronized (this) {
					json = api.call(params).toString();
				}
				body = json.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		System.out.println("StandInServer: " + ex.getRequestMethod() + " " + path + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	/** Query string plus a form-encoded body (the app's UrlEncodedFormEntity, UTF-8). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decodeForm(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			decodeForm(new String(body, StandardCharsets.ISO_8859_1), params);
		}
		return params;
	}

	private static void decodeForm(String form, Map<String, String> into) {
		if (isEmpty(form)) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void loadSeed(String file) throws IOException {
		Properties seed = new Properties();
		Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8);
		try {
			seed.load(in);
		} finally {
			in.close();
		}
		for (int n = 1; seed.getProperty("user." + n + ".phone") != null; n++) {
			String k = "user." + n + ".";
			User u = new User();
			u.id = Long.parseLong(seed.getProperty(k + "id"));
			u.phone = seed.getProperty(k + "phone");
			u.pwdHash = md5Upper(seed.getProperty(k + "password"));
			String payPassword = seed.getProperty(k + "payPassword", "");
			u.payPassHash = payPassword.isEmpty() ? null : md5Upper(payPassword);
			u.name = seed.getProperty(k + "name", "");
			u.sexCode = seed.getProperty(k + "sexCode", "");
			u.signature = seed.getProperty(k + "signature", "");
			u.birthday = Long.parseLong(seed.getProperty(k + "birthday", "0"));
			u.credit = Long.parseLong(seed.getProperty(k + "credit", "0"));
			u.logo = Long.parseLong(seed.getProperty(k + "logo", "0"));
			for (String id : seed.getProperty(k + "photoIds", "").split(",")) {
				if (!id.trim().isEmpty()) {
					u.photoIds.add(Long.parseLong(id.trim()));
				}
			}
			u.purseId = Integer.parseInt(seed.getProperty(k + "purseId", "0"));
			u.purseBalance = Double.parseDouble(seed.getProperty(k + "purseBalance", "0"));
			u.purseLevel = Integer.parseInt(seed.getProperty(k + "purseLevel", "0"));
			users.put(u.id, u);
		}
	}

	/** upper(md5(text)) as hex, the way the app hashes passwords (MD5.toMD5(..).toUpperCase()). */
	static String md5Upper(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
