/*
 * Part of the stand-in backend (see StandInServer): stands in for the partner shops' Wi-Fi router
 * the phone is on (NetCall and xjwifi auth/NetManager): the wifidog gateway at
 * 192.168.255.1:2060 (/wifidog/about, /wifidog/auth?token=...), the BoDa gateway page at
 * 172.16.0.1:8080 (/portal/gw_info.html), BoDa's auth URL (auth.portal.example/9wifi/), the RuiJie
 * login (auth.example/xauth/api/ruijie/login.json) and the captive portal, which answers
 * http://www.baidu.com (stubs/hosts) with its redirect page until the phone has logged in.
 * The gateways listen at their own addresses, which build/test.sh gives the tests' loopback; where
 * this machine has no such address, that gateway is not served. The gateways' node ids are those
 * of the seeded routers of stubs/data/portal.properties: wifidog the first of authType 0 (else 1),
 * BoDa the first of authType 3. Every request reaches the router from this machine, so it has one
 * client: the phone; the device (AppHost) tells it which network the phone joined, and the router
 * of another network has not logged the phone in. State lives in memory and starts anew with each
 * StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Router {

	static final String WIFIDOG_HOST = "192.168.255.1";
	static final int WIFIDOG_PORT = 2060;
	static final String BODA_HOST = "172.16.0.1";
	static final int BODA_PORT = 8080;

	private static List<HttpServer> gateways = new ArrayList<HttpServer>();
	/** Whether the phone has logged in on its network; until then the captive portal answers every page. */
	private static boolean online;
	/** The network (SSID) the phone last joined, as the device told. */
	private static String network;
	/** The tickets the portal's redirect pages handed out, each good for one RuiJie login. */
	private static Set<String> tickets;
	private static int nextTicket;
	/** The logins the router took: "wifidog NODE USER", "ruijie TICKET", "boda NODE IP". */
	private static List<String> logins;

	static void register(StandInServer s) throws IOException {
		synchronized (Router.class) {
			online = false;
			network = null;
			tickets = new HashSet<String>();
			logins = new ArrayList<String>();
			for (HttpServer gateway : gateways) {
				gateway.stop(0);
			}
			gateways.clear();
			listen(s, WIFIDOG_HOST, WIFIDOG_PORT);
			listen(s, BODA_HOST, BODA_PORT);
		}
		s.raws.put("/", p -> page(portal()));
		s.routes.put("/xauth/api/ruijie/login.json", Router::ruiJieLogin);
		s.raws.put("/wifidog/about", p -> page(about()));
		s.raws.put("/wifidog/auth", p -> page(wifiDogAuth(s, p)));
		s.raws.put("/portal/gw_info.html", p -> page(gwInfo()));
		s.raws.put("/9wifi/", p -> page(boDaAuth(p)));
	}

	private static void listen(StandInServer s, String host, int port) throws IOException {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
			http.createContext("/", s::handle);
			http.start();
			gateways.add(http);
		} catch (BindException e) {
			System.out.println("Router: " + host + " is no address of this machine; its gateway is not served");
		}
	}

	/** The phone joined the network ssid: on another network than before, it has not logged in yet. */
	public static synchronized void joined(String ssid) {
		online = online && ssid.equals(network);
		network = ssid;
	}

	/** The logins the router took so far, oldest first. */
	public static synchronized List<String> logins() {
		return new ArrayList<String>(logins);
	}

	/**
	 * Any page while the phone has not logged in: the RuiJie portal's redirect page, whose
	 * single-quoted href NetManager.authRuiJie takes the login parameters from. Once logged in,
	 * the page asked for (NetCall.pingNet looks for "百度一下").
	 */
	static synchronized String portal() {
		if (online) {
			return "<html><head><title>百度一下，你就知道</title></head><body><form action=\"/s\">"
					+ "<input name=\"wd\"><input type=\"submit\" value=\"百度一下\"></form></body></html>";
		}
		String ticket = "T" + (++nextTicket);
		tickets.add(ticket);
		return "<html><head><script>top.self.location.href='http://auth.example/eportal/index.jsp?ticket="
				+ ticket + "'</script></head><body></body></html>";
	}

	/** NetManager.authRuiJie: the redirect page's parameters; a ticket the portal handed out logs in. */
	static synchronized Json ruiJieLogin(Map<String, String> p) {
		String ticket = p.get("ticket");
		if (ticket == null || !tickets.remove(ticket)) {
			return Json.obj("success", false, "message", "认证信息无效");
		}
		online = true;
		logins.add("ruijie " + ticket);
		return Json.obj("success", true, "message", "认证成功");
	}

	/** NetCall.getX9NodeId reads the text between "Node ID:" and "</ul>". */
	static String about() {
		return "<html><head><title>WiFiDog</title></head><body><h2>About WiFiDog</h2><ul>\n"
				+ "<li>Node ID: " + nodeId("0", "1") + "\n</ul></body></html>";
	}

	/** NetCall.authX9: token "t5_" + time + "_" + the user's login id. */
	static synchronized String wifiDogAuth(StandInServer s, Map<String, String> p) {
		String token = p.get("token") == null ? "" : p.get("token");
		String[] parts = token.split("_", 3);
		if (parts.length < 3 || !parts[0].equals("t5") || !parts[1].matches("[0-9]+")
				|| SocialApi.byPhone(s, parts[2]) == null) {
			return "<html><body>认证失败</body></html>";
		}
		online = true;
		logins.add("wifidog " + nodeId("0", "1") + " " + parts[2]);
		return "<html><body>认证成功</body></html>";
	}

	/** NetCall.getBoDaNodeId reads the text between "...<center><h1>" and "<h1></center></BODY>". */
	static String gwInfo() {
		return "<HTML><HEAD><TITLE>gw_info</TITLE></HEAD><BODY><center><h1>" + nodeId("3")
				+ "<h1></center></BODY></HTML>";
	}

	/** NetCall.authBoDa: gw_id, the gateway's node id, and ip, the phone's address in its network. */
	static synchronized String boDaAuth(Map<String, String> p) {
		String ip = p.get("ip") == null ? "" : p.get("ip");
		if (nodeId("3") == null || !nodeId("3").equals(p.get("gw_id"))) {
			return "<html><body>网关不存在</body></html>";
		}
		if (!ip.startsWith("172.16.")) {
			return "<html><body>没有找到IP地址</body></html>";
		}
		online = true;
		logins.add("boda " + p.get("gw_id") + " " + ip);
		return "<html><body>认证成功</body></html>";
	}

	/** The node id (mid) of the first seeded router of one of authTypes. */
	static String nodeId(String... authTypes) {
		for (String type : authTypes) {
			String k = PortalApi.routerKey("authType", type);
			if (k != null) {
				return PortalApi.seed.getProperty(k + "mid");
			}
		}
		return null;
	}

	private static byte[] page(String html) {
		return html.getBytes(StandardCharsets.UTF_8);
	}
}
