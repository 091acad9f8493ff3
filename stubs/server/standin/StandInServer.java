/*
 * Stands in for the app's backend: the JSON API that every bl/call class posts to on port 86
 * (http://auth.service.example:86/api/..., http://api.shop.example:86/api/..., ...) and the image
 * host on port 80 (http://images.example/img/get.html?id=..&format=_WxH). stubs/hosts resolves
 * those host names to 127.0.0.1; this server routes by path only and ignores the Host header.
 * JDK only. State lives in memory, seeded from stubs/data/seed.properties, and every answer is
 * computed from the request and that state.
 * Tests call StandInServer.start() in their JVM; so does the start command (stubs/host AppHost).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

	/** The port of every host in the code's API URLs ("http://auth.service.example:86/api/..."). */
	public static final int API_PORT = 86;
	/** The port of the image hosts ("http://images.example/img/get.html?..."). */
	public static final int IMG_PORT = 80;
	/** The sign key of BaseBill.signKey (docs/backend-api.md 2.2). */
	static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	/** One API endpoint: the form and query parameters in, the JSON reply out. */
	interface Api {
		Json call(Map<String, String> params) throws Exception;
	}

	/** One non-JSON endpoint (images): the parameters in, the bytes out, null for 404. */
	interface Raw {
		byte[] call(Map<String, String> params) throws Exception;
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
		/** Last reported position (me/updatepoint.json); lng 0 = none. */
		double lng;
		double lat;
		List<Long> collectShops = new ArrayList<Long>();

		Json toJson() {
			String sex = "10001".equals(sexCode) ? "男" : "10002".equals(sexCode) ? "女" : "";
			return Json.obj("loginId", phone, "name", name, "sexCode", sexCode, "sex", sex,
					"signature", signature, "logo", logo, "birthday", birthday, "credit", credit,
					"hasPayPassword", payPassHash != null, "hasPurse", purseId > 0,
					"purse", Json.obj("id", purseId, "balance", purseBalance, "level", purseLevel),
					"photoIds", Json.arr(photoIds));
		}
	}

	/** A city, district, business circle or industry: parentId links district to city, etc. */
	static class Place {
		long id;
		String name;
		String code;
		long parentId;
		int isHot;
	}

	static class Shop {
		long id;
		String name;
		long industry;
		long areaId;
		long busiId;
		/** The code of its street (街道) in assets/area.json, which the shop list's area popup offers. */
		String street;
		String address;
		double lng;
		double lat;
		int icons;
		/** The mean score and number of its reviews, which ShopApi.rate keeps. */
		double score;
		int judge;
		int coReRate;
		int maxCashCoupon;
		long logo;
	}

	static class Product {
		long id;
		long shopId;
		String name;
		long logo;
		double price;
		double oldPrice;
		double disPrice;
		int sell;
		int browse;
	}

	/** An appointment ("活动") a user publishes; its place is the shop's when it names one. */
	static class Activity {
		long id;
		long userId;
		String title;
		String content;
		int type;
		int inviteStyle;
		int objType;
		long shopId;
		long cityId;
		double lng;
		double lat;
		int creditCount;
		int seeCount;
		int favoriteCount;
		int replyCount;
		long startDatetime;
		long createDatetime;
		List<Long> joinUserIds = new ArrayList<Long>();
	}

	/** userId added contactUserId to his contacts ("关注"), or only blocked him (follows false); isShield = he blocked him. */
	static class Contact {
		long userId;
		long contactUserId;
		int isShield;
		boolean follows = true;
	}

	static StandInServer running;

	final Map<String, Api> routes = new HashMap<String, Api>();
	final Map<String, Raw> raws = new HashMap<String, Raw>();
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	/** sessionId (issued by user/login.json) -> userId; the IM file service accepts these. */
	final Map<String, Long> sessions = new HashMap<String, Long>();
	final Map<Long, Place> cities = new LinkedHashMap<Long, Place>();
	final Map<Long, Place> districts = new LinkedHashMap<Long, Place>();
	final Map<Long, Place> busis = new LinkedHashMap<Long, Place>();
	final Map<Long, Place> industries = new LinkedHashMap<Long, Place>();
	final Map<Long, Shop> shops = new LinkedHashMap<Long, Shop>();
	final List<Product> products = new ArrayList<Product>();
	final List<Activity> activities = new ArrayList<Activity>();
	final List<Contact> contacts = new ArrayList<Contact>();
	/** Search word -> times searched; S1 searches count up, S4 lists the most searched. */
	final Map<String, Integer> hotWords = new LinkedHashMap<String, Integer>();
	/** Read-only seed records: version.*, advert.<cityCode>, name.<code>. */
	final Properties seed = new Properties();
	HttpServer server;
	HttpServer imgServer;
	CimServer cimServer;

	public StandInServer() throws IOException {
		loadSeed("stubs/data/seed.properties");
		// The start command's -Doffered.version=V offers version V instead of the seeded one.
		if (!System.getProperty("offered.version", "").isEmpty()) {
			seed.setProperty("version.version", System.getProperty("offered.version"));
		}
		routes.put("/api/user/login.json", this::login);
		routes.put("/api/setupinfo/query.json", this::version);
		routes.put("/api/advert/query.json", this::advert);
		routes.put("/api/area/query_city_byname.json", this::cityByName);
		routes.put("/api/busi/query_areabusi_list.json", this::areaBusiList);
		routes.put("/api/shop/query_list.json", this::shopList);
		routes.put("/api/shop/search/query_hotlist.json", this::hotList);
		routes.put("/api/shop/query_collect.json", this::shopCollectList);
		routes.put("/api/activity/query_activity_list.json", this::activityList);
		routes.put("/api/me/query_nearuser_list.json", this::nearUserList);
		routes.put("/api/usercontacts/query_usercontacts_list.json", this::contactsList);
		routes.put("/api/me/updatepoint.json", this::updatePoint);
		routes.put("/api/me/purse/query.json", this::purse);
		raws.put("/img/get.html", this::image);
		ShopApi.register(this);
		OrderApi.register(this);
		SocialApi.register(this);
		ChatApi.register(this);
		PortalApi.register(this);
		WalletApi.register(this);
		Router.register(this);
		AmapApi.register(this);
	}

	/** Starts the server on the code's ports; a second call in the same JVM returns the running one. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			StandInServer s = new StandInServer();
			s.server = listen(s, API_PORT);
			s.imgServer = listen(s, IMG_PORT);
			running = s;
			s.cimServer = new CimServer(s);
			// A CimServer stopped just before (another test's) may still hold its port for a moment.
			for (int tries = 1;; tries++) {
				try {
					s.cimServer.start();
					break;
				} catch (java.net.BindException e) {
					if (tries == 50) {
						throw e;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException stop) {
						throw e;
					}
				}
			}
		}
		return running;
	}

	static HttpServer listen(StandInServer s, int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(
				InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
		http.createContext("/", s::handle);
		http.start();
		return http;
	}

	public void stop() {
		synchronized (StandInServer.class) {
			if (server != null) {
				server.stop(0);
			}
			if (imgServer != null) {
				imgServer.stop(0);
			}
			if (cimServer != null) {
				cimServer.stop();
			}
			if (running == this) {
				running = null;
			}
		}
	}

	// ---- endpoints -------------------------------------------------------------------------------

	/** U1, UserCall.login: phone, password = upper(md5(plain)), detail=1 (user profile wanted). */
	Json login(Map<String, String> p) {
		String phone = p.get("phone");
		String password = p.get("password");
		if (isEmpty(phone) || isEmpty(password)) {
			return Json.reply(1, "手机号和密码不能为空", null);
		}
		User user = SocialApi.byPhone(this, phone);
		if (user == null) {
			return Json.reply(2, "该手机号尚未注册", null);
		}
		if (!user.pwdHash.equals(password)) {
			return Json.reply(3, "密码错误，请重新输入", null);
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.values().remove(user.id); // a login elsewhere ends the account's earlier session
		sessions.put(sessionId, user.id);
		user.lastLoginTime = System.currentTimeMillis();
		Json result = "1".equals(p.get("detail"))
				? Json.obj("sessionId", sessionId, "userId", user.id, "serverTime", user.lastLoginTime,
						"user", user.toJson())
				: Json.obj("sessionId", sessionId, "userId", user.id, "serverTime", user.lastLoginTime);
		return Json.reply(0, "登录成功", result);
	}

	/** X1, CommonCall.getVersion (signed): id = the software record, version = installed versionName. */
	Json version(Map<String, String> p) {
		if (signedUser(p) == null) {
			return badSign();
		}
		if (!seed.getProperty("version.id", "").equals(p.get("id"))) {
			return Json.reply(1, "没有该软件的版本信息", null);
		}
		String latest = seed.getProperty("version.version");
		String installed = p.get("version") == null ? "" : p.get("version");
		// The app compares versionName strings the same way (CommonBill.getVersion).
		boolean newer = latest.compareTo(installed) > 0;
		int updateType = Integer.parseInt(seed.getProperty("version.updateType", "1"));
		return Json.reply(0, "查询成功", Json.obj("id", num(p.get("id"), 0),
				"name", seed.getProperty("version.name"), "version", latest,
				"downUrl", seed.getProperty("version.downUrl"),
				"updateTime", num(seed.getProperty("version.updateTime"), 0),
				"content", seed.getProperty("version.content"),
				"needUpdate", newer, "updateType", newer ? updateType : 0));
	}

	/** X2, CommonCall.getProxyAd (signed): the ad image of cityCode, phoId 0 = none. */
	Json advert(Map<String, String> p) {
		if (signedUser(p) == null) {
			return badSign();
		}
		String cityCode = p.get("cityCode") == null ? "" : p.get("cityCode");
		return Json.reply(0, "查询成功", Json.obj("phoId", num(seed.getProperty("advert." + cityCode), 0)));
	}

	/** L1, CityCall.queryCityByName: cityName ("重庆" or "重庆市") and/or areaName (a district). */
	Json cityByName(Map<String, String> p) {
		Json district = PortalApi.district(this, p);
		if (district != null) {
			return district;
		}
		Place city = null;
		for (Place c : cities.values()) {
			if (!isEmpty(p.get("cityName")) && bare(c.name).equals(bare(p.get("cityName")))) {
				city = c;
			}
		}
		if (city == null && !isEmpty(p.get("areaName"))) {
			for (Place d : districts.values()) {
				if (d.name.equals(p.get("areaName"))) {
					city = cities.get(d.parentId);
				}
			}
		}
		if (city == null) {
			return Json.reply(1, "暂未开通该城市", null);
		}
		return Json.reply(0, "查询成功", Json.obj("map", Json.obj("cityId", city.id, "cityCode", city.code,
				"cityName", city.name, "isHot", city.isHot)));
	}

	/** L3, LocalCall.queryAreaBusiList (signed): the districts of cityName, each with its business circles. */
	Json areaBusiList(Map<String, String> p) {
		if (signedUser(p) == null) {
			return badSign();
		}
		List<Json> list = new ArrayList<Json>();
		for (Place d : districts.values()) {
			Place city = cities.get(d.parentId);
			if (city == null || p.get("cityName") == null || !bare(city.name).equals(bare(p.get("cityName")))) {
				continue;
			}
			List<Json> busiList = new ArrayList<Json>();
			for (Place b : busis.values()) {
				if (b.parentId == d.id) {
					busiList.add(Json.obj("busiInId", b.id, "busiInName", b.name, "busiInCode", num(b.code, 0)));
				}
			}
			list.add(Json.obj("cityId", d.id, "cityName", d.name, "cityCode", num(d.code, 0),
					"busiList", Json.arr(busiList)));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/**
	 * S1, ShopCall.getShopList (unsigned): busiCode, else area (city/district code, id or name, or a
	 * street code);
	 * industry, icons (all bits wanted), searchVal, x/y (caller position), order (1 distance,
	 * 2 score, 3 max cash coupon, 4 coupon return rate), start/limit.
	 */
	Json shopList(Map<String, String> p) {
		long busiCode = num(p.get("busiCode"), 0);
		String area = p.get("area");
		long industry = num(p.get("industry"), 0);
		int icons = (int) num(p.get("icons"), 0);
		String searchVal = p.get("searchVal");
		if (!isEmpty(searchVal)) {
			Integer times = hotWords.get(searchVal);
			hotWords.put(searchVal, times == null ? 1 : times + 1);
		}
		final double[] at = position(p);
		List<Shop> found = new ArrayList<Shop>();
		for (Shop s : shops.values()) {
			Place district = districts.get(s.areaId);
			Place busi = busis.get(s.busiId);
			if (busiCode > 0 ? busi == null || !String.valueOf(busiCode).equals(busi.code)
					: !isEmpty(area) && !area.equals(s.street) && !matches(district, area)
							&& !matches(district == null ? null : cities.get(district.parentId), area)) {
				continue;
			}
			Place ind = industries.get(s.industry);
			if (industry > 0 && s.industry != industry && (ind == null || ind.parentId != industry)) {
				continue;
			}
			if (icons > 0 && (s.icons & icons) != icons) {
				continue;
			}
			if (!isEmpty(searchVal) && !shopText(s).contains(searchVal)) {
				continue;
			}
			found.add(s);
		}
		switch ((int) num(p.get("order"), 0)) {
		case 1:
			found.sort(Comparator.comparingDouble(s -> dis(at, s.lng, s.lat)));
			break;
		case 2:
			found.sort(Comparator.comparingDouble((Shop s) -> s.score).reversed());
			break;
		case 3:
			found.sort(Comparator.comparingInt((Shop s) -> s.maxCashCoupon).reversed());
			break;
		case 4:
			found.sort(Comparator.comparingInt((Shop s) -> s.coReRate).reversed());
			break;
		default:
			break;
		}
		List<Json> list = new ArrayList<Json>();
		for (Shop s : page(found, p)) {
			List<Product> best = productsOf(s.id);
			best.sort(Comparator.comparingInt((Product g) -> g.sell).reversed());
			List<Json> items = new ArrayList<Json>();
			for (Product g : best.subList(0, Math.min(2, best.size()))) {
				items.add(Json.obj("name", g.name, "logo", g.logo, "price", g.price, "oldPrice", g.oldPrice,
						"sell", g.sell, "browse", g.browse, "disPrice", g.disPrice));
			}
			list.add(Json.obj("id", s.id, "name", s.name, "icons", s.icons, "score", s.score, "judge", s.judge,
					"address", s.address, "areaName", name(districts.get(s.areaId)),
					"industryName", name(industries.get(s.industry)), "dis", Math.round(dis(at, s.lng, s.lat)),
					"logo", s.logo, "coReRate", s.coReRate, "maxCashCoupon", s.maxCashCoupon,
					"products", Json.arr(items)));
		}
		return Json.reply(0, "查询成功", Json.obj("hasnext", hasNext(found, p), "list", Json.arr(list)));
	}

	/** S4, ShopCall.queryHotList (unsigned): the limit most searched words, as strings. */
	Json hotList(Map<String, String> p) {
		List<String> words = new ArrayList<String>(hotWords.keySet());
		words.sort(Comparator.comparingInt((String w) -> hotWords.get(w)).reversed());
		int limit = (int) num(p.get("limit"), 10);
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(words.subList(0, Math.min(limit, words.size())))));
	}

	/** S5, UserCall.getShopCollectIdList / ShopCall.getShopCollectList (signed): the caller's collected shops. */
	Json shopCollectList(Map<String, String> p) {
		User me = signedUser(p);
		if (me == null) {
			return badSign();
		}
		List<Shop> collected = new ArrayList<Shop>();
		for (long id : me.collectShops) {
			if (shops.containsKey(id)) {
				collected.add(shops.get(id));
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (Shop s : page(collected, p)) {
			list.add(Json.obj("id", s.id, "name", s.name, "logo", s.logo, "score", s.score, "judge", s.judge,
					"address", s.address, "areaName", name(districts.get(s.areaId)),
					"industryName", name(industries.get(s.industry))));
		}
		return Json.reply(0, "查询成功", Json.obj("hasnext", hasNext(collected, p), "list", Json.arr(list)));
	}

	/**
	 * AP10, AppointmentCall.getAppoByTypeList (signed): activities of cityId, filtered by type,
	 * objType, inviteStyle (0 = any), the publisher's age ("min,max") and cons (0 = any);
	 * sortType 1 = nearest first, 2 = most credit spent (hot), else newest first.
	 */
	Json activityList(Map<String, String> p) {
		if (signedUser(p) == null) {
			return badSign();
		}
		final double[] at = position(p);
		long cityId = num(p.get("cityId"), 0);
		int type = (int) num(p.get("type"), 0);
		int objType = (int) num(p.get("objType"), 0);
		int inviteStyle = (int) num(p.get("inviteStyle"), 0);
		int cons = (int) num(p.get("cons"), 0);
		List<Activity> found = new ArrayList<Activity>();
		for (Activity a : activities) {
			User owner = users.get(a.userId);
			if (owner == null || cityId > 0 && a.cityId != cityId || type > 0 && a.type != type
					|| objType > 0 && a.objType != objType || inviteStyle > 0 && a.inviteStyle != inviteStyle
					|| cons > 0 && cons(owner.birthday) != cons || !inAge(owner, p.get("age"))) {
				continue;
			}
			found.add(a);
		}
		int sortType = (int) num(p.get("sortType"), 0);
		if (sortType == 1 && at != null) {
			found.sort(Comparator.comparingDouble(a -> dis(at, a.lng, a.lat)));
		} else if (sortType == 2) {
			found.sort(Comparator.comparingInt((Activity a) -> a.creditCount)
					.thenComparingInt(a -> a.seeCount).reversed());
		} else {
			found.sort(Comparator.comparingLong((Activity a) -> a.createDatetime).reversed());
		}
		List<Json> list = new ArrayList<Json>();
		for (Activity a : page(found, p)) {
			list.add(SocialApi.item(this, a, at));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/** F1, ConnectCall.getNearbyUser (signed): other users with a known position, nearest first; sexCode, age, cons filters. */
	Json nearUserList(Map<String, String> p) {
		final User me = signedUser(p);
		if (me == null) {
			return badSign();
		}
		double[] here = position(p);
		final double[] at = here != null ? here : me.lng != 0 ? new double[] { me.lng, me.lat } : null;
		String sexCode = p.get("sexCode");
		int cons = (int) num(p.get("cons"), 0);
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			if (u == me || u.lng == 0 || (allStates(me, u) & 4) != 0 || !isEmpty(sexCode) && !sexCode.equals(u.sexCode)
					|| cons > 0 && cons(u.birthday) != cons || !inAge(u, p.get("age"))) {
				continue;
			}
			found.add(u);
		}
		found.sort(Comparator.comparingDouble(u -> dis(at, u.lng, u.lat)));
		List<Json> list = new ArrayList<Json>();
		for (User u : page(found, p)) {
			list.add(userJson(u, "lastLoginTime", u.lastLoginTime, "dis", Math.round(dis(at, u.lng, u.lat))));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/**
	 * F2, ConnectCall.getContactsUser (signed): queryType is the allStates bit the relation must
	 * have (1 = follows me "粉丝", 2 = blocked by me, 3 = followed by me "关注"); 0 = both ways
	 * ("好友"), none = any relation. Blocked users show only under 2. userName filters by name.
	 */
	Json contactsList(Map<String, String> p) {
		User me = signedUser(p);
		if (me == null) {
			return badSign();
		}
		int queryType = (int) num(p.get("queryType"), -1);
		String userName = p.get("userName");
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			int states = allStates(me, u);
			boolean wanted = queryType == 0 ? (states & 10) == 10
					: queryType > 0 ? (states >> queryType & 1) == 1 : (states & 1) == 0;
			if (u == me || !wanted || queryType != 2 && (states & 4) != 0
					|| !isEmpty(userName) && !u.name.contains(userName)) {
				continue;
			}
			found.add(u);
		}
		List<Json> list = new ArrayList<Json>();
		for (User u : page(found, p)) {
			list.add(userJson(u));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/** F7, ConnectBill.updatePoint (signed): stores the caller's position for F1. */
	Json updatePoint(Map<String, String> p) {
		User me = signedUser(p);
		if (me == null) {
			return badSign();
		}
		double[] at = position(p);
		if (at == null) {
			return Json.reply(1, "坐标不能为空", null);
		}
		me.lng = at[0];
		me.lat = at[1];
		return Json.reply(0, "更新成功", null);
	}

	/** P5, UserCall.getMyPurse (signed): the caller's wallet. */
	Json purse(Map<String, String> p) {
		User me = signedUser(p);
		if (me == null) {
			return badSign();
		}
		if (me.purseId <= 0) {
			return Json.reply(1, "您还没有开通钱包", null);
		}
		return Json.reply(0, "查询成功", Json.obj("id", me.purseId, "balance", me.purseBalance, "level", me.purseLevel));
	}

	/**
	 * X5, the image loader's GET img/get.html?id=..&format=_WxH: an uploaded picture as it was sent
	 * (SocialApi.upload), else a PNG of that size in a colour derived from id.
	 */
	byte[] image(Map<String, String> p) throws IOException {
		long id = num(p.get("id"), 0);
		if (id <= 0) {
			return null;
		}
		if (SocialApi.uploads.containsKey(id)) {
			return SocialApi.uploads.get(id);
		}
		int w = 200;
		int h = 200;
		Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})").matcher(p.get("format") == null ? "" : p.get("format"));
		if (m.find()) {
			w = Math.max(1, Math.min(1000, Integer.parseInt(m.group(1))));
			h = Math.max(1, Math.min(1000, Integer.parseInt(m.group(2))));
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id * 37 % 360) / 360f, 0.45f + (id % 5) / 20f, 0.85f);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- rules the endpoints share ----------------------------------------------------------------

	/**
	 * The caller of a signed request (docs/backend-api.md 2.2), or null: the app sends
	 * userId, time and sign = upper(md5(userId + upper(md5(plain password)) + SIGN_KEY + time)).
	 */
	User signedUser(Map<String, String> p) {
		User u = users.get(num(p.get("userId"), 0));
		if (u == null || isEmpty(p.get("time"))) {
			return null;
		}
		return md5Upper(u.id + u.pwdHash + SIGN_KEY + p.get("time")).equals(p.get("sign")) ? u : null;
	}

	static Json badSign() {
		return Json.reply(4, "登录已失效，请重新登录", null);
	}

	/**
	 * The caller's position as {lng, lat}, or null when x/y are missing, -1 or 0. S1, AP10 and F1
	 * send x = latitude, y = longitude, F7 x = longitude; the value beyond ±90 is the longitude.
	 */
	static double[] position(Map<String, String> p) {
		double x = dbl(p.get("x"));
		double y = dbl(p.get("y"));
		if (x == 0 || y == 0 || x == -1 || y == -1) {
			return null;
		}
		return Math.abs(y) > 90 ? new double[] { y, x } : new double[] { x, y };
	}

	/** Metres from at (null = unknown: 0) to lng/lat. */
	static double dis(double[] at, double lng, double lat) {
		if (at == null || lng == 0) {
			return 0;
		}
		double dLat = Math.toRadians(lat - at[1]);
		double dLng = Math.toRadians(lng - at[0]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(at[1]))
				* Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Bits of the relation of me to u, as OhterUserInfoActivity reads allStates: 0 none, 1 u follows me, 2 I block u, 3 I follow u. */
	int allStates(User me, User u) {
		int states = 0;
		for (Contact c : contacts) {
			if (c.userId == me.id && c.contactUserId == u.id) {
				states |= (c.follows ? 8 : 0) | (c.isShield == 1 ? 4 : 0);
			} else if (c.userId == u.id && c.contactUserId == me.id && c.isShield == 0) {
				states |= 2;
			}
		}
		return states == 0 ? 1 : states;
	}

	/** The user object ConnectParse.paserUserInfo reads, plus extra key/value pairs. */
	static Json userJson(User u, Object... extra) {
		Object[] kv = { "id", u.id, "sexCode", u.sexCode, "logoId", u.logo, "birthday", u.birthday, "name", u.name,
				"signature", u.signature, "credit", u.credit, "level", 0, "loginId", u.phone };
		Object[] all = Arrays.copyOf(kv, kv.length + extra.length);
		System.arraycopy(extra, 0, all, kv.length, extra.length);
		return Json.obj(all);
	}

	/** age "min,max" (PopupChatView), empty = any; a user without birthday passes only "any". */
	static boolean inAge(User u, String range) {
		if (isEmpty(range) || !range.contains(",")) {
			return true;
		}
		String[] b = range.split(",");
		int age = age(u.birthday);
		return u.birthday > 0 && age >= num(b[0], 0) && (b.length < 2 || age <= num(b[1], 200));
	}

	/** Whole years since birthday, as DateUtil.getAge counts them. */
	static int age(long birthday) {
		if (birthday <= 0) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(birthday);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return Math.max(0, age);
	}

	static final String[] CONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	static final int[] CONS_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** Index into CONS for birthday, as DateUtil.getConstellation picks it. */
	static int consIndex(long birthday) {
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(birthday);
		int month = born.get(Calendar.MONTH);
		return born.get(Calendar.DAY_OF_MONTH) < CONS_DAY[month] ? month : month + 1;
	}

	/** The constellation code of PopupChatView: 3001 水瓶座 .. 3011 射手座, 3012 摩羯座; 0 = no birthday. */
	static int cons(long birthday) {
		if (birthday <= 0) {
			return 0;
		}
		int i = consIndex(birthday);
		return i == 0 || i == 12 ? 3012 : 3000 + i;
	}

	static String consName(long birthday) {
		return birthday <= 0 ? "" : CONS[consIndex(birthday)];
	}

	static boolean matches(Place place, String key) {
		return place != null && (key.equals(place.code) || key.equals(String.valueOf(place.id))
				|| bare(key).equals(bare(place.name)));
	}

	/** A city name without its "市" ("重庆市" and "重庆" are the same city to the app). */
	static String bare(String name) {
		return name.replace("市", "");
	}

	static String name(Place place) {
		return place == null ? "" : place.name;
	}

	String shopText(Shop s) {
		StringBuilder sb = new StringBuilder(s.name).append(s.address).append(name(industries.get(s.industry)));
		for (Product g : productsOf(s.id)) {
			sb.append(g.name);
		}
		return sb.toString();
	}

	List<Product> productsOf(long shopId) {
		List<Product> list = new ArrayList<Product>();
		for (Product g : products) {
			if (g.shopId == shopId) {
				list.add(g);
			}
		}
		return list;
	}

	/** The start/limit page of all (start 0-based, limit default 10). */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int start = (int) Math.max(0, num(p.get("start"), 0));
		int end = (int) Math.min(all.size(), start + Math.max(0, num(p.get("limit"), 10)));
		return start >= end ? new ArrayList<T>() : all.subList(start, end);
	}

	static boolean hasNext(List<?> all, Map<String, String> p) {
		return Math.max(0, num(p.get("start"), 0)) + num(p.get("limit"), 10) < all.size();
	}

	static long num(String s, long otherwise) {
		try {
			return s == null ? otherwise : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static double dbl(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- plumbing --------------------------------------------------------------------------------

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Api api = routes.get(path);
		Raw raw = raws.get(path);
		int status = 200;
		byte[] body = new byte[0];
		try {
			if (api == null && raw == null) {
				status = 404;
			} else {
				Map<String, String> params = params(ex);
				synchronized (this) {
					body = api != null ? api.call(params).toString().getBytes(StandardCharsets.UTF_8)
							: raw.call(params);
				}
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = new byte[0];
		}
		System.out.println("StandInServer: " + ex.getRequestMethod() + " " + path + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", raw != null ? "image/png" : "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	/**
	 * Query string plus a form-encoded body (the app's UrlEncodedFormEntity, UTF-8) or the parts of a
	 * multipart one (XJUploadFile's MultipartEntity; a file part as its bytes in ISO-8859-1).
	 */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decodeForm(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			decodeForm(new String(body, StandardCharsets.ISO_8859_1), params);
		} else if (type.startsWith("multipart/form-data")) {
			params.putAll(multipart(type, body));
		}
		return params;
	}

	/** The parts of a multipart/form-data body by name, each as its bytes read as ISO-8859-1. */
	static Map<String, String> multipart(String contentType, byte[] body) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (m.find() && part.endsWith("\r\n")) {
				parts.put(m.group(1), part.substring(head + 4, part.length() - 2));
			}
		}
		return parts;
	}

	static void decodeForm(String form, Map<String, String> into) {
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

	void loadSeed(String file) throws IOException {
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
			u.photoIds = ids(seed.getProperty(k + "photoIds", ""));
			u.purseId = Integer.parseInt(seed.getProperty(k + "purseId", "0"));
			u.purseBalance = Double.parseDouble(seed.getProperty(k + "purseBalance", "0"));
			u.purseLevel = Integer.parseInt(seed.getProperty(k + "purseLevel", "0"));
			u.lng = dbl(seed.getProperty(k + "lng"));
			u.lat = dbl(seed.getProperty(k + "lat"));
			u.lastLoginTime = num(seed.getProperty(k + "lastLoginTime"), 0);
			u.collectShops = ids(seed.getProperty(k + "collectShops", ""));
			users.put(u.id, u);
		}
		loadPlaces("city", cities);
		loadPlaces("district", districts);
		loadPlaces("busi", busis);
		loadPlaces("industry", industries);
		for (int n = 1; seed.getProperty("shop." + n + ".id") != null; n++) {
			String k = "shop." + n + ".";
			Shop s = new Shop();
			s.id = num(seed.getProperty(k + "id"), 0);
			s.name = seed.getProperty(k + "name", "");
			s.industry = num(seed.getProperty(k + "industry"), 0);
			s.areaId = num(seed.getProperty(k + "district"), 0);
			s.busiId = num(seed.getProperty(k + "busi"), 0);
			s.street = seed.getProperty(k + "street", "");
			s.address = seed.getProperty(k + "address", "");
			s.lng = dbl(seed.getProperty(k + "lng"));
			s.lat = dbl(seed.getProperty(k + "lat"));
			s.icons = (int) num(seed.getProperty(k + "icons"), 0);
			s.coReRate = (int) num(seed.getProperty(k + "coReRate"), 0);
			s.maxCashCoupon = (int) num(seed.getProperty(k + "maxCashCoupon"), 0);
			s.logo = num(seed.getProperty(k + "logo"), 0);
			shops.put(s.id, s);
		}
		for (int n = 1; seed.getProperty("product." + n + ".id") != null; n++) {
			String k = "product." + n + ".";
			Product g = new Product();
			g.id = num(seed.getProperty(k + "id"), 0);
			g.shopId = num(seed.getProperty(k + "shopId"), 0);
			g.name = seed.getProperty(k + "name", "");
			g.logo = num(seed.getProperty(k + "logo"), 0);
			g.price = dbl(seed.getProperty(k + "price"));
			g.oldPrice = dbl(seed.getProperty(k + "oldPrice"));
			g.disPrice = dbl(seed.getProperty(k + "disPrice"));
			g.sell = (int) num(seed.getProperty(k + "sell"), 0);
			g.browse = (int) num(seed.getProperty(k + "browse"), 0);
			products.add(g);
		}
		long now = System.currentTimeMillis();
		for (int n = 1; seed.getProperty("activity." + n + ".id") != null; n++) {
			String k = "activity." + n + ".";
			Activity a = new Activity();
			a.id = num(seed.getProperty(k + "id"), 0);
			a.userId = num(seed.getProperty(k + "userId"), 0);
			a.title = seed.getProperty(k + "title", "");
			a.content = seed.getProperty(k + "content", "");
			a.type = (int) num(seed.getProperty(k + "type"), 0);
			a.inviteStyle = (int) num(seed.getProperty(k + "inviteStyle"), 0);
			a.objType = (int) num(seed.getProperty(k + "objType"), 0);
			a.shopId = num(seed.getProperty(k + "shopId"), 0);
			Shop shop = shops.get(a.shopId);
			Place district = shop == null ? null : districts.get(shop.areaId);
			a.cityId = district != null ? district.parentId : num(seed.getProperty(k + "cityId"), 0);
			a.lng = shop != null ? shop.lng : dbl(seed.getProperty(k + "lng"));
			a.lat = shop != null ? shop.lat : dbl(seed.getProperty(k + "lat"));
			a.creditCount = (int) num(seed.getProperty(k + "creditCount"), 0);
			a.seeCount = (int) num(seed.getProperty(k + "seeCount"), 0);
			a.favoriteCount = (int) num(seed.getProperty(k + "favoriteCount"), 0);
			a.replyCount = (int) num(seed.getProperty(k + "replyCount"), 0);
			a.startDatetime = now + num(seed.getProperty(k + "startsInHours"), 0) * 3600000L;
			a.createDatetime = now - num(seed.getProperty(k + "createdHoursAgo"), 0) * 3600000L;
			a.joinUserIds = ids(seed.getProperty(k + "joinUserIds", ""));
			activities.add(a);
		}
		for (int n = 1; seed.getProperty("contact." + n) != null; n++) {
			List<Long> v = ids(seed.getProperty("contact." + n));
			Contact c = new Contact();
			c.userId = v.get(0);
			c.contactUserId = v.get(1);
			c.isShield = v.size() > 2 ? v.get(2).intValue() : 0;
			contacts.add(c);
		}
		for (String word : seed.getProperty("hotWords", "").split(",")) {
			int colon = word.lastIndexOf(':');
			if (colon > 0) {
				hotWords.put(word.substring(0, colon).trim(), (int) num(word.substring(colon + 1), 0));
			}
		}
	}

	/** <kind>.<n>.id/name/code/parent/isHot, n counting from 1 without gaps. */
	void loadPlaces(String kind, Map<Long, Place> into) {
		for (int n = 1; seed.getProperty(kind + "." + n + ".id") != null; n++) {
			String k = kind + "." + n + ".";
			Place place = new Place();
			place.id = num(seed.getProperty(k + "id"), 0);
			place.name = seed.getProperty(k + "name", "");
			place.code = seed.getProperty(k + "code", "");
			place.parentId = num(seed.getProperty(k + "parent"), 0);
			place.isHot = (int) num(seed.getProperty(k + "isHot"), 0);
			into.put(place.id, place);
		}
	}

	/** A comma-separated id list ("1,2,3"; empty = none). */
	static List<Long> ids(String csv) {
		List<Long> list = new ArrayList<Long>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(Long.parseLong(id.trim()));
			}
		}
		return list;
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
