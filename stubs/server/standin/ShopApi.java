/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for shops, goods, reviews, favourites and reports.
 * Its state beside the server's shops and products (shop details, menus, goods details, reviews,
 * favourite goods, reports) lives in the ShopApi each StandInServer registers, seeded from
 * stubs/data/shop.properties. The reviews a shop shows are the seeded ones here and those
 * OrderApi's evaluate/insert keeps (OrderApi.evaluations); a shop's score and judge are computed
 * from them (rate).
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

final class ShopApi {

	/** What the shop page shows beyond the list's fields. */
	static class ShopMore {
		long userId;
		String tel = "";
		String businessTime = "";
		String microSite = "";
		int isOldMicroSite;
		long banner;
		List<Long> photos = new ArrayList<Long>();
	}

	/** A product's menu category, stock, state (1 on sale, 2 taken off, 3 shop closed) and photos. */
	static class Goods {
		long category;
		int stock;
		int state = 1;
		List<Long> photos = new ArrayList<Long>();
	}

	static class Category {
		long id;
		long shopId;
		String name;
	}

	private static final Map<StandInServer, ShopApi> APIS = new WeakHashMap<StandInServer, ShopApi>();

	final Map<Long, ShopMore> shopMore = new HashMap<Long, ShopMore>();
	final List<Category> categories = new ArrayList<Category>();
	final Map<Long, Goods> goods = new HashMap<Long, Goods>();
	/** userId -> collected product ids, latest first. */
	final Map<Long, List<Long>> collectGoods = new HashMap<Long, List<Long>>();
	final List<OrderApi.Evaluation> evaluations = new ArrayList<OrderApi.Evaluation>();
	/** Reports (S9): userId, shopId, type, content. */
	final List<Object[]> complaints = new ArrayList<Object[]>();

	/** The details of productId (a product without seeded details: on sale, no stock, no photos). */
	Goods goods(long productId) {
		Goods g = goods.get(productId);
		if (g == null) {
			g = new Goods();
			goods.put(productId, g);
		}
		return g;
	}

	static void register(StandInServer s) throws IOException {
		ShopApi api = new ShopApi();
		api.load(s, "stubs/data/shop.properties");
		synchronized (APIS) {
			APIS.put(s, api);
		}
		for (StandInServer.Shop shop : s.shops.values()) {
			rate(s, shop);
		}
		s.routes.put("/api/shop/query.json", p -> api.shopInfo(s, p));
		s.routes.put("/api/shop/photo/query_list.json", p -> api.shopPhotos(s, p));
		s.routes.put("/api/shop/collect.json", p -> api.collectShop(s, p, true));
		s.routes.put("/api/shop/remove_collect.json", p -> api.collectShop(s, p, false));
		s.routes.put("/api/me/visit/add.json", p -> api.visit(s, p));
		s.routes.put("/api/examine/complain_shop.json", p -> api.complain(s, p));
		s.routes.put("/api/evaluate/query_list.json", p -> api.evaluationList(s, p));
		s.routes.put("/api/shop/product/query_list.json", p -> api.menu(s, p));
		s.routes.put("/api/shop/product/query_photos.json", p -> api.goodsPhotos(s, p));
		s.routes.put("/api/shop/product/query_collect.json", p -> api.collectGoodsList(s, p));
		s.routes.put("/api/shop/product/collect.json", p -> api.collectGoods(s, p, true));
		s.routes.put("/api/shop/product/remove_collect.json", p -> api.collectGoods(s, p, false));
	}

	/** The reviews of shopId: the seeded ones and those OrderApi's evaluate/insert keeps. */
	static List<OrderApi.Evaluation> reviews(StandInServer s, long shopId) {
		List<OrderApi.Evaluation> all = new ArrayList<OrderApi.Evaluation>();
		List<OrderApi.Evaluation> both = new ArrayList<OrderApi.Evaluation>();
		synchronized (APIS) {
			both.addAll(APIS.get(s).evaluations);
		}
		if (OrderApi.of(s) != null) {
			both.addAll(OrderApi.of(s).evaluations);
		}
		for (OrderApi.Evaluation e : both) {
			if (e.shopId == shopId) {
				all.add(e);
			}
		}
		return all;
	}

	/** A shop's score (the mean of its reviews' scores, to one decimal; 0 = none) and judge (how many reviews). */
	static void rate(StandInServer s, StandInServer.Shop shop) {
		List<OrderApi.Evaluation> all = reviews(s, shop.id);
		double scores = 0;
		for (OrderApi.Evaluation e : all) {
			scores += e.score;
		}
		shop.judge = all.size();
		shop.score = all.isEmpty() ? 0 : Math.round(scores / all.size() * 10) / 10.0;
	}

	/**
	 * S2, ShopCall.getShopInfo (signed): id, x/y the caller's position. The shop's place goes out
	 * as the app sends its own: x the latitude, y the longitude (ShopFragment and WebViewJS hand
	 * what ShopInfoParse stores from x to the map as the latitude).
	 */
	Json shopInfo(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Shop shop = s.shops.get(StandInServer.num(p.get("id"), 0));
		if (shop == null) {
			return Json.reply(1, "该店铺不存在", null);
		}
		ShopMore more = shopMore.containsKey(shop.id) ? shopMore.get(shop.id) : new ShopMore();
		double[] at = StandInServer.position(p);
		// userPurse: the caller's member card at this shop (WalletApi's), {} = none.
		Json purse = Json.obj();
		for (WalletApi.Card c : WalletApi.cards == null ? new ArrayList<WalletApi.Card>() : WalletApi.cards) {
			if (c.userId == me.id && c.shopId == shop.id) {
				purse = Json.obj("balance", c.balance, "id", c.id, "level", c.level);
			}
		}
		return Json.reply(0, "查询成功", Json.obj("id", shop.id, "name", shop.name, "icons", shop.icons,
				"score", shop.score, "judge", shop.judge, "address", shop.address,
				"areaName", StandInServer.name(s.districts.get(shop.areaId)),
				"industryName", StandInServer.name(s.industries.get(shop.industry)),
				"dis", Math.round(StandInServer.dis(at, shop.lng, shop.lat)), "logo", shop.logo,
				"banner", more.banner, "coReRate", shop.coReRate, "maxCashCoupon", shop.maxCashCoupon,
				"userId", more.userId, "userPurse", purse, "x", shop.lat, "y", shop.lng,
				"tel", more.tel, "businessTime", more.businessTime, "microSite", more.microSite,
				"isOldMicroSite", more.isOldMicroSite));
	}

	/** S3, ShopCall.getShopPics (unsigned): the album of shop id. */
	Json shopPhotos(StandInServer s, Map<String, String> p) {
		long id = StandInServer.num(p.get("id"), 0);
		if (!s.shops.containsKey(id)) {
			return Json.reply(1, "该店铺不存在", null);
		}
		List<Long> photos = shopMore.containsKey(id) ? shopMore.get(id).photos : new ArrayList<Long>();
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(StandInServer.page(photos, p))));
	}

	/** S6/S7, ShopCall.shopCollect / shopCollectRemove (signed): id shopId; S5 lists the caller's collectShops. */
	Json collectShop(StandInServer s, Map<String, String> p, boolean add) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Long id = StandInServer.num(p.get("id"), 0);
		if (!s.shops.containsKey(id)) {
			return Json.reply(1, "该店铺不存在", null);
		}
		if (add == me.collectShops.contains(id)) {
			return Json.reply(2, add ? "您已收藏过该店铺" : "您没有收藏该店铺", null);
		}
		if (add) {
			me.collectShops.add(0, id);
		} else {
			me.collectShops.remove(id);
		}
		return Json.reply(0, add ? "收藏成功" : "收藏已取消", null);
	}

	/** S8, ShopCall.visitAdd (signed): id, type 2 = a product viewed (GoodsAlertDialog), which counts to its browse. */
	Json visit(StandInServer s, Map<String, String> p) {
		if (s.signedUser(p) == null) {
			return StandInServer.badSign();
		}
		long id = StandInServer.num(p.get("id"), 0);
		for (StandInServer.Product g : s.products) {
			if (g.id == id && "2".equals(p.get("type"))) {
				g.browse++;
				return Json.reply(0, "添加成功", null);
			}
		}
		return Json.reply(1, "浏览对象不存在", null);
	}

	/** S9, ShopCall.reportShop (signed): type (1-3 preset reasons, 4 own words), content, shopId. */
	Json complain(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		long shopId = StandInServer.num(p.get("shopId"), 0);
		long type = StandInServer.num(p.get("type"), 0);
		String content = p.get("content") == null ? "" : p.get("content").trim();
		if (!s.shops.containsKey(shopId)) {
			return Json.reply(1, "该店铺不存在", null);
		}
		if (type < 1 || type > 4 || content.isEmpty()) {
			return Json.reply(2, "请选择举报类型或输入举报内容", null);
		}
		complaints.add(new Object[] { me.id, shopId, type, content });
		return Json.reply(0, "举报成功", null);
	}

	/**
	 * S10, ShopCall.getEvaluateList (unsigned) and getEvaluateNum (signed): the reviews of shopId,
	 * newest first; level 1-3 filters (0 or none = all); photoCount caps the photos of each;
	 * statistics=1 adds the counts of all the shop's reviews.
	 */
	Json evaluationList(StandInServer s, Map<String, String> p) {
		long shopId = StandInServer.num(p.get("shopId"), 0);
		long level = StandInServer.num(p.get("level"), 0);
		int photoCount = (int) StandInServer.num(p.get("photoCount"), 0);
		List<OrderApi.Evaluation> all = reviews(s, shopId);
		List<OrderApi.Evaluation> found = new ArrayList<OrderApi.Evaluation>();
		int[] levels = new int[4];
		for (OrderApi.Evaluation e : all) {
			levels[Math.max(0, Math.min(3, e.level))]++;
			if (level <= 0 || e.level == level) {
				found.add(e);
			}
		}
		found.sort((a, b) -> Long.compare(b.dateTime, a.dateTime));
		StandInServer.Shop shop = s.shops.get(shopId);
		List<Json> list = new ArrayList<Json>();
		for (OrderApi.Evaluation e : StandInServer.page(found, p)) {
			StandInServer.User u = s.users.get(e.userId);
			List<Long> photos = photoCount > 0 && e.photoIds.size() > photoCount ? e.photoIds.subList(0, photoCount) : e.photoIds;
			list.add(Json.obj("id", e.id, "orderId", e.orderId, "userLogoId", u == null ? 0 : u.logo,
					"userName", u == null ? "" : u.name, "dateTime", e.dateTime,
					"score", e.score, "name", e.name, "anonymous", e.anonymous, "showOrder", e.showOrder,
					"content", e.content, "reply", Json.obj("userName", shop == null ? "" : shop.name, "content", e.reply),
					"photos", Json.arr(photos)));
		}
		if (!"1".equals(p.get("statistics"))) {
			return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
		}
		Json statistics = Json.obj("total", all.size(), "score", shop == null ? 0 : shop.score,
				"positive", levels[1], "neutral", levels[2], "negative", levels[3]);
		return Json.reply(0, "查询成功", Json.obj("statistics", statistics, "list", Json.arr(list)));
	}

	/**
	 * G1, ShopCall.getShopProduct (signed when logged in): the menu of shopId, categories (start/limit,
	 * classifyId = one) with their goods on sale; icons bit 0 = the caller collected it.
	 */
	Json menu(StandInServer s, Map<String, String> p) {
		StandInServer.User me = null;
		if (p.containsKey("userId")) {
			me = s.signedUser(p);
			if (me == null) {
				return StandInServer.badSign();
			}
		}
		long shopId = StandInServer.num(p.get("shopId"), 0);
		long classifyId = StandInServer.num(p.get("classifyId"), 0);
		if (!s.shops.containsKey(shopId)) {
			return Json.reply(1, "该店铺不存在", null);
		}
		List<Long> mine = me == null || !collectGoods.containsKey(me.id) ? new ArrayList<Long>() : collectGoods.get(me.id);
		List<Category> found = new ArrayList<Category>();
		for (Category c : categories) {
			if (c.shopId == shopId && (classifyId <= 0 || c.id == classifyId)) {
				found.add(c);
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (Category c : StandInServer.page(found, p)) {
			List<Json> items = new ArrayList<Json>();
			for (StandInServer.Product g : s.productsOf(shopId)) {
				Goods more = goods(g.id);
				if (more.category == c.id && more.state == 1) {
					items.add(Json.obj("id", g.id, "name", g.name, "stock", more.stock, "price", g.price, "sell", g.sell,
							"icons", mine.contains(g.id) ? 1 : 0, "logo", g.logo, "disPrice", g.disPrice));
				}
			}
			list.add(Json.obj("id", c.id, "name", c.name, "products", Json.arr(items)));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/** G2, ShopCall.queryPhotos (unsigned): the photos of product id. */
	Json goodsPhotos(StandInServer s, Map<String, String> p) {
		long id = StandInServer.num(p.get("id"), 0);
		if (product(s, id) == null) {
			return Json.reply(1, "该商品不存在", null);
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(StandInServer.page(goods(id).photos, p))));
	}

	/**
	 * G3, ShopCall.getGoodCollectList (signed): the caller's collected goods, state filters (0 or none
	 * = all); statistics=1 adds the counts by state (sell 1, undercarriage 2, closeDown 3).
	 */
	Json collectGoodsList(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		long state = StandInServer.num(p.get("state"), 0);
		int[] states = new int[4];
		List<StandInServer.Product> found = new ArrayList<StandInServer.Product>();
		for (long id : collectGoods.containsKey(me.id) ? collectGoods.get(me.id) : new ArrayList<Long>()) {
			StandInServer.Product g = product(s, id);
			if (g == null) {
				continue;
			}
			int st = goods(id).state;
			states[Math.max(0, Math.min(3, st))]++;
			if (state <= 0 || st == state) {
				found.add(g);
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (StandInServer.Product g : StandInServer.page(found, p)) {
			Goods more = goods(g.id);
			list.add(Json.obj("id", g.id, "name", g.name, "stock", more.stock, "price", g.price, "sell", g.sell,
					"logo", g.logo, "state", more.state, "shopId", g.shopId));
		}
		Json result = "1".equals(p.get("statistics"))
				? Json.obj("statistics", Json.obj("sell", states[1], "undercarriage", states[2], "closeDown", states[3]),
						"list", Json.arr(list))
				: Json.obj("list", Json.arr(list));
		return Json.reply(0, "查询成功", result);
	}

	/** G4/G5, ShopCall.productCollect / productCollectRemove (signed): id productId. */
	Json collectGoods(StandInServer s, Map<String, String> p, boolean add) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Long id = StandInServer.num(p.get("id"), 0);
		if (product(s, id) == null) {
			return Json.reply(1, "该商品不存在", null);
		}
		List<Long> mine = collectGoods.get(me.id);
		if (mine == null) {
			mine = new ArrayList<Long>();
			collectGoods.put(me.id, mine);
		}
		if (add == mine.contains(id)) {
			return Json.reply(2, add ? "您已收藏过该商品" : "您没有收藏该商品", null);
		}
		if (add) {
			mine.add(0, id);
		} else {
			mine.remove(id);
		}
		return Json.reply(0, add ? "收藏成功" : "收藏已取消", null);
	}

	static StandInServer.Product product(StandInServer s, long id) {
		for (StandInServer.Product g : s.products) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	void load(StandInServer s, String file) throws IOException {
		Properties seed = new Properties();
		Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8);
		try {
			seed.load(in);
		} finally {
			in.close();
		}
		for (long shopId : s.shops.keySet()) {
			String k = "shop." + shopId + ".";
			if (seed.getProperty(k + "tel") == null) {
				continue;
			}
			ShopMore more = new ShopMore();
			more.userId = StandInServer.num(seed.getProperty(k + "userId"), 0);
			more.tel = seed.getProperty(k + "tel", "");
			more.businessTime = seed.getProperty(k + "businessTime", "");
			more.microSite = seed.getProperty(k + "microSite", "");
			more.isOldMicroSite = (int) StandInServer.num(seed.getProperty(k + "isOldMicroSite"), 0);
			more.banner = StandInServer.num(seed.getProperty(k + "banner"), 0);
			more.photos = StandInServer.ids(seed.getProperty(k + "photos", ""));
			shopMore.put(shopId, more);
		}
		for (int n = 1; seed.getProperty("category." + n + ".id") != null; n++) {
			Category c = new Category();
			c.id = StandInServer.num(seed.getProperty("category." + n + ".id"), 0);
			c.shopId = StandInServer.num(seed.getProperty("category." + n + ".shopId"), 0);
			c.name = seed.getProperty("category." + n + ".name", "");
			categories.add(c);
		}
		for (int n = 1; seed.getProperty("product." + n + ".id") != null; n++) {
			String k = "product." + n + ".";
			StandInServer.Product g = new StandInServer.Product();
			g.id = StandInServer.num(seed.getProperty(k + "id"), 0);
			g.shopId = StandInServer.num(seed.getProperty(k + "shopId"), 0);
			g.name = seed.getProperty(k + "name", "");
			g.logo = StandInServer.num(seed.getProperty(k + "logo"), 0);
			g.price = StandInServer.dbl(seed.getProperty(k + "price"));
			g.oldPrice = StandInServer.dbl(seed.getProperty(k + "oldPrice"));
			g.disPrice = StandInServer.dbl(seed.getProperty(k + "disPrice"));
			g.sell = (int) StandInServer.num(seed.getProperty(k + "sell"), 0);
			g.browse = (int) StandInServer.num(seed.getProperty(k + "browse"), 0);
			s.products.add(g);
		}
		for (StandInServer.Product g : s.products) {
			String k = "goods." + g.id + ".";
			Goods more = goods(g.id);
			more.category = StandInServer.num(seed.getProperty(k + "category"), 0);
			more.stock = (int) StandInServer.num(seed.getProperty(k + "stock"), 0);
			more.state = (int) StandInServer.num(seed.getProperty(k + "state"), 1);
			more.photos = StandInServer.ids(seed.getProperty(k + "photos", ""));
		}
		for (long userId : s.users.keySet()) {
			collectGoods.put(userId, StandInServer.ids(seed.getProperty("collectGoods." + userId, "")));
		}
		long now = System.currentTimeMillis();
		for (int n = 1; seed.getProperty("evaluation." + n + ".id") != null; n++) {
			String k = "evaluation." + n + ".";
			OrderApi.Evaluation e = new OrderApi.Evaluation();
			e.id = StandInServer.num(seed.getProperty(k + "id"), 0);
			e.orderId = StandInServer.num(seed.getProperty(k + "orderId"), 0);
			e.shopId = StandInServer.num(seed.getProperty(k + "shopId"), 0);
			e.userId = StandInServer.num(seed.getProperty(k + "userId"), 0);
			e.score = (int) StandInServer.num(seed.getProperty(k + "score"), 0);
			e.level = (int) StandInServer.num(seed.getProperty(k + "level"), 0);
			e.content = seed.getProperty(k + "content", "");
			e.photoIds = StandInServer.ids(seed.getProperty(k + "photos", ""));
			e.anonymous = "1".equals(seed.getProperty(k + "anonymous"));
			e.showOrder = "1".equals(seed.getProperty(k + "showOrder"));
			e.reply = seed.getProperty(k + "reply", "");
			e.name = seed.getProperty(k + "name", "");
			e.dateTime = now - StandInServer.num(seed.getProperty(k + "daysAgo"), 0) * WalletApi.DAY;
			evaluations.add(e);
		}
	}
}
