/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for orders, their payment,
 * refunds and evaluations and the sound-wave pay codes. Orders name the shops and
 * products of the server's state and are paid from the users' wallets (User.purseBalance) or member
 * cards; deduction coupons, cash coupons, delivery addresses, member cards and the wallet's trades
 * are WalletApi's. Seeded orders come from stubs/data/order.properties (another file through
 * -Dstandin.orders=...).
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OrderApi {

	/** Order states as the app names them (OrderInfo): 1 待付款 .. 8 交易关闭. */
	static final int UNPAID = 1;
	static final int PAID = 2;
	static final int SHIPPED = 3;
	static final int TO_CONSUME = 4;
	static final int DONE = 5;
	static final int CLOSED = 8;

	/** One line of an order: a product of the shop, or (price > 0, type 5) a sum to pay elsewhere. */
	static class Line {
		long productId;
		int count;
		double price;
	}

	static class Order {
		long id;
		long userId;
		long shopId;
		/** 1 goods, 5 a sum paid through Alipay / WeChat Pay. */
		int type;
		List<Line> lines = new ArrayList<Line>();
		int state = UNPAID;
		/** 2 = 待评价 (after receipt), 1 = evaluated, 0 = not yet. */
		int evaluateState;
		/** 0 none, 1 退款中, 2 退款成功, 3 卖家已拒绝, 4 退款关闭. */
		int refundState;
		/** 1 到店消费, 2 送货上门 (order/compute sets it). */
		int way;
		long addrId;
		/** The delivery address as it was when the order was settled: consignee, mobile, address. */
		String[] addr;
		String remark = "";
		int payType = 2;
		List<Long> deductionIds = new ArrayList<Long>();
		int cashCoupon;
		double payMoney;
		long createTime;
		String theCode = "";
		String compName = "";
		long bill;
		boolean deleted;
	}

	static class Refund {
		long id;
		long orderId;
		int type;
		int state;
		double money;
		int reason;
		String desc;
		long time;
		List<Long> photoIds;
	}

	/** An evaluation of a finished order; the shop's reviews (evaluate/query_list) list these. */
	static class Evaluation {
		long id;
		long orderId;
		long shopId;
		long userId;
		String content;
		List<Long> photoIds;
		int score;
		int level;
		boolean anonymous;
		boolean showOrder;
		long dateTime;
		/** A seeded review's shop answer ("" = none) and what was bought. */
		String reply = "";
		String name = "";
	}

	private static final Map<StandInServer, OrderApi> APIS = new WeakHashMap<StandInServer, OrderApi>();

	final StandInServer s;
	final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	final List<Refund> refunds = new ArrayList<Refund>();
	final List<Evaluation> evaluations = new ArrayList<Evaluation>();
	/** orderId -> the 4-digit code the shop's speaker plays for it (wave/send.json). */
	final Map<Long, String> waveCodes = new LinkedHashMap<Long, String>();
	final Random random = new Random();
	long lastId = 5000000000L;

	private OrderApi(StandInServer s) {
		this.s = s;
	}

	static void register(StandInServer s) {
		OrderApi a = new OrderApi(s);
		try {
			a.load("stubs/data/order.properties");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		synchronized (APIS) {
			APIS.put(s, a);
		}
		s.routes.put("/api/order/create.json", a::create);
		s.routes.put("/api/order/query.json", a::query);
		s.routes.put("/api/order/copy.json", a::copy);
		s.routes.put("/api/order/compute.json", a::compute);
		s.routes.put("/api/order/pay.json", a::pay);
		s.routes.put("/api/order/pay_simple.json", a::paySimple);
		s.routes.put("/api/wave/send.json", a::waveSend);
		s.routes.put("/api/me/order/query_list.json", a::myList);
		s.routes.put("/api/order/close.json", a::close);
		s.routes.put("/api/order/delete.json", a::delete);
		s.routes.put("/api/order/receipt.json", a::receipt);
		s.routes.put("/api/order/refund.json", a::refund);
		s.routes.put("/api/order/cancelrefund.json", a::cancelRefund);
		s.routes.put("/api/order/query_refund.json", a::queryRefund);
		s.routes.put("/api/evaluate/insert.json", a::evaluate);
	}

	static OrderApi of(StandInServer s) {
		synchronized (APIS) {
			return APIS.get(s);
		}
	}

	/** The code the shop's speaker plays for orderId after wave/send.json (what a microphone there hears), or null. */
	public static String waveCode(StandInServer s, long orderId) {
		synchronized (s) {
			return of(s).waveCodes.get(orderId);
		}
	}

	// ---- endpoints -------------------------------------------------------------------------------

	/** O1 (signed): shopId + products [{id,count,type 1}] of that shop, or shopId 0 + [{price,type 5}]. */
	Json create(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = new Order();
		o.type = (int) StandInServer.num(p.get("type"), 1);
		o.shopId = StandInServer.num(p.get("shopId"), 0);
		for (Map<String, String> item : items(p.get("products"))) {
			Line line = new Line();
			line.productId = StandInServer.num(item.get("id"), 0);
			line.count = (int) StandInServer.num(item.get("count"), 0);
			line.price = o.type == 1 ? 0 : StandInServer.dbl(item.get("price"));
			StandInServer.Product g = product(line.productId);
			if (line.count <= 0 || (o.type == 1 ? g == null || g.shopId != o.shopId : line.price <= 0)) {
				return Json.reply(1, "商品信息有误", null);
			}
			o.lines.add(line);
		}
		if (o.lines.isEmpty() || o.type == 1 && !s.shops.containsKey(o.shopId)) {
			return Json.reply(1, "请添加商品！", null);
		}
		add(o, me.id);
		return Json.reply(0, "下单成功", Json.obj("orderId", o.id));
	}

	/** O2 (signed): the order id; setUser=1 = the caller's own order, else any order (its goods). */
	Json query(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = orders.get(StandInServer.num(p.get("id"), 0));
		if (o == null || o.deleted || "1".equals(p.get("setUser")) && o.userId != me.id) {
			return Json.reply(1, "订单不存在", null);
		}
		StandInServer.Shop shop = s.shops.get(o.shopId);
		StandInServer.User owner = s.users.get(o.userId);
		WalletApi.Card card = card(o);
		double total = total(o);
		List<Json> deductions = new ArrayList<Json>();
		for (WalletApi.Coupon c : coupons(o)) {
			deductions.add(Json.obj("id", c.id, "code", c.code, "effectDate", WalletApi.date(c.effectTime),
					"lostDate", WalletApi.date(c.lostTime), "par", (int) c.par, "priceUsed", (int) c.priceUsed,
					"shopId", c.shopId, "shopLogo", String.valueOf(shop.logo), "shopName", shop.name, "single", true,
					"isuse", o.deductionIds.contains(c.id)));
		}
		return Json.reply(0, "查询成功", Json.obj("id", o.id, "totalMoney", total, "payMoney", o.payMoney,
				"createTime", o.createTime, "way", o.way, "theCode", o.theCode, "bill", o.bill, "compName", o.compName,
				"state", o.state, "evaluateState", o.evaluateState, "refundState", o.refundState, "remark", o.remark,
				"payType", o.payType, "maxCashCoupon", maxCash(o), "userCashPoupon", cash(o.userId),
				"orderCashPoupon", o.cashCoupon, "canUseCashCoupon", maxCash(o),
				"returnCashCoupon", shop == null ? 0 : (int) (total * shop.coReRate / 100),
				"shop", shop == null ? Json.obj("id", 0, "name", "", "score", 0, "addr", "", "judge", 0, "shopUserId", 0)
						: Json.obj("id", shop.id, "name", shop.name, "score", shop.score, "addr", shop.address,
								"judge", shop.judge, "shopUserId", 0),
				"deliveryAddress", o.way != 2 || o.addr == null ? Json.obj()
						: Json.obj("addrId", o.addrId, "addrConsignee", o.addr[0], "addrMobile", o.addr[1], "addr", o.addr[2]),
				"userId", o.userId, "deductionAndVoucherJointUse", false,
				"deductions", Json.arr(deductions), "vouchers", Json.arr(new ArrayList<Json>()),
				"products", products(o, false), "hasShopCard", card != null, "useShopCard", o.payType == 1,
				"shopCard", Json.obj("balance", card == null ? 0 : card.balance,
						"discount", card == null ? 1 : StandInServer.dbl(card.discount), "id", card == null ? 0 : card.id,
						"level", card == null ? 0 : card.level),
				"userPurse", Json.obj("balance", owner.purseBalance, "discount", 1, "id", owner.purseId,
						"level", owner.purseLevel),
				"hasUserPurse", owner.purseId > 0, "useUserPurse", o.payType == 2));
	}

	/** O3 (signed): a new unpaid order of the caller with the goods of orderId (a shop's order QR code). */
	Json copy(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order from = orders.get(StandInServer.num(p.get("orderId"), 0));
		if (from == null || from.type != 1) {
			return Json.reply(1, "订单不存在", null);
		}
		Order o = new Order();
		o.type = 1;
		o.shopId = from.shopId;
		o.lines.addAll(from.lines);
		add(o, me.id);
		return Json.reply(0, "下单成功", Json.obj("orderId", o.id));
	}

	/**
	 * O4 (signed): settles the caller's unpaid order: orderWay 1 in the shop / 2 delivered to addrId,
	 * remark, deductionIds (coupons of the shop), cashPoupon, payType; stores them and answers the
	 * sum to pay and the balance it is paid from.
	 */
	Json compute(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("id"));
		if (o == null || o.state != UNPAID) {
			return Json.reply(1, "订单不存在或已支付", null);
		}
		int way = (int) StandInServer.num(p.get("orderWay"), 0);
		WalletApi.Address a = WalletApi.addresses == null ? null
				: WalletApi.address(me.id, StandInServer.num(p.get("addrId"), 0));
		if (way != 1 && way != 2) {
			return Json.reply(2, "请选择到店消费或送货上门", null);
		}
		if (way == 2 && a == null) {
			return Json.reply(2, "收货地址不能为空", null);
		}
		String error = settle(o, me, p);
		if (error != null) {
			return Json.reply(3, error, null);
		}
		o.way = way;
		o.addrId = way == 2 ? a.id : 0;
		o.addr = way == 2 ? new String[] { a.consignee, a.mobile,
				WalletApi.seed.getProperty("region." + a.cityabCode, "") + a.street } : null;
		o.remark = p.get("remark") == null ? "" : p.get("remark");
		WalletApi.Card card = card(o);
		return Json.reply(0, "结算成功", Json.obj("balance", o.payType == 1 && card != null ? card.balance
				: me.purseBalance, "payMoney", o.payMoney));
	}

	/**
	 * P1 (signed): pays the caller's order from the wallet. validateType 2: validateCode =
	 * upper(md5(payPassHash + time)); 1: the code wave/send.json played for the order at shopId, or a
	 * seeded pay code of the order (PortalApi.payOrder).
	 */
	Json pay(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("id"));
		if (o == null || o.state != UNPAID) {
			return Json.reply(1, "订单不存在或已支付", null);
		}
		String code = p.get("validateCode") == null ? "" : p.get("validateCode");
		if ("1".equals(p.get("validateType"))) {
			if (!code.equals(waveCodes.get(o.id)) && PortalApi.payOrder(code) != o.id
					|| StandInServer.num(p.get("shopId"), 0) != o.shopId) {
				return Json.reply(2, "声波验证失败，请重新支付", null);
			}
		} else if (me.payPassHash == null) {
			return Json.reply(2, "请先设置支付密码", null);
		} else if (!StandInServer.md5Upper(me.payPassHash + p.get("time")).equals(code)) {
			return Json.reply(2, "支付密码错误", null);
		}
		String error = settle(o, me, p);
		if (error != null) {
			return Json.reply(3, error, null);
		}
		return debit(o, me);
	}

	/**
	 * P2 (signed): pays the caller's order from the wallet without validation (after a payment
	 * elsewhere); a coupon order of the shake is WalletApi's.
	 */
	Json paySimple(Map<String, String> p) {
		if (WalletApi.shakeOrder(StandInServer.num(p.get("id"), 0)) != null) {
			return WalletApi.paySimple(p);
		}
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("id"));
		if (o == null || o.state != UNPAID) {
			return Json.reply(1, "订单不存在或已支付", null);
		}
		return debit(o, me);
	}

	/** P3 (unsigned): the shop's speaker plays a new 4-digit code for its unpaid order (printed, as it plays). */
	Json waveSend(Map<String, String> p) {
		Order o = orders.get(StandInServer.num(p.get("orderId"), 0));
		if (o == null || o.deleted || o.state != UNPAID || o.shopId != StandInServer.num(p.get("shopId"), 0)) {
			return Json.reply(1, "订单不存在或已支付", null);
		}
		waveCodes.put(o.id, String.valueOf(1000 + random.nextInt(9000)));
		StandInServer.Shop shop = s.shops.get(o.shopId);
		System.out.println("Shop speaker at " + (shop == null ? o.shopId : shop.name) + ": " + waveCodes.get(o.id));
		return Json.reply(0, "声波已发送", null);
	}

	/** O5 (signed): the caller's orders, newest first; state, evaluateState, type, way filter (0 / none = any). */
	Json myList(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		long state = StandInServer.num(p.get("state"), 0);
		long evaluateState = StandInServer.num(p.get("evaluateState"), 0);
		long type = StandInServer.num(p.get("type"), 0);
		long way = StandInServer.num(p.get("way"), 0);
		List<Order> found = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.userId == me.id && !o.deleted && (state == 0 || o.state == state)
					&& (evaluateState == 0 || o.evaluateState == evaluateState) && (type == 0 || o.type == type)
					&& (way == 0 || o.way == way)) {
				found.add(o);
			}
		}
		found.sort((a, b) -> Long.compare(b.createTime, a.createTime));
		List<Json> list = new ArrayList<Json>();
		for (Order o : StandInServer.page(found, p)) {
			StandInServer.Shop shop = s.shops.get(o.shopId);
			int count = 0;
			for (Line line : o.lines) {
				count += line.count;
			}
			list.add(Json.obj("id", o.id, "createTime", o.createTime, "productsCount", count, "state", o.state,
					"evaluateState", o.evaluateState, "stateName", stateName(o), "refundState", o.refundState,
					"totalMoney", total(o), "payMoney", o.payMoney, "way", o.way, "remark", o.remark,
					"shop", Json.obj("id", o.shopId, "name", shop == null ? "" : shop.name, "icons", shop == null ? 0 : shop.icons),
					"products", products(o, true)));
		}
		return Json.reply(0, "查询成功", Json.obj("hasnext", StandInServer.hasNext(found, p), "list", Json.arr(list)));
	}

	/** O6 (signed): cancels the caller's unpaid order. */
	Json close(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("orderId"));
		if (o == null || o.state != UNPAID) {
			return Json.reply(1, "该订单不能取消", null);
		}
		o.state = CLOSED;
		return Json.reply(0, "订单已取消", null);
	}

	/** O7 (signed): removes the caller's finished or closed order from his list. */
	Json delete(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("orderId"));
		if (o == null || o.state != DONE && o.state != CLOSED) {
			return Json.reply(1, "该订单不能删除", null);
		}
		o.deleted = true;
		return Json.reply(0, "订单已删除", null);
	}

	/** O11 (signed): the caller received his shipped order; it waits for his evaluation. */
	Json receipt(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("orderId"));
		if (o == null || o.state != SHIPPED) {
			return Json.reply(1, "该订单不能确认收货", null);
		}
		o.state = DONE;
		o.evaluateState = 2;
		notice(o, "已确认收货，欢迎评价");
		return Json.reply(0, "已确认收货", null);
	}

	/**
	 * O8 (signed): asks a refund of the caller's paid order: refundInfoType 1 money / 2 goods back,
	 * refundInfoMoney up to what he paid, refundInfoReason 1..5, refundInfoDesc, refundPhoIds.
	 */
	Json refund(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("orderId"));
		if (o == null || o.state != PAID && o.state != SHIPPED && o.state != TO_CONSUME || o.refundState == 1
				|| o.refundState == 2) {
			return Json.reply(1, "该订单不能申请退款", null);
		}
		double money = StandInServer.dbl(p.get("refundInfoMoney"));
		int reason = (int) StandInServer.num(p.get("refundInfoReason"), 0);
		int type = (int) StandInServer.num(p.get("refundInfoType"), 0);
		if (money <= 0 || money > o.payMoney + 0.001) {
			return Json.reply(2, "退款金额不能超过订单金额", null);
		}
		if (reason < 1 || reason > 5 || type != 1 && type != 2) {
			return Json.reply(2, "请选择退款原因", null);
		}
		Refund r = new Refund();
		r.id = ++lastId;
		r.orderId = o.id;
		r.type = type;
		r.state = 1;
		r.money = money;
		r.reason = reason;
		r.desc = p.get("refundInfoDesc") == null ? "" : p.get("refundInfoDesc");
		r.time = System.currentTimeMillis();
		r.photoIds = StandInServer.ids(p.get("refundPhoIds") == null ? "" : p.get("refundPhoIds"));
		refunds.add(0, r);
		o.refundState = 1;
		notice(o, "退款申请已提交，退款" + String.format("%.2f", money) + "元，等待商家处理");
		return Json.reply(0, "退款申请已提交", null);
	}

	/** O9 (signed): withdraws the pending refund of the caller's order. */
	Json cancelRefund(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("orderId"));
		if (o == null || o.refundState != 1) {
			return Json.reply(1, "没有可撤销的退款申请", null);
		}
		for (Refund r : refunds) {
			if (r.orderId == o.id && r.state == 1) {
				r.state = 4;
			}
		}
		o.refundState = 4;
		notice(o, "退款申请已撤销");
		return Json.reply(0, "退款申请已撤销", null);
	}

	/** O10 (signed): the refund records of the caller's order, newest first. */
	Json queryRefund(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("orderId"));
		if (o == null) {
			return Json.reply(1, "订单不存在", null);
		}
		List<Json> list = new ArrayList<Json>();
		for (Refund r : refunds) {
			if (r.orderId == o.id) {
				List<Json> photos = new ArrayList<Json>();
				for (long id : r.photoIds) {
					photos.add(Json.obj("phoId", id));
				}
				list.add(Json.obj("refundInfoLogId", r.id, "orderId", r.orderId, "refundInfoType", r.type,
						"refundInfoState", r.state, "refundInfoMoney", r.money, "refundInfo", "",
						"refundInfoReason", r.reason, "refundInfoDesc", r.desc, "refundInfoDatetime", r.time,
						"phoList", Json.arr(photos)));
			}
		}
		return Json.reply(0, "查询成功", Json.obj("state", o.state, "detailsList", Json.arr(list)));
	}

	/**
	 * O12 (signed): evaluates the caller's received order: content, score 1..5 stars, level 1 good /
	 * 2 neutral / 3 bad, anonymous and showOrder 1 = yes, photoIds. Counts into the shop's score.
	 */
	Json evaluate(Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Order o = own(me, p.get("orderId"));
		if (o == null || o.state != DONE || o.evaluateState != 2) {
			return Json.reply(1, "该订单不能评价", null);
		}
		Evaluation e = new Evaluation();
		e.score = (int) StandInServer.num(p.get("score"), 0);
		e.level = (int) StandInServer.num(p.get("level"), 0);
		e.content = p.get("content");
		if (StandInServer.isEmpty(e.content) || e.score < 1 || e.score > 5 || e.level < 1 || e.level > 3) {
			return Json.reply(2, "请填写评论内容和分数", null);
		}
		e.id = ++lastId;
		e.orderId = o.id;
		e.shopId = o.shopId;
		e.userId = me.id;
		e.photoIds = StandInServer.ids(p.get("photoIds") == null ? "" : p.get("photoIds"));
		e.anonymous = "1".equals(p.get("anonymous"));
		e.showOrder = "1".equals(p.get("showOrder"));
		e.dateTime = System.currentTimeMillis();
		evaluations.add(0, e);
		o.evaluateState = 1;
		StandInServer.Shop shop = s.shops.get(o.shopId);
		if (shop != null) {
			ShopApi.rate(s, shop);
		}
		return Json.reply(0, "评价成功", null);
	}

	// ---- rules the endpoints share ----------------------------------------------------------------

	/** Checks and stores deductionIds, cashPoupon and payType of p on o and computes what is left to pay; an error text or null. */
	String settle(Order o, StandInServer.User me, Map<String, String> p) {
		double total = total(o);
		List<Long> ids = StandInServer.ids(p.get("deductionIds") == null ? "" : p.get("deductionIds"));
		double par = 0;
		double priceUsed = 0;
		for (long id : ids) {
			WalletApi.Coupon c = null;
			for (WalletApi.Coupon mine : coupons(o)) {
				c = mine.id == id ? mine : c;
			}
			if (c == null) {
				return "该券不能使用请选择其他券。";
			}
			par += c.par;
			priceUsed += c.priceUsed;
		}
		int cash = (int) StandInServer.num(p.get("cashPoupon"), 0);
		if (cash < 0 || cash > maxCash(o) || cash > cash(me.id) || priceUsed + cash > total) {
			return "该券不能使用请选择其他券。";
		}
		o.deductionIds = ids;
		o.cashCoupon = cash;
		o.payType = (int) StandInServer.num(p.get("payType"), 2);
		o.payMoney = Math.max(0, Math.round((total - par - cash) * 100) / 100.0);
		return null;
	}

	/** Takes o's payMoney from the member card (payType 1) or the wallet, marks o paid and its coupons used. */
	Json debit(Order o, StandInServer.User me) {
		WalletApi.Card card = card(o);
		double balance;
		if (o.payType == 1) {
			if (card == null || card.balance + 0.001 < o.payMoney) {
				return Json.reply(4, card == null ? "您在该店没有会员卡" : "会员卡余额不足", null);
			}
			balance = card.balance = Math.round((card.balance - o.payMoney) * 100) / 100.0;
		} else {
			if (me.purseId <= 0 || me.purseBalance + 0.001 < o.payMoney) {
				return Json.reply(4, me.purseId <= 0 ? "您还没有开通钱包" : "余额不足", null);
			}
			balance = me.purseBalance = Math.round((me.purseBalance - o.payMoney) * 100) / 100.0;
			if (WalletApi.trades != null) {
				WalletApi.trade(me, 1, 2, o.payMoney, s.shops.get(o.shopId).name, o.id);
			}
		}
		o.state = PAID;
		for (Line line : o.lines) {
			StandInServer.Product g = product(line.productId);
			if (g != null) {
				g.sell += line.count;
			}
		}
		if (o.way == 1) {
			o.theCode = String.valueOf(10000000 + random.nextInt(90000000));
		}
		for (WalletApi.Coupon c : coupons(o)) {
			c.used = c.used || o.deductionIds.contains(c.id);
		}
		if (o.cashCoupon > 0) {
			WalletApi.CashLog log = new WalletApi.CashLog();
			log.id = ++WalletApi.nextId;
			log.userId = me.id;
			log.type = 2;
			log.count = o.cashCoupon;
			log.surplus = cash(me.id) - o.cashCoupon;
			log.source = 3;
			log.createtime = System.currentTimeMillis();
			WalletApi.cashLogs.add(log);
			WalletApi.cash.put(me.id, log.surplus);
		}
		waveCodes.remove(o.id);
		notice(o, "订单已支付" + String.format("%.2f", o.payMoney) + "元" + (o.theCode.isEmpty() ? "" : "，消费码" + o.theCode));
		return Json.reply(0, "支付成功", Json.obj("balance", balance, "payMoney", o.payMoney));
	}

	/** Tells o's owner what happened to it by a system message that opens the order (CimServer.notice). */
	void notice(Order o, String content) {
		StandInServer.Shop shop = s.shops.get(o.shopId);
		CimServer.notice(o.userId, CimServer.ORDER_NOTICE, o.id, "订单消息", (shop == null ? "" : shop.name + "：") + content, "");
	}

	/** The deduction coupons of o's owner at its shop that o may use or used. */
	List<WalletApi.Coupon> coupons(Order o) {
		List<WalletApi.Coupon> list = new ArrayList<WalletApi.Coupon>();
		long now = System.currentTimeMillis();
		for (WalletApi.Coupon c : WalletApi.coupons == null ? list : WalletApi.coupons) {
			if (c.userId == o.userId && c.shopId == o.shopId && c.paid && (o.deductionIds.contains(c.id)
					|| o.state == UNPAID && !c.used && c.effectTime <= now && now <= c.lostTime)) {
				list.add(c);
			}
		}
		return list;
	}

	/** The cash coupons the user holds. */
	static int cash(long userId) {
		Integer count = WalletApi.cash == null ? null : WalletApi.cash.get(userId);
		return count == null ? 0 : count;
	}

	/** The most cash coupons o may use: the shop's limit, at most its total. */
	int maxCash(Order o) {
		StandInServer.Shop shop = s.shops.get(o.shopId);
		return shop == null ? 0 : (int) Math.min(shop.maxCashCoupon, total(o));
	}

	/** The member card o's owner holds at its shop, or null. */
	WalletApi.Card card(Order o) {
		for (WalletApi.Card c : WalletApi.cards == null ? new ArrayList<WalletApi.Card>() : WalletApi.cards) {
			if (c.userId == o.userId && c.shopId == o.shopId) {
				return c;
			}
		}
		return null;
	}

	void add(Order o, long userId) {
		o.id = ++lastId;
		o.userId = userId;
		o.createTime = System.currentTimeMillis();
		o.payMoney = total(o);
		orders.put(o.id, o);
	}

	Order own(StandInServer.User me, String id) {
		Order o = orders.get(StandInServer.num(id, 0));
		return o == null || o.deleted || o.userId != me.id ? null : o;
	}

	double total(Order o) {
		double total = 0;
		for (Line line : o.lines) {
			StandInServer.Product g = product(line.productId);
			total += line.count * (o.type == 1 && g != null ? g.price : line.price);
		}
		return Math.round(total * 100) / 100.0;
	}

	/** products[] of O2 / O5; the list reads logo as a string, the detail as a number. */
	Json products(Order o, boolean logoText) {
		List<Json> list = new ArrayList<Json>();
		StandInServer.Shop shop = s.shops.get(o.shopId);
		for (Line line : o.lines) {
			StandInServer.Product g = product(line.productId);
			String name = g != null ? g.name : "支付订单";
			long logo = g != null ? g.logo : 0;
			// The stock of goods is ShopApi's, which keeps no handle to reach it by: none given.
			list.add(Json.obj("stock", 0, "id", line.productId,
					"logo", logoText ? (Object) String.valueOf(logo) : (Object) logo,
					"price", g != null ? g.price : line.price, "count", line.count,
					"allowDicount", shop != null && (shop.icons & 8) != 0, "name", name));
		}
		return Json.arr(list);
	}

	static String stateName(Order o) {
		switch (o.state) {
		case UNPAID:
			return "待付款";
		case PAID:
			return o.way == 1 ? "待确认" : "待发货";
		case SHIPPED:
			return "待收货";
		case TO_CONSUME:
			return "待消费";
		case DONE:
			return o.evaluateState == 2 ? "待评价" : "交易成功";
		default:
			return "交易关闭";
		}
	}

	StandInServer.Product product(long id) {
		return ShopApi.product(s, id);
	}

	/** The objects of a flat JSON array such as the app's products field: [{"id":1,"count":2}, ...]. */
	static List<Map<String, String>> items(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Matcher obj = Pattern.compile("\\{([^{}]*)\\}").matcher(json == null ? "" : json);
		while (obj.find()) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^,\"}]*)").matcher(obj.group(1));
			while (kv.find()) {
				item.put(kv.group(1), kv.group(2).trim());
			}
			list.add(item);
		}
		return list;
	}

	// ---- seed ------------------------------------------------------------------------------------

	void load(String file) throws IOException {
		Properties seed = new Properties();
		Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8);
		try {
			seed.load(in);
		} finally {
			in.close();
		}
		long now = System.currentTimeMillis();
		for (int n = 1; seed.getProperty("order." + n + ".id") != null; n++) {
			String k = "order." + n + ".";
			Order o = new Order();
			o.id = StandInServer.num(seed.getProperty(k + "id"), 0);
			o.userId = StandInServer.num(seed.getProperty(k + "userId"), 0);
			o.shopId = StandInServer.num(seed.getProperty(k + "shopId"), 0);
			o.type = 1;
			for (String item : seed.getProperty(k + "products", "").split(",")) {
				String[] v = item.split(":");
				Line line = new Line();
				line.productId = StandInServer.num(v[0], 0);
				line.count = (int) StandInServer.num(v.length > 1 ? v[1] : "1", 1);
				o.lines.add(line);
			}
			o.way = (int) StandInServer.num(seed.getProperty(k + "way"), 1);
			o.state = (int) StandInServer.num(seed.getProperty(k + "state"), UNPAID);
			o.evaluateState = (int) StandInServer.num(seed.getProperty(k + "evaluateState"), 0);
			o.remark = seed.getProperty(k + "remark", "");
			if (o.way == 2) {
				o.addr = new String[] { seed.getProperty(k + "consignee"), seed.getProperty(k + "mobile"),
						seed.getProperty(k + "addr") };
			}
			o.theCode = seed.getProperty(k + "theCode", "");
			o.compName = seed.getProperty(k + "compName", "");
			o.bill = StandInServer.num(seed.getProperty(k + "bill"), 0);
			o.createTime = now - StandInServer.num(seed.getProperty(k + "createdHoursAgo"), 0) * 3600000L;
			o.payMoney = seed.getProperty(k + "payMoney") == null ? total(o) : StandInServer.dbl(seed.getProperty(k + "payMoney"));
			orders.put(o.id, o);
		}

	}
}
