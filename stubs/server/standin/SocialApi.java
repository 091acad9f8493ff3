/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for registration, profile, password and activities, contacts and users.
 * Also the image upload of the image host (X4, shared by every screen that uploads a photo).
 * Its own state (SMS codes, sign-ups, favourites, comments, visitors, complaints) is kept in the
 * static fields below, reset by each register call; seed from stubs/data/social.properties.
 */
package standin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

public final class SocialApi {

	/** What the SMS gateway sent: "regist:phone" / "findpass:phone" -> code. */
	static final Map<String, String> smsCodes = new HashMap<String, String>();
	/** The purpose:phone pairs whose code was entered right (regist_validate, findpass_validate). */
	static final Set<String> validated = new HashSet<String>();
	/** "activityId:userId" -> {sign-up time, selected by the publisher 0/1}. */
	static final Map<String, long[]> joins = new HashMap<String, long[]>();
	/** userId -> ids of the activities he favoured. */
	static final Map<Long, List<Long>> favourites = new HashMap<Long, List<Long>>();
	/** Activity comments, oldest first: {id, activityId, userId, replyUserId, time} and the text. */
	static final List<long[]> comments = new ArrayList<long[]>();
	static final Map<Long, String> commentTexts = new HashMap<Long, String>();
	/** Visits to a publisher's activities, newest last: {ownerId, visitorId, time}. */
	static final List<long[]> visitors = new ArrayList<long[]>();
	/** "activityId:userId" of those who looked at an activity (each counts once in seeCount). */
	static final Set<String> seen = new HashSet<String>();
	/** Reports of activities: {activityId, userId, type} and the text. */
	static final List<Object[]> complaints = new ArrayList<Object[]>();
	/** userId -> registration time. */
	static final Map<Long, Long> createTimes = new HashMap<Long, Long>();
	static long nextId;
	static long nextFileId;
	/** File id -> the bytes of a picture uploaded through img/uploadImgs.json, which img/get.html serves. */
	static final Map<Long, byte[]> uploads = new HashMap<Long, byte[]>();

	/** The code the SMS gateway sent to phone for registering (regist) or a new password (findpass); null if none. */
	public static String smsCode(String purpose, String phone) {
		return smsCodes.get(purpose + ":" + phone);
	}

	static void register(StandInServer s) {
		smsCodes.clear();
		validated.clear();
		joins.clear();
		favourites.clear();
		comments.clear();
		commentTexts.clear();
		visitors.clear();
		seen.clear();
		complaints.clear();
		createTimes.clear();
		uploads.clear();
		nextId = 4100000001L;
		nextFileId = 2147600001L;
		loadSeed(s, "stubs/data/social.properties");
		s.routes.put("/api/user/regist_sms.json", p -> sms(s, p, "regist"));
		s.routes.put("/api/user/findpass_sms.json", p -> sms(s, p, "findpass"));
		s.routes.put("/api/user/regist_validate.json", p -> validate(p, "regist"));
		s.routes.put("/api/user/findpass_validate.json", p -> validate(p, "findpass"));
		s.routes.put("/api/user/regist.json", p -> regist(s, p));
		s.routes.put("/api/user/findpass.json", p -> findpass(s, p));
		s.routes.put("/api/me/bind_phone.json", p -> bindPhone(s, p));
		s.routes.put("/api/me/update.json", p -> update(s, p));
		s.routes.put("/api/me/updatePhoto.json", p -> updatePhoto(s, p));
		s.routes.put("/api/me/querycredit.json", p -> credit(s, p));
		s.raws.put("/img/uploadImgs.json", SocialApi::upload);
		s.routes.put("/api/user/lookuserdetails.json", p -> lookUser(s, p));
		s.routes.put("/api/usercontacts/addcontacts.json", p -> addContact(s, p));
		s.routes.put("/api/usercontacts/removecontacts.json", p -> removeContact(s, p));
		s.routes.put("/api/usercontacts/changecontactstate.json", p -> shieldContact(s, p));
		s.routes.put("/api/area/query_hot.json", p -> hotCities(s));
		s.routes.put("/api/activity/query_citycreditused_index.json", p -> creditIndex(s, p));
		s.routes.put("/api/activity/add.json", p -> addActivity(s, p));
		s.routes.put("/api/activity/update.json", p -> updateActivity(s, p));
		s.routes.put("/api/activity/remove.json", p -> removeActivity(s, p));
		s.routes.put("/api/activity/query_activity.json", p -> activity(s, p));
		s.routes.put("/api/activity/query_mypublish_list.json", p -> myList(s, p, "publish"));
		s.routes.put("/api/activity/query_userpublish_list.json", p -> myList(s, p, "user"));
		s.routes.put("/api/activity/query_myjoined_list.json", p -> myList(s, p, "joined"));
		s.routes.put("/api/activity/query_myjoin_list.json", p -> myList(s, p, "join"));
		s.routes.put("/api/activity/query_myfavorite_list.json", p -> myList(s, p, "favorite"));
		s.routes.put("/api/uservisitor/query_uservisitor_list.json", p -> visitorList(s, p));
		s.routes.put("/api/activityjoinuser/addjoinuser.json", p -> join(s, p, true));
		s.routes.put("/api/activityjoinuser/removejoinuser.json", p -> join(s, p, false));
		s.routes.put("/api/activityjoinuser/query_activityjoinuser_list.json", p -> joinUserList(s, p));
		s.routes.put("/api/activityjoinuser/addjoinuserselected.json", p -> select(s, p, 1));
		s.routes.put("/api/activityjoinuser/removejoinuserselected.json", p -> select(s, p, 0));
		s.routes.put("/api/activityfavorite/addfavorite.json", p -> favourite(s, p, true));
		s.routes.put("/api/activityfavorite/removefavorite.json", p -> favourite(s, p, false));
		s.routes.put("/api/activitycomment/query_activitycomment_list.json", p -> commentList(s, p));
		s.routes.put("/api/activitycomment/addcomment.json", p -> addComment(s, p));
		s.routes.put("/api/activitycomment/removecomment.json", p -> removeComment(s, p));
		s.routes.put("/api/examine/complain_activity.json", p -> complain(s, p));
	}

	// ---- registration and password (U2-U7) ------------------------------------------------------

	static StandInServer.User byPhone(StandInServer s, String phone) {
		for (StandInServer.User u : s.users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** U2/U5: sends a new 6-digit code to phone (registering: a new number; new password: a registered one). */
	static Json sms(StandInServer s, Map<String, String> p, String purpose) {
		String phone = p.get("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Json.reply(1, "请输入正确的手机号", null);
		}
		boolean registered = byPhone(s, phone) != null;
		if (purpose.equals("regist") && registered) {
			return Json.reply(2, "该手机号已注册", null);
		}
		if (purpose.equals("findpass") && !registered) {
			return Json.reply(2, "该手机号尚未注册", null);
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		smsCodes.put(purpose + ":" + phone, code);
		System.out.println("SMS to " + phone + ": 您的验证码是" + code);
		validated.remove(purpose + ":" + phone);
		return Json.reply(0, "验证码已发送", null);
	}

	/** U3/U6: the code must be the one last sent to phone for this purpose. */
	static Json validate(Map<String, String> p, String purpose) {
		String key = purpose + ":" + p.get("phone");
		if (smsCodes.get(key) == null) {
			return Json.reply(1, "请先获取验证码", null);
		}
		if (!smsCodes.get(key).equals(p.get("code"))) {
			return Json.reply(2, "验证码错误", null);
		}
		validated.add(key);
		return Json.reply(0, "验证成功", null);
	}

	/** U4: a new user for a validated phone; password = upper(md5(plain)). */
	static Json regist(StandInServer s, Map<String, String> p) {
		String phone = p.get("phone");
		if (!validated.contains("regist:" + phone)) {
			return Json.reply(1, "请先验证手机号", null);
		}
		if (byPhone(s, phone) != null) {
			return Json.reply(2, "该手机号已注册", null);
		}
		if (StandInServer.isEmpty(p.get("password"))) {
			return Json.reply(3, "密码不能为空", null);
		}
		StandInServer.User u = new StandInServer.User();
		for (long id : s.users.keySet()) {
			u.id = Math.max(u.id, id + 1);
		}
		u.phone = phone;
		u.pwdHash = p.get("password");
		u.name = "";
		u.sexCode = "";
		u.signature = "";
		s.users.put(u.id, u);
		createTimes.put(u.id, System.currentTimeMillis());
		smsCodes.remove("regist:" + phone);
		validated.remove("regist:" + phone);
		return Json.reply(0, "注册成功", Json.obj("userId", u.id));
	}

	/** U7: the new password of a validated phone. */
	static Json findpass(StandInServer s, Map<String, String> p) {
		String phone = p.get("phone");
		StandInServer.User u = byPhone(s, phone);
		if (u == null || !validated.contains("findpass:" + phone)) {
			return Json.reply(1, "请先验证手机号", null);
		}
		if (StandInServer.isEmpty(p.get("password"))) {
			return Json.reply(3, "密码不能为空", null);
		}
		u.pwdHash = p.get("password");
		smsCodes.remove("findpass:" + phone);
		validated.remove("findpass:" + phone);
		return Json.reply(0, "密码已重置", null);
	}

	/**
	 * PhoneVerifyService.bindNewPhone (signed): phone becomes the caller's number once his own passed
	 * its code (findpass_validate) and code is the one last sent to phone (regist_sms).
	 */
	static Json bindPhone(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		String phone = p.get("phone");
		if (!validated.contains("findpass:" + me.phone)) {
			return Json.reply(1, "请先验证原手机号", null);
		}
		if (byPhone(s, phone) != null) {
			return Json.reply(2, "该手机号已注册", null);
		}
		String code = smsCodes.get("regist:" + phone);
		if (code == null || !code.equals(p.get("code"))) {
			return Json.reply(3, code == null ? "请先获取验证码" : "验证码错误", null);
		}
		smsCodes.remove("findpass:" + me.phone);
		validated.remove("findpass:" + me.phone);
		smsCodes.remove("regist:" + phone);
		me.phone = phone;
		return Json.reply(0, "绑定成功", null);
	}

	// ---- my profile (U8, U9, credit, X4) --------------------------------------------------------

	/** U8: the fields sent replace the caller's. */
	static Json update(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		if (p.get("name") != null) {
			me.name = p.get("name");
		}
		if (p.get("sexCode") != null) {
			if (!p.get("sexCode").equals("10001") && !p.get("sexCode").equals("10002")) {
				return Json.reply(1, "性别不正确", null);
			}
			me.sexCode = p.get("sexCode");
		}
		if (p.get("signature") != null) {
			me.signature = p.get("signature");
		}
		if (p.get("logo") != null) {
			me.logo = StandInServer.num(p.get("logo"), me.logo);
			if (!me.photoIds.contains(me.logo)) {
				me.photoIds.add(me.logo);
			}
		}
		if (p.get("birthday") != null) {
			me.birthday = StandInServer.num(p.get("birthday"), me.birthday);
		}
		return Json.reply(0, "保存成功", null);
	}

	/** U9: ids = the whole photo wall in order; the first is the head image. */
	static Json updatePhoto(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		List<Long> ids = StandInServer.ids(p.get("ids") == null ? "" : p.get("ids"));
		if (ids.size() > 8) {
			return Json.reply(1, "最多上传8张照片", null);
		}
		me.photoIds = ids;
		me.logo = ids.isEmpty() ? 0 : ids.get(0);
		return Json.reply(0, "保存成功", null);
	}

	static Json credit(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		return Json.reply(0, "查询成功", Json.obj("credit", me.credit, "id", me.id, "name", me.name));
	}

	/**
	 * X4, multipart POST img/uploadImgs.json: keeps the picture of the part "files" under a new file
	 * id, which img/get.html serves it by. Non-ASCII is escaped: the app decodes this reply as ISO-8859-1.
	 */
	static byte[] upload(Map<String, String> p) {
		String file = p.get("files");
		Json reply = Json.reply(1, "请选择要上传的图片", null);
		if (!StandInServer.isEmpty(file)) {
			uploads.put(nextFileId, file.getBytes(StandardCharsets.ISO_8859_1));
			reply = Json.reply(0, "上传成功", Json.obj("imgList", Json.arr(Arrays.asList(Json.obj("fileId", nextFileId++)))));
		}
		String text = reply.toString();
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	// ---- users and contacts (F3-F6, L2) ---------------------------------------------------------

	/** F3: lookUserId's profile as the caller sees it (allStates, his distance from x/y). */
	static Json lookUser(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.User u = s.users.get(StandInServer.num(p.get("lookUserId"), 0));
		if (u == null) {
			return Json.reply(1, "用户不存在", null);
		}
		int count = 0;
		for (StandInServer.Activity a : s.activities) {
			count += a.userId == u.id ? 1 : 0;
		}
		double[] at = StandInServer.position(p);
		return Json.reply(0, "查询成功", Json.obj("map", StandInServer.userJson(u, "allStates", s.allStates(me, u),
				"lastLoginTime", u.lastLoginTime, "createTime", createTimes.containsKey(u.id) ? createTimes.get(u.id) : 0,
				"activityCount", count, "dis", Math.round(StandInServer.dis(at, u.lng, u.lat)), "photoIds", Json.arr(u.photoIds))));
	}

	static StandInServer.Contact contact(StandInServer s, long userId, long contactUserId) {
		for (StandInServer.Contact c : s.contacts) {
			if (c.userId == userId && c.contactUserId == contactUserId) {
				return c;
			}
		}
		return null;
	}

	/** The other user of a contact call, or null (unknown or the caller himself). */
	static StandInServer.User other(StandInServer s, StandInServer.User me, Map<String, String> p) {
		StandInServer.User u = s.users.get(StandInServer.num(p.get("contactUserId"), 0));
		return u == me ? null : u;
	}

	/** F4: the caller follows contactUserId ("关注"). */
	static Json addContact(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.User u = other(s, me, p);
		if (u == null) {
			return Json.reply(1, "用户不存在", null);
		}
		if (contact(s, me.id, u.id) != null) {
			return Json.reply(2, "已经关注过了", null);
		}
		StandInServer.Contact c = new StandInServer.Contact();
		c.userId = me.id;
		c.contactUserId = u.id;
		s.contacts.add(c);
		return Json.reply(0, "关注成功", null);
	}

	/** F5: the caller no longer follows (nor blocks) contactUserId. */
	static Json removeContact(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.User u = other(s, me, p);
		StandInServer.Contact c = u == null ? null : contact(s, me.id, u.id);
		if (c == null) {
			return Json.reply(1, "尚未关注该用户", null);
		}
		s.contacts.remove(c);
		return Json.reply(0, "已取消关注", null);
	}

	/** F6: contactIsShield 1 blocks contactUserId (a blocked user is kept as a contact), 0 unblocks him (one only blocked is dropped). */
	static Json shieldContact(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.User u = other(s, me, p);
		if (u == null) {
			return Json.reply(1, "用户不存在", null);
		}
		int shield = (int) StandInServer.num(p.get("contactIsShield"), 0) == 1 ? 1 : 0;
		StandInServer.Contact c = contact(s, me.id, u.id);
		if (c == null && shield == 1) {
			c = new StandInServer.Contact();
			c.userId = me.id;
			c.contactUserId = u.id;
			c.follows = false;
			s.contacts.add(c);
		}
		if (c != null && shield == 0 && !c.follows) {
			s.contacts.remove(c);
		} else if (c != null) {
			c.isShield = shield;
		}
		return Json.reply(0, shield == 1 ? "已屏蔽" : "已取消屏蔽", null);
	}

	/** L2: the hot cities. */
	static Json hotCities(StandInServer s) {
		List<Json> list = new ArrayList<Json>();
		for (StandInServer.Place c : s.cities.values()) {
			if (c.isHot == 1) {
				list.add(Json.obj("id", c.id, "code", StandInServer.num(c.code, 0), "name", c.name, "type", 2,
						"parentId", c.parentId));
			}
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	// ---- activities (AP1-AP20) ------------------------------------------------------------------

	static StandInServer.Activity find(StandInServer s, Map<String, String> p) {
		long id = StandInServer.num(p.get("activityId"), 0);
		for (StandInServer.Activity a : s.activities) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	static boolean sameDay(long a, long b) {
		Calendar x = Calendar.getInstance();
		x.setTimeInMillis(a);
		Calendar y = Calendar.getInstance();
		y.setTimeInMillis(b);
		return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
	}

	/** AP17: the rank today in cityId of an activity spending credit: 1 + today's activities there that spent more. */
	static Json creditIndex(StandInServer s, Map<String, String> p) {
		if (s.signedUser(p) == null) {
			return StandInServer.badSign();
		}
		long cityId = StandInServer.num(p.get("cityId"), 0);
		long credit = StandInServer.num(p.get("credit"), 0);
		long now = System.currentTimeMillis();
		int index = 1;
		for (StandInServer.Activity a : s.activities) {
			if (a.cityId == cityId && a.creditCount > credit && sameDay(a.createDatetime, now)) {
				index++;
			}
		}
		return Json.reply(0, "查询成功", Json.obj("map", Json.obj("index", index)));
	}

	/** AP1: the caller publishes an activity at shopId, spending activityCreditCount of his credit. */
	static Json addActivity(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Shop shop = s.shops.get(StandInServer.num(p.get("shopId"), 0));
		long credit = StandInServer.num(p.get("activityCreditCount"), 0);
		String title = p.get("activityTitle");
		if (StandInServer.isEmpty(title) || StandInServer.isEmpty(p.get("activityContent"))) {
			return Json.reply(1, "活动标题和说明不能为空", null);
		}
		if (shop == null) {
			return Json.reply(2, "请选择商家", null);
		}
		if (credit < 10) {
			return Json.reply(3, "请输入大于或等于10的信用值", null);
		}
		if (credit > me.credit) {
			return Json.reply(4, "信用值不足", null);
		}
		StandInServer.Activity a = new StandInServer.Activity();
		for (StandInServer.Activity b : s.activities) {
			a.id = Math.max(a.id, b.id + 1);
		}
		a.userId = me.id;
		a.title = title;
		a.content = p.get("activityContent");
		a.type = (int) StandInServer.num(p.get("activityType"), 0);
		a.inviteStyle = (int) StandInServer.num(p.get("activityInviteStyle"), 0);
		a.objType = (int) StandInServer.num(p.get("activityObjType"), 0);
		a.shopId = shop.id;
		StandInServer.Place district = s.districts.get(shop.areaId);
		a.cityId = district != null ? district.parentId : StandInServer.num(p.get("cityId"), 0);
		a.lng = shop.lng;
		a.lat = shop.lat;
		a.creditCount = (int) credit;
		a.startDatetime = StandInServer.num(p.get("activityStartDatetimeMillis"), 0);
		a.createDatetime = System.currentTimeMillis();
		s.activities.add(a);
		me.credit -= credit;
		return Json.reply(0, "发布成功", Json.obj("activityId", a.id));
	}

	/** The caller's own activity, or null. */
	static StandInServer.Activity mine(StandInServer s, StandInServer.User me, Map<String, String> p) {
		StandInServer.Activity a = find(s, p);
		return a != null && a.userId == me.id ? a : null;
	}

	/** AP18: the publisher changes title and content and adds addCreditCount of his credit. */
	static Json updateActivity(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = mine(s, me, p);
		long add = Math.max(0, StandInServer.num(p.get("addCreditCount"), 0));
		if (a == null) {
			return Json.reply(1, "活动不存在", null);
		}
		if (StandInServer.isEmpty(p.get("activityTitle")) || StandInServer.isEmpty(p.get("activityContent"))) {
			return Json.reply(2, "活动标题和说明不能为空", null);
		}
		if (add > me.credit) {
			return Json.reply(3, "信用值不足", null);
		}
		a.title = p.get("activityTitle");
		a.content = p.get("activityContent");
		a.creditCount += add;
		me.credit -= add;
		return Json.reply(0, "修改成功", null);
	}

	/** AP19: the publisher closes (removes) his activity. */
	static Json removeActivity(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = mine(s, me, p);
		if (a == null) {
			return Json.reply(1, "活动不存在", null);
		}
		s.activities.remove(a);
		for (List<Long> ids : favourites.values()) {
			ids.remove(a.id);
		}
		return Json.reply(0, "活动已关闭", null);
	}

	static long[] joinOf(StandInServer.Activity a, long userId) {
		long[] j = joins.get(a.id + ":" + userId);
		return j != null ? j : a.joinUserIds.contains(userId) ? new long[] { a.createDatetime, 0 } : null;
	}

	static boolean favoured(long userId, long activityId) {
		return favourites.containsKey(userId) && favourites.get(userId).contains(activityId);
	}

	/** An activity item as AppointmentInfoParse reads it (the keys of StandInServer.activityList), plus extra pairs. */
	static Json item(StandInServer s, StandInServer.Activity a, double[] at, Object... extra) {
		StandInServer.User u = s.users.get(a.userId);
		StandInServer.Shop shop = s.shops.get(a.shopId);
		Object[] kv = { "id", a.id, "title", a.title, "content", a.content, "userId", u.id,
				"loginId", StandInServer.num(u.phone, 0), "shopId", a.shopId, "startDatetime", a.startDatetime,
				"createDatetime", a.createDatetime, "type", a.type, "typeName", s.seed.getProperty("name." + a.type, ""),
				"inviteStyle", a.inviteStyle, "inviteStyleName", s.seed.getProperty("name." + a.inviteStyle, ""),
				"objType", a.objType, "objTypeName", s.seed.getProperty("name." + a.objType, ""),
				"creditCount", a.creditCount, "seeCount", a.seeCount, "favoriteCount", a.favoriteCount,
				"replyCount", a.replyCount, "address", shop == null ? "" : shop.address,
				"shopName", shop == null ? "" : shop.name,
				"point", Json.arr(Arrays.asList(String.valueOf(a.lng), String.valueOf(a.lat))),
				"nikeName", u.name, "sexCode", u.sexCode, "level", 0, "signature", u.signature,
				"cons", StandInServer.cons(u.birthday), "birthday", u.birthday, "consName", StandInServer.consName(u.birthday),
				"age", StandInServer.age(u.birthday), "logo", String.valueOf(u.logo), "joinCount", a.joinUserIds.size(),
				"dis", Math.round(StandInServer.dis(at, a.lng, a.lat)) };
		Object[] all = Arrays.copyOf(kv, kv.length + extra.length);
		System.arraycopy(extra, 0, all, kv.length, extra.length);
		return Json.obj(all);
	}

	/**
	 * AP3: one activity with the caller's allStates bits (0x20 he published it, 0x10 he favoured
	 * it, 0x4 he signed up, 0x1 it has started). Another user's look counts as a visit (in seeCount once per user).
	 */
	static Json activity(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = find(s, p);
		if (a == null) {
			return Json.reply(1, "活动不存在", null);
		}
		if (a.userId != me.id) {
			a.seeCount += seen.add(a.id + ":" + me.id) ? 1 : 0;
			visitors.add(new long[] { a.userId, me.id, System.currentTimeMillis() });
		}
		int states = (a.userId == me.id ? 0x20 : 0) | (favoured(me.id, a.id) ? 0x10 : 0)
				| (a.joinUserIds.contains(me.id) ? 0x4 : 0) | (a.startDatetime < System.currentTimeMillis() ? 0x1 : 0);
		return Json.reply(0, "查询成功", Json.obj("map", item(s, a, StandInServer.position(p), "allStates", states)));
	}

	/**
	 * AP2, AP5, AP6, AP13, AP14: publish = the caller's, user = activityUserId's, join = those he
	 * signed up for, joined = those the publisher picked him for, favorite = those he favoured;
	 * newest first.
	 */
	static Json myList(StandInServer s, Map<String, String> p, String which) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		long owner = which.equals("user") ? StandInServer.num(p.get("activityUserId"), 0) : me.id;
		List<StandInServer.Activity> found = new ArrayList<StandInServer.Activity>();
		for (StandInServer.Activity a : s.activities) {
			long[] j = joinOf(a, me.id);
			boolean wanted = which.equals("publish") || which.equals("user") ? a.userId == owner
					: which.equals("join") ? j != null : which.equals("joined") ? j != null && j[1] == 1 : favoured(me.id, a.id);
			if (wanted) {
				found.add(a);
			}
		}
		found.sort((a, b) -> Long.compare(b.createDatetime, a.createDatetime));
		double[] at = StandInServer.position(p);
		List<Json> list = new ArrayList<Json>();
		for (StandInServer.Activity a : StandInServer.page(found, p)) {
			list.add(item(s, a, at));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/** AP4: who looked at the caller's activities, each visitor once, latest visit first. */
	static Json visitorList(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		Map<Long, Long> last = new LinkedHashMap<Long, Long>();
		for (int i = visitors.size() - 1; i >= 0; i--) {
			long[] v = visitors.get(i);
			if (v[0] == me.id && !last.containsKey(v[1]) && s.users.containsKey(v[1])) {
				last.put(v[1], v[2]);
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (long id : StandInServer.page(new ArrayList<Long>(last.keySet()), p)) {
			StandInServer.User u = s.users.get(id);
			list.add(Json.obj("visitorId", u.id, "visitorCreatetime", last.get(id), "id", u.id,
					"loginId", StandInServer.num(u.phone, 0), "name", u.name, "phone", u.phone, "email", "",
					"sexCode", u.sexCode, "signature", u.signature, "logoId", String.valueOf(u.logo),
					"cons", StandInServer.cons(u.birthday), "credit", u.credit, "growthVal", 0, "birthday", u.birthday,
					"age", StandInServer.age(u.birthday), "dis", Math.round(StandInServer.dis(me.lng == 0 ? null
							: new double[] { me.lng, me.lat }, u.lng, u.lat))));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/** AP7/AP8: the caller signs up for (or withdraws from) an activity that has not started. */
	static Json join(StandInServer s, Map<String, String> p, boolean add) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = find(s, p);
		if (a == null) {
			return Json.reply(1, "活动不存在", null);
		}
		boolean joined = a.joinUserIds.contains(me.id);
		if (!add) {
			if (!joined) {
				return Json.reply(2, "您还没有报名", null);
			}
			a.joinUserIds.remove(me.id);
			joins.remove(a.id + ":" + me.id);
			return Json.reply(0, "取消报名成功", null);
		}
		if (a.userId == me.id) {
			return Json.reply(2, "不能报名自己发布的活动", null);
		}
		if (joined) {
			return Json.reply(3, "您已经报名了", null);
		}
		if (a.startDatetime < System.currentTimeMillis()) {
			return Json.reply(4, "活动已过期", null);
		}
		if (a.objType == 6001 && !"10001".equals(me.sexCode) || a.objType == 6002 && !"10002".equals(me.sexCode)) {
			return Json.reply(5, a.objType == 6001 ? "该活动只限男士参加" : "该活动只限女士参加", null);
		}
		a.joinUserIds.add(me.id);
		joins.put(a.id + ":" + me.id, new long[] { System.currentTimeMillis(), 0 });
		notice(a.userId, a, me.name + "报名了您的活动「" + a.title + "」");
		return Json.reply(0, "报名成功", null);
	}

	/** AP9: the users signed up for activityId, in sign-up order. */
	static Json joinUserList(StandInServer s, Map<String, String> p) {
		if (s.signedUser(p) == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = find(s, p);
		if (a == null) {
			return Json.reply(1, "活动不存在", null);
		}
		List<Json> list = new ArrayList<Json>();
		for (long id : StandInServer.page(a.joinUserIds, p)) {
			StandInServer.User u = s.users.get(id);
			long[] j = joinOf(a, id);
			list.add(Json.obj("activityId", a.id, "userId", u.id, "loginId", StandInServer.num(u.phone, 0),
					"joinUserCreatetime", j[0], "joinUserIsSelected", j[1], "userName", u.name, "userLogoId", u.logo,
					"userBirthday", u.birthday, "userSexCode", u.sexCode, "userPhone", u.phone));
		}
		return Json.reply(0, "查询成功", Json.obj("list", Json.arr(list)));
	}

	/** AP11/AP12: the publisher picks (1) or drops (0) a signed-up user as participant. */
	static Json select(StandInServer s, Map<String, String> p, int selected) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = mine(s, me, p);
		if (a == null) {
			return Json.reply(1, "只有活动发布者可以选择参与人", null);
		}
		long userId = StandInServer.num(p.get("joinUserId"), 0);
		long[] j = joinOf(a, userId);
		if (j == null) {
			return Json.reply(2, "该用户没有报名", null);
		}
		j[1] = selected;
		joins.put(a.id + ":" + userId, j);
		notice(userId, a, me.name + (selected == 1 ? "选您参加了活动「" : "取消了您参加活动「") + a.title + "」");
		return Json.reply(0, selected == 1 ? "已选为参与人" : "已取消", null);
	}

	/** Tells userId what happened to activity a by a system message that opens its page (CimServer.notice). */
	static void notice(long userId, StandInServer.Activity a, String content) {
		CimServer.notice(userId, CimServer.PAGE_NOTICE, 0, "活动消息", content,
				"http://share.example:86/app/touch/touch_activityDetail.html?activeId=" + a.id);
	}

	/** AP15/AP16: the caller favours (or no longer favours) an activity. */
	static Json favourite(StandInServer s, Map<String, String> p, boolean add) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = find(s, p);
		if (a == null) {
			return Json.reply(1, "活动不存在", null);
		}
		if (favoured(me.id, a.id) == add) {
			return Json.reply(2, add ? "已经收藏过了" : "还没有收藏", null);
		}
		if (!favourites.containsKey(me.id)) {
			favourites.put(me.id, new ArrayList<Long>());
		}
		if (add) {
			favourites.get(me.id).add(a.id);
			a.favoriteCount++;
		} else {
			favourites.get(me.id).remove(a.id);
			a.favoriteCount--;
		}
		return Json.reply(0, add ? "收藏成功" : "收藏已取消", null);
	}

	/** AP20: the caller reports an activity (type 1-5 with its label as content). */
	static Json complain(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = find(s, p);
		if (a == null) {
			return Json.reply(1, "活动不存在", null);
		}
		for (Object[] c : complaints) {
			if ((Long) c[0] == a.id && (Long) c[1] == me.id) {
				return Json.reply(2, "您已经举报过该活动", null);
			}
		}
		complaints.add(new Object[] { a.id, me.id, StandInServer.num(p.get("type"), 0), p.get("content") });
		return Json.reply(0, "举报成功", null);
	}

	// ---- activity comments (CM1-CM3) ------------------------------------------------------------

	static String nameOf(StandInServer s, long userId) {
		StandInServer.User u = s.users.get(userId);
		return u == null ? "" : u.name;
	}

	/** CM1: the comments of activityId, newest first, and their count. */
	static Json commentList(StandInServer s, Map<String, String> p) {
		if (s.signedUser(p) == null) {
			return StandInServer.badSign();
		}
		long activityId = StandInServer.num(p.get("activityId"), 0);
		List<long[]> found = new ArrayList<long[]>();
		for (long[] c : comments) {
			if (c[1] == activityId) {
				found.add(0, c);
			}
		}
		List<Json> list = new ArrayList<Json>();
		for (long[] c : StandInServer.page(found, p)) {
			StandInServer.User u = s.users.get(c[2]);
			list.add(Json.obj("aComtId", c[0], "aComtContent", commentTexts.get(c[0]), "aComtUserId", c[2],
					"aComtCreatetime", c[4], "userName", nameOf(s, c[2]), "userLogoId", u == null ? 0 : u.logo,
					"aComtReplyUserId", c[3], "replayUserName", nameOf(s, c[3])));
		}
		return Json.reply(0, "查询成功", Json.obj("count", found.size(), "list", Json.arr(list)));
	}

	/** CM2: the caller comments on activityId, replying to comtReplyUserId (0 = nobody). */
	static Json addComment(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		StandInServer.Activity a = find(s, p);
		String text = p.get("comtContent");
		if (a == null) {
			return Json.reply(1, "活动不存在", null);
		}
		if (text == null || text.trim().isEmpty()) {
			return Json.reply(2, "请输入评论内容", null);
		}
		long id = nextId++;
		comments.add(new long[] { id, a.id, me.id, StandInServer.num(p.get("comtReplyUserId"), 0), System.currentTimeMillis() });
		commentTexts.put(id, text);
		a.replyCount++;
		return Json.reply(0, "评论成功", null);
	}

	/** CM3: the author deletes his comment comtId. */
	static Json removeComment(StandInServer s, Map<String, String> p) {
		StandInServer.User me = s.signedUser(p);
		if (me == null) {
			return StandInServer.badSign();
		}
		long id = StandInServer.num(p.get("comtId"), 0);
		for (Iterator<long[]> it = comments.iterator(); it.hasNext();) {
			long[] c = it.next();
			if (c[0] == id) {
				if (c[2] != me.id) {
					return Json.reply(2, "只能删除自己的评论", null);
				}
				it.remove();
				for (StandInServer.Activity a : s.activities) {
					a.replyCount -= a.id == c[1] ? 1 : 0;
				}
				return Json.reply(0, "删除成功", null);
			}
		}
		return Json.reply(1, "评论不存在", null);
	}

	// ---- seed ------------------------------------------------------------------------------------

	/**
	 * createTime.<userId>=ms; comment.<n>=activityId,userId,replyUserId,hoursAgo,text (an activity's
	 * replyCount becomes the count of its comments); visitor.<n>=ownerId,visitorId,hoursAgo;
	 * favorite.<n>=userId,activityId; join.<n>=activityId,userId,selected (the sign-ups of the seed).
	 */
	static void loadSeed(StandInServer s, String file) {
		Properties seed = new Properties();
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
			seed.load(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		long now = System.currentTimeMillis();
		for (String key : seed.stringPropertyNames()) {
			if (key.startsWith("createTime.")) {
				createTimes.put(StandInServer.num(key.substring(11), 0), StandInServer.num(seed.getProperty(key), 0));
			}
		}
		for (int n = 1; seed.getProperty("comment." + n) != null; n++) {
			String[] v = seed.getProperty("comment." + n).split(",", 5);
			long id = nextId++;
			comments.add(new long[] { id, Long.parseLong(v[0]), Long.parseLong(v[1]), Long.parseLong(v[2]),
					now - Long.parseLong(v[3]) * 3600000L });
			commentTexts.put(id, v[4]);
		}
		for (StandInServer.Activity a : s.activities) {
			a.replyCount = 0;
			for (long[] c : comments) {
				a.replyCount += c[1] == a.id ? 1 : 0;
			}
		}
		for (int n = 1; seed.getProperty("visitor." + n) != null; n++) {
			List<Long> v = StandInServer.ids(seed.getProperty("visitor." + n));
			visitors.add(new long[] { v.get(0), v.get(1), now - v.get(2) * 3600000L });
		}
		for (int n = 1; seed.getProperty("favorite." + n) != null; n++) {
			List<Long> v = StandInServer.ids(seed.getProperty("favorite." + n));
			if (!favourites.containsKey(v.get(0))) {
				favourites.put(v.get(0), new ArrayList<Long>());
			}
			favourites.get(v.get(0)).add(v.get(1));
		}
		for (int n = 1; seed.getProperty("join." + n) != null; n++) {
			List<Long> v = StandInServer.ids(seed.getProperty("join." + n));
			StandInServer.Activity a = null;
			for (StandInServer.Activity b : s.activities) {
				a = b.id == v.get(0) ? b : a;
			}
			if (a != null && a.joinUserIds.contains(v.get(1))) {
				joins.put(a.id + ":" + v.get(1), new long[] { a.createDatetime, v.get(2) });
			}
		}
	}
}
