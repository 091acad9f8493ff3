/*
 * Part of the stand-in backend (see StandInServer): the wallet endpoints: wallet trades, the pay
 * password, cash coupons, deduction coupons and the shake lottery that sells them, delivery
 * addresses and member cards. Seeded from stubs/data/wallet.properties; the state is static and
 * starts again from the seed at each register call (each new StandInServer).
 */
package standin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import standin.StandInServer.Shop;
import standin.StandInServer.User;

final class WalletApi {

	/** A line of a user's wallet history (P8); cate 1 消费, 2 充值, 3 退款; inOut 1 in, 2 out. */
	static class Trade {
		long id;
		long userId;
		int cate;
		int inOut;
		double money;
		double balance;
		int type;
		String name;
		String content;
		long orderId;
		long createtime;
	}

	/** A deduction coupon; orderId > 0 and !paid = drawn by a shake, its order not paid yet. */
	static class Coupon {
		long id;
		long userId;
		long shopId;
		String code;
		double par;
		double price;
		double priceUsed;
		long effectTime;
		long lostTime;
		boolean used;
		long orderId;
		boolean paid = true;
	}

	static class CashLog {
		long id;
		long userId;
		int type;
		int count;
		int surplus;
		int source;
		long createtime;
	}

	static class Address {
		long id;
		long userId;
		long cityabCode;
		String street;
		String postcode;
		String consignee;
		String areaCode = "";
		String telephone = "";
		String extension = "";
		String mobile;
		int isDefault;
		long createtime;
	}

	static class Card {
		long id;
		long userId;
		long shopId;
		double balance;
		String discount;
		int level;
		String tel;
	}

	static final long DAY = 24 * 3600000L;

	static StandInServer server;
	static Properties seed;
	static List<Trade> trades;
	static List<Coupon> coupons;
	static List<CashLog> cashLogs;
	static Map<Long, Integer> cash;
	static List<Address> addresses;
	static List<Card> cards;
	/** userId:yyyy-MM-dd -> shakes used that day. */
	static Map<String, Integer> shakes;
	static long nextId;

	static void register(StandInServer s) {
		server = s;
		load("stubs/data/wallet.properties");
		s.routes.put("/api/me/trade/query_list.json", WalletApi::tradeList);
		s.routes.put("/api/me/validate_paypass.json", WalletApi::validatePaypass);
		s.routes.put("/api/me/set_paypass.json", WalletApi::setPaypass);
		s.routes.put("/api/me/querycashcoupon.json", WalletApi::cashCoupon);
		s.routes.put("/api/me/cashcouponlog/query_list.json", WalletApi::cashLogList);
		s.routes.put("/api/me/coupon/query_list.json", WalletApi::couponList);
		s.routes.put("/api/me/shopcard/query_list.json", WalletApi::cardList);
		s.routes.put("/api/me/coupon/count.json", WalletApi::couponCount);
		s.routes.put("/api/me/shopcard/count.json", WalletApi::cardCount);
		s.routes.put("/api/order/pay_deduction.json", WalletApi::shake);
		s.routes.put("/api/order/pay_deduction_surplus.json", WalletApi::shakesLeft);
		s.routes.put("/api/deliveryaddr/adddeliveryaddr.json", p -> saveAddress(p, false));
		s.routes.put("/api/deliveryaddr/updatedeliveryaddr.json", p -> saveAddress(p, true));
		s.routes.put("/api/deliveryaddr/updatetodefault.json", WalletApi::defaultAddress);
		s.routes.put("/api/deliveryaddr/removedeliveryaddr.json", WalletApi::removeAddress);
		s.routes.put("/api/deliveryaddr/query_deliveryaddr_list.json", WalletApi::addressList);
	}

	// ---- wallet and pay password ------------------------------------------------------------------

	/** P8 (signed): the caller's trades, newest first; cate, inout and type filter (0 = any). */
	static Json tradeList(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		long cate = num(p.get("cate"));
		long inOut = num(p.get("inout"));
		long type = num(p.get("type"));
		List<Trade> found = new ArrayList<Trade>();
		for (int i = trades.size() - 1; i >= 0; i--) {
			Trade t = trades.get(i);
			if (t.userId == me.id && (cate == 0 || t.cate == cate) && (inOut == 0 || t.inOut == inOut)
					&& (type == 0 || t.type == type)) {
				found.add(t);
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (Trade t : StandInServer.page(found, p)) {
			list.add(Json.obj("id", t.id, "cate", t.cate, "money", t.money, "inOut", t.inOut, "content", t.content,
					"type", t.type, "createtime", t.createtime, "balance", t.balance, "name", t.name,
					"orderId", t.orderId));
		}
		return Json.reply(0, "查询成功", Json.obj("hasnext", StandInServer.hasNext(found, p), "list", Json.arr(list)));
	}

	/** Records a trade of u's wallet, whose balance is already the one after it. */
	static void trade(User u, int cate, int inOut, double money, String name, long orderId) {
		Trade t = new Trade();
		t.id = ++nextId;
		t.userId = u.id;
		t.cate = cate;
		t.inOut = inOut;
		t.money = money;
		t.balance = u.purseBalance;
		t.type = 2;
		t.name = name;
		t.content = name;
		t.orderId = orderId;
		t.createtime = System.currentTimeMillis();
		trades.add(t);
	}

	/** P6 (signed): password = upper(md5(pay password)). */
	static Json validatePaypass(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		if (me.payPassHash == null) {
			return Json.reply(2, "您还没有设置支付密码", null);
		}
		if (!me.payPassHash.equals(p.get("password"))) {
			return Json.reply(1, "支付密码错误", null);
		}
		return Json.reply(0, "验证成功", null);
	}

	/** P7 (signed): sets password; a user who has one must send it as oldPassword. */
	static Json setPaypass(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		if (isEmpty(p.get("password"))) {
			return Json.reply(1, "支付密码不能为空", null);
		}
		if (me.payPassHash != null && !me.payPassHash.equals(p.get("oldPassword"))) {
			return Json.reply(2, "原支付密码错误", null);
		}
		me.payPassHash = p.get("password");
		return Json.reply(0, "设置成功", null);
	}

	// ---- cash coupons -------------------------------------------------------------------------------

	/** C4 (signed): the cash coupons the caller holds. */
	static Json cashCoupon(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Integer count = cash.get(me.id);
		return Json.reply(0, "查询成功", Json.obj("cashCoupon", count == null ? 0 : count));
	}

	/** C3 (signed): the caller's cash coupon log, newest first; type 1 got, 2 spent, 0 = both. */
	static Json cashLogList(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		long type = num(p.get("type"));
		List<CashLog> found = new ArrayList<CashLog>();
		for (int i = cashLogs.size() - 1; i >= 0; i--) {
			CashLog c = cashLogs.get(i);
			if (c.userId == me.id && (type == 0 || c.type == type)) {
				found.add(c);
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (CashLog c : StandInServer.page(found, p)) {
			list.add(Json.obj("id", c.id, "type", c.type, "count", c.count, "surplus", c.surplus,
					"createtime", c.createtime, "source", c.source));
		}
		return Json.reply(0, "查询成功", Json.obj("hasnext", StandInServer.hasNext(found, p), "list", Json.arr(list)));
	}

	// ---- deduction coupons and the shake lottery -----------------------------------------------------

	/** C2 (signed): the caller's coupons; queryType 1 未使用, 2 已使用, 3 已过期, none = all. */
	static Json couponList(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		long queryType = num(p.get("queryType"));
		long now = System.currentTimeMillis();
		List<Coupon> found = new ArrayList<Coupon>();
		for (int i = coupons.size() - 1; i >= 0; i--) {
			Coupon c = coupons.get(i);
			int state = c.used ? 2 : c.lostTime < now ? 3 : 1;
			if (c.userId == me.id && c.paid && (queryType == 0 || state == queryType)) {
				found.add(c);
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (Coupon c : StandInServer.page(found, p)) {
			Shop shop = server.shops.get(c.shopId);
			list.add(Json.obj("id", c.id, "par", c.par, "price", String.valueOf(c.price), "effectDateTime",
					c.effectTime, "lostDateTime", c.lostTime, "effectDate", date(c.effectTime), "lostDate",
					date(c.lostTime), "shopName", shop == null ? "" : shop.name, "industryName",
					shop == null ? "" : StandInServer.name(server.industries.get(shop.industry)), "code", c.code,
					"shopLogo", String.valueOf(shop == null ? 0 : shop.logo), "priceUsed", c.priceUsed));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/**
	 * C5 (signed): one shake. area = the caller's city code; the shake draws the next prize of that
	 * city and opens a coupon order for it (paid through pay_simple).
	 */
	static Json shake(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		String key = me.id + ":" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int used = shakes.containsKey(key) ? shakes.get(key) : 0;
		if (used >= num(seed.getProperty("shake.perDay"))) {
			return Json.reply(2, "今天的机会用完了，明天再来玩。", null);
		}
		shakes.put(key, used + 1);
		List<String> prizes = new ArrayList<String>();
		for (int n = 1; seed.getProperty("prize." + n + ".shopId") != null; n++) {
			Shop shop = server.shops.get(num(seed.getProperty("prize." + n + ".shopId")));
			StandInServer.Place district = shop == null ? null : server.districts.get(shop.areaId);
			StandInServer.Place city = district == null ? null : server.cities.get(district.parentId);
			if (city != null && city.code.equals(p.get("area"))) {
				prizes.add("prize." + n + ".");
			}
		}
		if (prizes.isEmpty()) {
			return Json.reply(1, "很可惜，什么都没有！", null);
		}
		String k = prizes.get(used % prizes.size());
		long now = System.currentTimeMillis();
		Coupon c = new Coupon();
		c.id = ++nextId;
		c.userId = me.id;
		c.shopId = num(seed.getProperty(k + "shopId"));
		c.code = String.format("8021%08d", coupons.size() + 1);
		c.par = StandInServer.dbl(seed.getProperty(k + "par"));
		c.price = StandInServer.dbl(seed.getProperty(k + "price"));
		c.priceUsed = StandInServer.dbl(seed.getProperty(k + "priceUsed"));
		c.effectTime = now;
		c.lostTime = now + num(seed.getProperty(k + "days")) * DAY;
		c.orderId = 7100000000L + c.id;
		c.paid = false;
		coupons.add(c);
		Shop shop = server.shops.get(c.shopId);
		return Json.reply(0, "摇一摇成功", Json.obj("balance", me.purseBalance, "payMoney", c.price,
				"orderId", c.orderId, "shopId", c.shopId, "deduction", Json.obj("id", c.id, "shopName", shop.name,
						"par", c.par, "price", c.price, "lostDate", date(c.lostTime), "lostTime", c.lostTime,
						"effectDate", date(c.effectTime), "effectTime", c.effectTime)));
	}

	/** C6 (signed): the shakes the caller has left today. */
	static Json shakesLeft(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Integer used = shakes.get(me.id + ":" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		long left = num(seed.getProperty("shake.perDay")) - (used == null ? 0 : used);
		return Json.reply(0, "查询成功", Json.obj("count", Math.max(0, left)));
	}

	static Coupon shakeOrder(long orderId) {
		for (Coupon c : coupons) {
			if (c.orderId == orderId && orderId > 0) {
				return c;
			}
		}
		return null;
	}

	/** P2 for a coupon order of the shake (signed): paid from the wallet (the app sends payType 2). */
	static Json paySimple(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Coupon c = shakeOrder(num(p.get("id")));
		if (c == null || c.userId != me.id) {
			return Json.reply(1, "订单不存在", null);
		}
		if (c.paid) {
			return Json.reply(2, "订单已支付", null);
		}
		if (me.purseId <= 0 || me.purseBalance < c.price) {
			return Json.reply(3, "钱包余额不足", null);
		}
		me.purseBalance -= c.price;
		trade(me, 1, 2, c.price, "摇一摇抵扣券", c.orderId);
		c.paid = true;
		return Json.reply(0, "支付成功", null);
	}

	// ---- delivery addresses --------------------------------------------------------------------------

	/** A1 / A5 (signed): cityabCode, addrStreet, addrPostcode, addrConsignee, addrMobile, ... */
	static Json saveAddress(Map<String, String> p, boolean update) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Address a = update ? address(me.id, num(p.get("addrId"))) : new Address();
		if (a == null) {
			return Json.reply(1, "收货地址不存在", null);
		}
		if (isEmpty(p.get("addrStreet")) || isEmpty(p.get("addrConsignee")) || isEmpty(p.get("addrMobile"))) {
			return Json.reply(2, "收货人、电话和详细地址不能为空", null);
		}
		if (seed.getProperty("region." + p.get("cityabCode")) == null) {
			return Json.reply(3, "请选择收货地区", null);
		}
		a.cityabCode = num(p.get("cityabCode"));
		a.street = p.get("addrStreet");
		a.postcode = p.getOrDefault("addrPostcode", "");
		a.consignee = p.get("addrConsignee");
		a.areaCode = p.getOrDefault("addrAreaCode", "");
		a.telephone = p.getOrDefault("addrTelephone", "");
		a.extension = p.getOrDefault("addrExtension", "");
		a.mobile = p.get("addrMobile");
		if (!update) {
			a.id = ++nextId;
			a.userId = me.id;
			a.createtime = System.currentTimeMillis();
			a.isDefault = addressesOf(me.id).isEmpty() ? 1 : 0;
			addresses.add(a);
		}
		return Json.reply(0, update ? "修改成功" : "添加成功", null);
	}

	/** A2 (signed): addrId becomes the caller's only default address. */
	static Json defaultAddress(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Address a = address(me.id, num(p.get("addrId")));
		if (a == null) {
			return Json.reply(1, "收货地址不存在", null);
		}
		for (Address other : addressesOf(me.id)) {
			other.isDefault = other == a ? 1 : 0;
		}
		return Json.reply(0, "设置成功", null);
	}

	/** A3 (signed). */
	static Json removeAddress(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Address a = address(me.id, num(p.get("addrId")));
		if (a == null) {
			return Json.reply(1, "收货地址不存在", null);
		}
		addresses.remove(a);
		return Json.reply(0, "删除成功", null);
	}

	/** A4 (signed): the default address first, then the newest first. */
	static Json addressList(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		List<Address> found = addressesOf(me.id);
		List<Json> list = new ArrayList<Json>();
		for (Address a : StandInServer.page(found, p)) {
			list.add(Json.obj("addrId", a.id, "userId", a.userId, "cityabCode", a.cityabCode, "addrStreet", a.street,
					"addrPostcode", a.postcode, "addrConsignee", a.consignee, "addrAreaCode", a.areaCode,
					"addrTelephone", a.telephone, "addrExtension", a.extension, "addrMobile", a.mobile,
					"addrIsDefault", a.isDefault, "addrIsUsed", 1, "addrCreatetime", a.createtime,
					"cityabCodeName", seed.getProperty("region." + a.cityabCode, "")));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/** userId's addresses, the default first, then the newest first. */
	static List<Address> addressesOf(long userId) {
		List<Address> list = new ArrayList<Address>();
		for (int i = addresses.size() - 1; i >= 0; i--) {
			Address a = addresses.get(i);
			if (a.userId == userId) {
				list.add(a.isDefault == 1 ? 0 : list.size(), a);
			}
		}
		return list;
	}

	static Address address(long userId, long addrId) {
		for (Address a : addresses) {
			if (a.userId == userId && a.id == addrId) {
				return a;
			}
		}
		return null;
	}

	// ---- member cards -----------------------------------------------------------------------------

	/**
	 * C8 (signed): how many paid coupons the caller holds; effect=1 counts only those still usable
	 * (not used, not expired).
	 */
	static Json couponCount(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		boolean usable = num(p.get("effect")) == 1;
		long now = System.currentTimeMillis();
		int count = 0;
		for (Coupon c : coupons) {
			if (c.userId == me.id && c.paid && (!usable || !c.used && c.lostTime >= now)) {
				count++;
			}
		}
		return Json.reply(0, "查询成功", Json.obj("count", count));
	}

	/**
	 * C7 (signed): how many member cards the caller holds.
	 */
	static Json cardCount(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		int count = 0;
		for (Card c : cards) {
			if (c.userId == me.id) {
				count++;
			}
		}
		return Json.reply(0, "查询成功", Json.obj("count", count));
	}

	/** C1 (signed): the caller's member cards. */
	static Json cardList(Map<String, String> p) {
		User me = server.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		List<Card> found = new ArrayList<Card>();
		for (Card c : cards) {
			if (c.userId == me.id) {
				found.add(c);
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (Card c : StandInServer.page(found, p)) {
			Shop shop = server.shops.get(c.shopId);
			list.add(Json.obj("id", c.id, "shopName", shop == null ? "" : shop.name, "balance", c.balance,
					"discount", c.discount, "level", c.level, "shopId", c.shopId, "logo", shop == null ? 0 : shop.logo,
					"tel", c.tel));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	// ---- seed ------------------------------------------------------------------------------------

	static void load(String file) {
		seed = new Properties();
		try {
			Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8);
			try {
				seed.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		trades = new ArrayList<Trade>();
		coupons = new ArrayList<Coupon>();
		cashLogs = new ArrayList<CashLog>();
		cash = new HashMap<Long, Integer>();
		addresses = new ArrayList<Address>();
		cards = new ArrayList<Card>();
		shakes = new HashMap<String, Integer>();
		nextId = 9000000000L;
		long now = System.currentTimeMillis();
		for (int n = 1; seed.getProperty("trade." + n + ".userId") != null; n++) {
			String k = "trade." + n + ".";
			Trade t = new Trade();
			t.id = n;
			t.userId = num(seed.getProperty(k + "userId"));
			t.cate = (int) num(seed.getProperty(k + "cate"));
			t.inOut = (int) num(seed.getProperty(k + "inOut"));
			t.money = StandInServer.dbl(seed.getProperty(k + "money"));
			t.balance = StandInServer.dbl(seed.getProperty(k + "balance"));
			t.type = (int) num(seed.getProperty(k + "type"));
			t.name = seed.getProperty(k + "name", "");
			t.content = seed.getProperty(k + "content", "");
			t.orderId = num(seed.getProperty(k + "orderId"));
			t.createtime = now - num(seed.getProperty(k + "hoursAgo")) * 3600000L;
			trades.add(t);
		}
		for (int n = 1; seed.getProperty("coupon." + n + ".userId") != null; n++) {
			String k = "coupon." + n + ".";
			Coupon c = new Coupon();
			c.id = n;
			c.userId = num(seed.getProperty(k + "userId"));
			c.shopId = num(seed.getProperty(k + "shopId"));
			c.code = seed.getProperty(k + "code", "");
			c.par = StandInServer.dbl(seed.getProperty(k + "par"));
			c.price = StandInServer.dbl(seed.getProperty(k + "price"));
			c.priceUsed = StandInServer.dbl(seed.getProperty(k + "priceUsed"));
			c.effectTime = now + num(seed.getProperty(k + "effectDays")) * DAY;
			c.lostTime = now + num(seed.getProperty(k + "lostDays")) * DAY;
			c.used = num(seed.getProperty(k + "used")) == 1;
			coupons.add(c);
		}
		for (int n = 1; seed.getProperty("cashlog." + n + ".userId") != null; n++) {
			String k = "cashlog." + n + ".";
			CashLog c = new CashLog();
			c.id = n;
			c.userId = num(seed.getProperty(k + "userId"));
			c.type = (int) num(seed.getProperty(k + "type"));
			c.count = (int) num(seed.getProperty(k + "count"));
			c.surplus = (int) num(seed.getProperty(k + "surplus"));
			c.source = (int) num(seed.getProperty(k + "source"));
			c.createtime = now - num(seed.getProperty(k + "hoursAgo")) * 3600000L;
			cashLogs.add(c);
		}
		for (String name : seed.stringPropertyNames()) {
			if (name.startsWith("cash.")) {
				cash.put(num(name.substring(5)), (int) num(seed.getProperty(name)));
			}
		}
		for (int n = 1; seed.getProperty("addr." + n + ".userId") != null; n++) {
			String k = "addr." + n + ".";
			Address a = new Address();
			a.id = n;
			a.userId = num(seed.getProperty(k + "userId"));
			a.cityabCode = num(seed.getProperty(k + "cityabCode"));
			a.street = seed.getProperty(k + "street", "");
			a.postcode = seed.getProperty(k + "postcode", "");
			a.consignee = seed.getProperty(k + "consignee", "");
			a.mobile = seed.getProperty(k + "mobile", "");
			a.isDefault = (int) num(seed.getProperty(k + "isDefault"));
			a.createtime = now;
			addresses.add(a);
		}
		for (int n = 1; seed.getProperty("card." + n + ".userId") != null; n++) {
			String k = "card." + n + ".";
			Card c = new Card();
			c.id = n;
			c.userId = num(seed.getProperty(k + "userId"));
			c.shopId = num(seed.getProperty(k + "shopId"));
			c.balance = StandInServer.dbl(seed.getProperty(k + "balance"));
			c.discount = seed.getProperty(k + "discount", "1");
			c.level = (int) num(seed.getProperty(k + "level"));
			c.tel = seed.getProperty(k + "tel", "");
			cards.add(c);
		}
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(time));
	}

	static long num(String s) {
		return StandInServer.num(s, 0);
	}

	static boolean isEmpty(String s) {
		return StandInServer.isEmpty(s);
	}
}
