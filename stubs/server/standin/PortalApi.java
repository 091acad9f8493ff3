/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for the portal, city and area, adverts, sound-wave codes, camera and Wi-Fi.
 * Seed: stubs/data/portal.properties (another file through -Dstandin.portal=...).
 * The shop camera service (docs/video-camera.md 2.2a) listens on 127.0.0.1:8878; StandInServer.stop
 * does not reach it, so a new register replaces the one running in this JVM.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class PortalApi {

	/** The port of the camera service URLs (http://camera.example:8878/famvideo/httpservice/api.html). */
	static final int CAMERA_PORT = 8878;

	private static HttpServer cameraServer;

	static Properties seed;
	/** deviceSessionId -> deviceId of the open camera sessions. */
	private static Map<String, String> cameraSessions;
	private static int nextSession;
	/** shopId -> times a user asked the shop to put up cameras (shop/camera_setup_req.json). */
	static Map<Long, Integer> cameraRequests;

	static void register(StandInServer s) throws IOException {
		seed = new Properties();
		Reader in = new InputStreamReader(Files.newInputStream(
				Paths.get("stubs/data/portal.properties")), StandardCharsets.UTF_8);
		try {
			seed.load(in);
		} finally {
			in.close();
		}
		cameraSessions = new HashMap<String, String>();
		cameraRequests = new HashMap<Long, Integer>();
		for (String key : seed.stringPropertyNames()) {
			if (key.startsWith("advert.")) {
				s.seed.setProperty(key, seed.getProperty(key));
			}
		}
		s.routes.put("/api/wave/request.json", PortalApi::wave);
		s.raws.put("/queryrouter/", p -> {
			Json router = router(p);
			return router == null ? null : router.toString().getBytes(StandardCharsets.UTF_8);
		});
		s.routes.put("/api/hardware/query_wifi.json", p -> wifiNode(s, p));
		s.routes.put("/api/shop/camera_setup_req.json", p -> cameraSetup(s, p));
		s.routes.put("/famvideo/httpservice/api.html", PortalApi::camera);
		synchronized (PortalApi.class) {
			if (cameraServer != null) {
				cameraServer.stop(0);
			}
			cameraServer = StandInServer.listen(s, CAMERA_PORT);
		}
	}

	/**
	 * L1 with areaName (only HomeFragment sends it, with the located district): that district, whose
	 * code keys the district's advert; InitActivity and MainFragmentActivity look the ad up by the
	 * district's name. Null = not a known district of cityName: cityByName answers with the city.
	 */
	static Json district(StandInServer s, Map<String, String> p) {
		String areaName = p.get("areaName");
		for (StandInServer.Place d : s.districts.values()) {
			StandInServer.Place city = s.cities.get(d.parentId);
			if (d.name.equals(areaName) && (StandInServer.isEmpty(p.get("cityName"))
					|| city != null && StandInServer.bare(city.name).equals(StandInServer.bare(p.get("cityName"))))) {
				return Json.reply(0, "查询成功", Json.obj("map", Json.obj("cityId", d.id, "cityCode", d.code,
						"cityName", d.name, "isHot", d.isHot)));
			}
		}
		return null;
	}

	/** P4, UserCall.getWave (unsigned): what a recognised sound-wave code stands for. */
	static Json wave(Map<String, String> p) {
		String k = waveKey(p.get("code"));
		if (k == null) {
			return Json.reply(1, "无效的声波码", null);
		}
		return Json.reply(0, "查询成功", Json.obj("type", StandInServer.num(seed.getProperty(k + "type"), 0),
				"id", StandInServer.num(seed.getProperty(k + "id"), 0), "codeOp", seed.getProperty(k + "codeOp", ""),
				"codeType", StandInServer.num(seed.getProperty(k + "codeType"), 0),
				"areaCode", seed.getProperty(k + "areaCode", ""), "areaType", seed.getProperty(k + "areaType", "")));
	}

	/** The order a seeded pay code (type 1) pays, 0 = code is none. */
	static long payOrder(String code) {
		String k = waveKey(code);
		return k == null || !"1".equals(seed.getProperty(k + "type")) ? 0 : StandInServer.num(seed.getProperty(k + "id"), 0);
	}

	static String waveKey(String code) {
		for (int n = 1; seed.getProperty("wave." + n + ".code") != null; n++) {
			if (seed.getProperty("wave." + n + ".code").equals(code)) {
				return "wave." + n + ".";
			}
		}
		return null;
	}

	/** N3, NetCall.queryRouter (port 80): the router behind ssid, as bare JSON; unknown = 404. */
	static Json router(Map<String, String> p) {
		String k = routerKey("ssid", p.get("ssid"));
		if (k == null) {
			return null;
		}
		return Json.obj("authType", StandInServer.num(seed.getProperty(k + "authType"), 0),
				"Mid", seed.getProperty(k + "mid"), "AuthUrl", seed.getProperty(k + "authUrl", ""));
	}

	/** X3, CommonCall.queryWifi (signed): what the router node hardEquiId opens. */
	static Json wifiNode(StandInServer s, Map<String, String> p) {
		if (s.signedUser(p) == null) {
			return StandInServer.badSign();
		}
		String k = routerKey("mid", p.get("hardEquiId"));
		if (k == null) {
			return Json.reply(1, "该设备不是合作商家设备", null);
		}
		long codeType = StandInServer.num(seed.getProperty(k + "codeType"), 0);
		return Json.reply(0, "查询成功", codeType == 1
				? Json.obj("codeType", codeType, "name", seed.getProperty(k + "name"),
						"shopId", StandInServer.num(seed.getProperty(k + "shopId"), 0))
				: Json.obj("codeType", codeType, "name", seed.getProperty(k + "name"), "code", seed.getProperty(k + "code")));
	}

	static String routerKey(String field, String value) {
		for (int n = 1; seed.getProperty("router." + n + ".ssid") != null; n++) {
			if (seed.getProperty("router." + n + "." + field).equals(value)) {
				return "router." + n + ".";
			}
		}
		return null;
	}

	/** V7, "提醒商家上传实景" (signed like the API, but the reply is Gson {code, msg}). */
	static Json cameraSetup(StandInServer s, Map<String, String> p) {
		if (s.signedUser(p) == null) {
			return Json.obj("code", 4, "msg", "登录已失效，请重新登录");
		}
		long shopId = StandInServer.num(p.get("shopId"), 0);
		if (!s.shops.containsKey(shopId)) {
			return Json.obj("code", 1, "msg", "商家不存在");
		}
		Integer times = cameraRequests.get(shopId);
		cameraRequests.put(shopId, times == null ? 1 : times + 1);
		return Json.obj("code", 0, "msg", "已提醒商家");
	}

	/** V1-V6, the camera service: one path, the call named by "function"; Gson {code, msg, ...}. */
	static Json camera(Map<String, String> p) throws Exception {
		String function = String.valueOf(p.get("function"));
		if (function.equals("GetUserVideoDeviceIdListInfo")) {
			List<Json> devices = new ArrayList<Json>();
			for (String k : cameraKeys()) {
				if (seed.getProperty(k + "shopId").equals(p.get("shopId"))) {
					devices.add(Json.obj("deviceId", seed.getProperty(k + "deviceId"), "deviceName",
							seed.getProperty(k + "name"), "devicePasswd", md5Lower(seed.getProperty(k + "password"))));
				}
			}
			if (devices.isEmpty()) {
				return Json.obj("code", 1, "msg", "该商家暂无实景");
			}
			return Json.obj("code", 0, "msg", "成功", "serverIp", seed.getProperty("camera.serverIp"),
					"serverPort", seed.getProperty("camera.serverPort"), "checkCfgChangeTimes", 30,
					"checkDeviceSessionTimes", 30, "isManager", 0, "deviceList", Json.arr(devices));
		}
		if (function.equals("checkDeviceSession")) {
			return Json.obj("code", 0, "msg", "成功", "device",
					Json.obj("checkCode", cameraSessions.containsKey(p.get("deviceSessionId")) ? 0 : 1));
		}
		if (function.equals("closeDeviceSession")) {
			cameraSessions.remove(p.get("deviceSessionId"));
			return Json.obj("code", 0, "msg", "成功");
		}
		String k = null;
		for (String c : cameraKeys()) {
			if (seed.getProperty(c + "deviceId").equals(p.get("deviceId"))) {
				k = c;
			}
		}
		if (k == null) {
			return Json.obj("code", 1, "msg", "设备不存在");
		}
		String changeSN = "SN" + seed.getProperty(k + "deviceId");
		String open = seed.getProperty(k + "open");
		if (function.equals("GetDevicePowerInfo")) {
			return Json.obj("code", 0, "msg", "成功", "device", Json.obj("checkCode", 0,
					"deviceId", StandInServer.num(seed.getProperty(k + "deviceId"), 0), "changeSN", changeSN,
					"queryType", p.get("queryType"), "deviceName", seed.getProperty(k + "name"),
					"timeList", Json.arr(Collections.singletonList(Json.obj("timeZone", open,
							"isAllUser", StandInServer.num(seed.getProperty(k + "isAllUser"), 1))))));
		}
		if (function.equals("openDeviceSession")) {
			String hash = md5Lower(seed.getProperty(k + "password"));
			String password = String.valueOf(p.get("password"));
			if (!hash.equals(password) && !hash.equals(md5Lower(password))) {
				return Json.obj("code", 0, "msg", "设备密码错误", "device", Json.obj("checkCode", 1));
			}
			if (!within(open, p.get("queryDateTime"))) {
				return Json.obj("code", 0, "msg", "不在访问时段", "device", Json.obj("checkCode", 2));
			}
			String sessionId = "DS" + (++nextSession);
			cameraSessions.put(sessionId, seed.getProperty(k + "deviceId"));
			return Json.obj("code", 0, "msg", "成功", "device", Json.obj("checkCode", 0, "deviceSessionId", sessionId));
		}
		if (function.equals("checkDeviceCfgChanged")) {
			return Json.obj("code", 0, "msg", "成功", "device", Json.obj("checkCode", changeSN.equals(p.get("changeSN")) ? 0 : 1,
					"checkMsg", "配置未改变"));
		}
		return Json.obj("code", 1, "msg", "未知的功能");
	}

	static List<String> cameraKeys() {
		List<String> keys = new ArrayList<String>();
		for (int n = 1; seed.getProperty("camera." + n + ".deviceId") != null; n++) {
			keys.add("camera." + n + ".");
		}
		return keys;
	}

	/** Whether the "HH:mm" of queryDateTime ("yyyy-MM-dd HH:mm:ss") lies in "HH:mm-HH:mm". */
	static boolean within(String zone, String queryDateTime) throws Exception {
		Date at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(queryDateTime);
		String hhmm = new SimpleDateFormat("HH:mm").format(at);
		String[] bounds = zone.split("-");
		return bounds[0].compareTo(hhmm) <= 0 && hhmm.compareTo(bounds[1]) <= 0;
	}

	/** lower(md5(text)), as MD5Util.encode hashes a device password. */
	static String md5Lower(String text) {
		return StandInServer.md5Upper(text).toLowerCase();
	}
}
