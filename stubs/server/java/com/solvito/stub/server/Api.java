/*
 * Stand-in for the program's own API server (stubs/server): the routes of /api/<Area>/<Action>/<args...>
 * (args in the order of the url_* strings; trailing secure-code segments are ignored), the web pages
 * under /web/ and the files under /files/. Each reply is computed from the seed and the state.
 */
package com.solvito.stub.server;

import com.solvito.stub.server.Store.Ans;
import com.solvito.stub.server.Store.Eval;
import com.solvito.stub.server.Store.Msg;
import com.solvito.stub.server.Store.Node;
import com.solvito.stub.server.Store.Order;
import com.solvito.stub.server.Store.User;
import com.solvito.stub.server.StubServer.Raw;
import com.solvito.stub.server.StubServer.Req;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.solvito.stub.server.Json.obj;
import static com.solvito.stub.server.Store.d;
import static com.solvito.stub.server.Store.i;
import static com.solvito.stub.server.Store.s;

/**
 * The app's API routes: each handler gets the store, the request and the user of the request's
 * token. That user is null only on PUBLIC routes, and there only when no valid token came.
 */
@SuppressWarnings("unchecked")
final class Api {

	static final Object LOCK = new Object();

	/**
	 * A route handler; it returns the reply object, either a map or a Raw.
	 */
	interface H {
		Object h(Store s, Req r, User u) throws Exception;
	}

	private static final Map<String, H> ROUTES = new HashMap<String, H>();
	/**
	 * Routes that answer without a valid token. Their handlers must cope with a null user, as
	 * subjectEntities does.
	 */
	private static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("User/Login", "User/LoginByCode", "User/Register",
			"User/SendCode", "Area/GetProvinceCityList", "Subject/GetUserSubjects",
			"Subject/GetExamLevels", "Push/CheckWhiteList", "Find/GetFuncs", "Find/GetAppRecommend", "Feedback/GetContact", "Pay/Notify", "Push/AddNotice",
			"Webcast/GetXiaoNeng"));
	private static final Random RANDOM = new Random();

	/**
	 * Order of checks: /files/, /web/, /sms/last/<mobile>, then /api/<Area>/<Action>. Anything
	 * else gets a 404 JSON reply.
	 */
	static Object route(Store s, Req r) throws Exception {
		String first = r.seg.isEmpty() ? "" : r.seg.get(0);
		if ("files".equals(first))
			return file(s, r);
		if ("web".equals(first))
			return Web.page(s, r);
		// Gives the last code sent to that number, or "" if none was sent.
		if ("sms".equals(first) && r.seg.size() == 3 && "last".equals(r.seg.get(1)))
			return obj("Mobile", r.seg.get(2), "Code", s.smsCodes.containsKey(r.seg.get(2)) ? s.smsCodes.get(r.seg.get(2)) : "");
		// Needs at least "api", an area and an action; shorter paths get the 404 reply.
		H h = "api".equals(first) && r.seg.size() >= 3 ? ROUTES.get(r.seg.get(1) + "/" + r.seg.get(2)) : null;
		if (h == null)
			return new Raw(404, "application/json; charset=utf-8", Json.write(obj("MsgCode", 0, "Msg", "接口不存在")).getBytes(StandardCharsets.UTF_8));
		String key = r.seg.get(1) + "/" + r.seg.get(2);
		Store.Tok t = s.tokens.get(r.header("Token"));
		// Only a token in state 0 logs the user in; a token whose user is gone also leaves u null.
		User u = t != null && t.state == 0 ? s.users.get(t.user) : null;
		if (u == null && !PUBLIC.contains(key)) {
			// An unknown token gives -7, a token in state 1 gives -6, and any other state gives
			// -10.
			if (t == null)
				return obj("MsgCode", -7, "Msg", "登录信息已失效，请重新登录");
			if (t.state == 1)
				return obj("MsgCode", -6, "Msg", "您的账号已在其他设备登录");
			return obj("MsgCode", -10, "Msg", "您的密码已修改");
		}
		return h.h(s, r, u);
	}

	private static void on(String key, H h) {
		ROUTES.put(key, h);
	}

	// ---------------------------------------------------------------- reply helpers
	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("MsgCode", 1, "Msg", "");
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> fail(String msg) {
		return obj("MsgCode", 0, "Msg", msg);
	}

	/**
	 * PageCount rounds up and is at least 1: 45 items at 20 per page give 3 pages; 0 items give 1.
	 */
	static Map<String, Object> pager(int page, int size, int total) {
		return obj("PageIndex", page, "PageCount", Math.max(1, (total + size - 1) / size), "TotalSum", total);
	}

	/**
	 * Pages are 1-based and a page of 0 or less is page 1. Page 2 at size 20 gives items 20 to 39;
	 * a page past the end gives an empty list.
	 */
	static <T> List<T> page(List<T> l, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/**
	 * Comma-separated without spaces; an empty list gives "".
	 */
	static String join(List<?> l) {
		StringBuilder b = new StringBuilder();
		for (Object o : l)
			b.append(b.length() == 0 ? "" : ",").append(o);
		return b.toString();
	}

	/**
	 * 32 lowercase hex digits.
	 */
	static String md5(String x) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte v : MessageDigest.getInstance("MD5").digest(x.getBytes(StandardCharsets.UTF_8)))
			b.append(String.format("%02x", v));
		return b.toString();
	}

	/**
	 * null when the seed has no such province.
	 */
	static Map<String, Object> area(Store s, int province) {
		for (Map<String, Object> a : Store.list(s.seed, "areas"))
			if (i(a, "id") == province)
				return a;
		return null;
	}

	/**
	 * "" when the province or the city is unknown; callers use "" to reject an area.
	 */
	static String cityName(Store s, int province, int city) {
		Map<String, Object> a = area(s, province);
		if (a != null)
			for (Map<String, Object> c : Store.list(a, "cities"))
				if (i(c, "id") == city)
					return s(c, "name");
		return "";
	}

	/** The subject a request is about: the header SubjectId if it is one, else the user's first. */
	static int currentSubject(Store s, Req r, User u) {
		int id = Req.num(r.header("SubjectId"));
		if (s.subject(id) != null)
			return id;
		return u != null && !u.subjects.isEmpty() ? u.subjects.get(0) : s.subjects.keySet().iterator().next();
	}

	// ================================================================ account
	static Map<String, Object> loginReply(Store s, User u, String msg, boolean isNew) {
		Map<String, Object> a = area(s, u.province);
		return ok("Msg", msg, "Token", s.login(u), "UserId", u.id, "UserName", u.mobile, "NickName", u.nick, "PicUrl", u.pic, "Mobile",
				u.mobile, "UserGender", u.gender, "ProvinceID", u.province, "Province", a == null ? "" : s(a, "name"), "CityID", u.city, "City",
				cityName(s, u.province, u.city), "SubjectIds", join(u.subjects), "IsPerfect",
				u.province > 0 && u.city > 0 && !u.subjects.isEmpty() ? 1 : 0, "IsNew", isNew ? 1 : 0);
	}

	static boolean codeOk(Store s, String mobile, String code) {
		// An empty code never matches, even for a number with no stored code.
		return !code.isEmpty() && code.equals(s.smsCodes.get(mobile));
	}

	static boolean phone(String m) {
		// 11 digits: a 1, then 3 to 9, then nine more digits.
		return m.matches("1[3-9][0-9]{9}");
	}

	static {
		on("User/Login", (s, r, u) -> {
			// UserName wins over Mobile when both are sent.
			String mobile = r.p("UserName").isEmpty() ? r.p("Mobile") : r.p("UserName");
			User x = s.userByMobile(mobile);
			// Accounts made by LoginByCode have a null password, so they can never log in here.
			if (x == null || x.password == null || !x.password.equals(r.p("Password")))
				return fail("手机号或密码错误");
			return loginReply(s, x, "登录成功", false);
		});
		on("User/SendCode", (s, r, u) -> {
			String mobile = r.p("Mobile");
			int type = r.pi("Type");
			if (!phone(mobile))
				return fail("请输入正确的手机号");
			// Type 1 needs an unregistered number and type 3 a registered one. Other types are not
			// checked.
			if (type == 1 && s.userByMobile(mobile) != null)
				return fail("该手机号已注册");
			if (type == 3 && s.userByMobile(mobile) == null)
				return fail("该手机号未注册");
			// Six digits, zero-padded: 42 becomes "000042". A new code replaces the old one.
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.smsCodes.put(mobile, code);
			System.out.println("[sms] " + mobile + " 验证码 " + code);
			return ok("Msg", "验证码已发送");
		});
		on("User/Register", (s, r, u) -> {
			String mobile = r.p("Mobile"), pw = r.p("Password");
			if (!phone(mobile))
				return fail("请输入正确的手机号");
			if (s.userByMobile(mobile) != null)
				return fail("该手机号已注册");
			if (pw.length() < 6)
				return fail("密码至少6位");
			if (!codeOk(s, mobile, r.p("MobileContext")))
				return fail("验证码错误");
			s.smsCodes.remove(mobile);
			return loginReply(s, s.newUser(mobile, pw), "注册成功", true);
		});
		on("User/LoginByCode", (s, r, u) -> {
			String mobile = r.p("Mobile");
			if (!codeOk(s, mobile, r.p("MobileContext")))
				return fail("验证码错误");
			User x = s.userByMobile(mobile);
			boolean isNew = x == null;
			if (isNew)
				x = s.newUser(mobile, null);
			return loginReply(s, x, "登录成功", isNew);
		});
		on("User/BindMobile", (s, r, u) -> {
			String mobile = r.p("Mobile");
			User other = s.userByMobile(mobile);
			// Binding the number the user already has passes this check.
			if (other != null && other != u)
				return fail("该手机号已被其他账号绑定");
			if (!codeOk(s, mobile, r.p("MobileContext")))
				return fail("验证码错误");
			u.mobile = mobile;
			return ok("Msg", "绑定成功");
		});
		on("User/SaveUserMsg", (s, r, u) -> {
			int province = r.pi("EnterAreaId"), city = r.pi("CityID");
			if (cityName(s, province, city).isEmpty())
				return fail("请选择报考地区");
			List<Integer> subs = new ArrayList<Integer>();
			// Ids not in the store and repeats are dropped, and the order is kept. If nothing is
			// left, nothing is saved.
			for (String x : r.p("ExamSubjects").split(","))
				if (s.subject(Req.num(x)) != null && !subs.contains(Req.num(x)))
					subs.add(Req.num(x));
			if (subs.isEmpty())
				return fail("请选择考试科目");
			u.province = province;
			u.city = city;
			u.subjects = subs;
			// A level of 0 or less leaves the saved level as it is.
			if (r.pi("SubjectLevel") > 0)
				u.level = r.pi("SubjectLevel");
			return ok("Msg", "保存成功");
		});
		on("User/GetUserInfo", (s, r, u) -> {
			int exp = s.exp(u);
			// Level lv is the index of the first cap above exp; MAX_VALUE stops the loop at index
			// 7. Example: exp 350 gives lv 2, so Level 3, ExpLimit 300 and ExpCaps 600. At lv 7,
			// ExpCaps shows exp itself.
			int[] caps = { 100, 300, 600, 1000, 1600, 2400, 3400, Integer.MAX_VALUE };
			String[] names = { "一级学渣", "二级学渣", "三级学渣", "四级学渣", "一级学霸", "二级学霸", "三级学霸", "四级学霸" };
			int lv = 0;
			while (exp >= caps[lv])
				lv++;
			return ok("UserInfo", obj("PicUrl", u.pic, "NickName", u.nick, "UserExpValue", exp, "UserScore", u.score, "UserGender", u.gender),
					"UserLevel", obj("ExpCaps", lv == 7 ? exp : caps[lv], "ExpLimit", lv == 0 ? 0 : caps[lv - 1], "Level", lv + 1, "GroupName",
							lv < 4 ? "学渣" : "学霸", "Name", names[lv]));
		});
		on("User/UpdateUserInfo", (s, r, u) -> {
			String nick = r.p("NickName").trim();
			// A blank nickname keeps the old one; longer names are cut to 16 chars.
			if (!nick.isEmpty())
				u.nick = nick.length() > 16 ? nick.substring(0, 16) : nick;
			// Changed only when the field is sent; any value but 1 becomes 0.
			if (r.form.containsKey("UserGender"))
				u.gender = r.pi("UserGender") == 1 ? 1 : 0;
			return ok("Msg", "修改成功");
		});
		on("User/UploadImage", (s, r, u) -> {
			byte[] img = r.files.get("ImageFile");
			// This route sends MsgCode as a string ("0" or "1"), unlike the number used elsewhere.
			if (img == null || img.length == 0)
				return obj("MsgCode", "0", "Msg", "上传失败");
			// Name is user id, then the upload count plus one: user 7 with 3 uploads stored gives
			// "7_4.jpg".
			String name = u.id + "_" + (s.uploads.size() + 1) + "." + (r.p("extFormat").isEmpty() ? "jpg" : r.p("extFormat"));
			s.uploads.put(name, img);
			u.pic = s.url("/files/upload/" + name);
			return obj("MsgCode", "1", "Msg", "上传成功", "Url", u.pic);
		});
		on("User/GetUserSubjectAndArea", (s, r, u) -> {
			Map<String, Object> a = area(s, u.province);
			List<String> names = new ArrayList<String>();
			for (int id : u.subjects)
				names.add(s.subjectName(id));
			return ok("UserSubjectAndArea", obj("ExamLocationId", u.province, "Province", a == null ? "" : s(a, "name"), "CityId", u.city, "City",
					cityName(s, u.province, u.city), "SubjectName", join(names)));
		});
		on("User/UpdateArea", (s, r, u) -> {
			int province = r.pi("LocationId"), city = r.pi("CityID");
			if (cityName(s, province, city).isEmpty())
				return fail("地区不存在");
			u.province = province;
			u.city = city;
			return ok("Msg", "保存成功");
		});
		// The user's own date, else the official one.
		on("User/GetExamTime", (s, r, u) -> ok("ExamDate", u.examDate != null ? u.examDate : s.officialExamDate()));
		on("User/SaveExamTime", (s, r, u) -> {
			try {
				LocalDate dt = LocalDate.parse(r.p("ExamDate"), Store.DAY);
				// Today itself is allowed.
				if (dt.isBefore(LocalDate.now()))
					return fail("考试时间不能早于今天");
				u.examDate = dt.format(Store.DAY);
				return ok("Msg", "保存成功");
			} catch (Exception e) {
				return fail("日期格式错误");
			}
		});
		on("User/GetSignInfo", (s, r, u) -> {
			// The first 7 chars of the day string are used as the month prefix.
			String today = LocalDate.now().format(Store.DAY), month = today.substring(0, 7);
			List<String> dates = new ArrayList<String>();
			for (String x : u.signDates)
				if (x.startsWith(month))
					dates.add(x);
			return ok("IsSign", u.signDates.contains(today) ? 1 : 0, "SignDays", signDays(u), "TotalSignDays", u.signDates.size(), "UserScore", u.score,
					"SignDates", dates);
		});
		on("User/SignIn", (s, r, u) -> {
			String today = LocalDate.now().format(Store.DAY);
			// Set.add is false for a second sign-in the same day. Each day gives 5 points.
			if (!u.signDates.add(today))
				return fail("今天已签到");
			u.score += 5;
			return ok("Msg", "签到成功", "AddScore", 5, "SignDays", signDays(u), "UserScore", u.score);
		});
		on("User/GetPraise", (s, r, u) -> obj("S", "1", "IsPraise", u.praised ? 1 : 0, "Interval", i((Map<String, Object>) s.seed.get("praise"), "interval")));
		on("User/PraiseOver", (s, r, u) -> {
			u.praised = true;
			return ok();
		});
		on("Prize/GetPraisePrize", (s, r, u) -> {
			// The prize can be taken once per user.
			if (u.prizeTaken)
				return fail("奖品已领取");
			Map<String, Object> p = (Map<String, Object>) s.seed.get("prize");
			Map<String, Object> w = s.webcasts.get(i(p, "ItemId"));
			Map<String, Object> m = ok();
			m.putAll(p);
			m.put("SubjectId", currentSubject(s, r, u));
			m.put("WebcastOwnCourse", obj("CourseName", s(w, "name"), "WebcastCourseId", s(w, "id"), "AvaliableDateStr",
					"有效期" + i(p, "PrizeDays") + "天", "CourseState", courseState(s, w, u), "TeacherNames", teacherNames(s, w)));
			return m;
		});
		on("Prize/SavePrize", (s, r, u) -> {
			Map<String, Object> p = (Map<String, Object>) s.seed.get("prize");
			if (u.prizeTaken)
				return fail("奖品已领取");
			if (r.pi("PrizeId") != i(p, "PrizeId"))
				return fail("奖品不存在");
			u.prizeTaken = true;
			int type = i(p, "PrizeType");
			// PrizeType 4 grants kind 2 (a webcast course, as in courseState); any other type
			// grants kind 1.
			s.grant(u.id, type == 4 ? 2 : 1, i(p, "ItemId"), i(p, "PrizeDays"));
			s.message(u, "好评礼包已到账", s(p, "PrizeName") + "已放入您的账户。");
			return ok("Msg", s(p, "SuccessMsg"));
		});

		// ============================================================ subjects, areas, home
		on("Area/GetProvinceCityList", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> a : Store.list(s.seed, "areas")) {
				List<Object> cities = new ArrayList<Object>();
				for (Map<String, Object> c : Store.list(a, "cities"))
					cities.add(obj("City", s(c, "name"), "CityID", i(c, "id")));
				l.add(obj("Province", s(a, "name"), "ProvinceID", i(a, "id"), "CityList", cities));
			}
			return ok("AreaModels", l);
		});
		on("Subject/GetUserSubjects", (s, r, u) -> ok("SubjectEntities", subjectEntities(s, u)));
		on("Subject/UpdateUserSubjects", (s, r, u) -> {
			List<Integer> subs = new ArrayList<Integer>();
			for (String x : r.p("SubjectIds").split(","))
				if (s.subject(Req.num(x)) != null && !subs.contains(Req.num(x)))
					subs.add(Req.num(x));
			if (subs.isEmpty())
				return obj("S", 0, "MsgCode", 0, "Msg", "请至少选择一个科目");
			u.subjects = subs;
			return obj("S", 1, "MsgCode", 1, "Msg", "保存成功");
		});
		on("Subject/GetExamLevels", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> v : Store.list(s.seed, "levels"))
				l.add(obj("LevelID", i(v, "id"), "LevelName", s(v, "name"), "SubjectEntities", subjectEntities(s, u)));
			return ok("LevelList", l);
		});
		on("Subject/GetMenus", (s, r, u) -> {
			int id = r.argi(0);
			if (s.subject(id) == null)
				return fail("科目不存在");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> m : Store.list(s.seed, "menus"))
				l.add(obj("Name", s(m, "name"), "Type", i(m, "type")));
			return ok("SubjectId", id, "Chapter", true, "Live", true, "LiveVod", true, "MenuList", l);
		});
		on("Subject/GetBuyMenus", (s, r, u) -> {
			int id = r.argi(0);
			List<Object> l = new ArrayList<Object>();
			// ItemType 20 appears only when buyState is 1, i.e. the subject is bought.
			if (s.buyState(u, 1, id) == 1)
				l.add(obj("ItemType", 20, "ItemId", id));
			for (Object o : (List<Object>) s.seed.get("tabItems"))
				l.add(obj("ItemType", 30, "ItemId", o));
			return ok("BuyMenus", l);
		});
		on("Ad/GetAd", (s, r, u) -> {
			// The first ad the user has not dismissed. The failure reply comes only when every ad
			// is dismissed.
			for (Map<String, Object> a : Store.list(s.seed, "ads"))
				if (!u.adDeleted.contains(i(a, "id")))
					return ok("ADId", i(a, "id"), "ADTitle", s.url(s(a, "image")), "IsDel", 0, "Url", s.url(s(a, "url")), "ADType", i(a, "type"));
			return fail("暂无广告");
		});
		on("Ad/DelAd", (s, r, u) -> {
			u.adDeleted.add(r.pi("ADId"));
			return ok();
		});
		on("Find/GetFuncs", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> f : Store.list(s.seed, "funcs"))
				l.add(obj("FuncType", i(f, "type"), "FuncHref", s.url(s(f, "href"))));
			return ok("Funcs", l);
		});
		on("Find/GetAppRecommend", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> a : Store.list(s.seed, "apps"))
				l.add(obj("AppName", s(a, "name"), "AppIcon", s.url(s(a, "icon")), "AppUrl", s.url(s(a, "url")), "AppIntro", s(a, "intro")));
			return ok("AppList", l);
		});
		on("Rank/GetRank", (s, r, u) -> {
			final int subject = r.argi(0);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (User x : s.users.values()) {
				int n = 0, right = 0;
				// Counts only the user's latest answer per question; state 1 or 4 counts as right.
				for (Map.Entry<Integer, Ans> e : x.latest.entrySet())
					if (s.subjectOf(e.getKey()) == subject) {
						n++;
						if (e.getValue().state == 1 || e.getValue().state == 4)
							right++;
					}
				// The requesting user is always listed, even with no answers.
				if (n > 0 || x == u)
					rows.add(obj("Rank", 0, "UserId", x.id, "NickName", x.nick, "PicUrl", x.pic, "AnswerCount", n, "RightCount", right, "RightRatio",
							(n == 0 ? 0 : right * 100 / n) + "%"));
			}
			// Most right first, then most answered; equal rows keep the order of s.users.
			Collections.sort(rows, (a, b) -> i(a, "RightCount") != i(b, "RightCount") ? i(b, "RightCount") - i(a, "RightCount")
					: i(b, "AnswerCount") - i(a, "AnswerCount"));
			Map<String, Object> mine = null;
			for (int k = 0; k < rows.size(); k++) {
				rows.get(k).put("Rank", k + 1);
				if (i(rows.get(k), "UserId") == u.id)
					mine = rows.get(k);
			}
			// Only the first 50 rows are sent, but MyRank is found among all rows.
			return ok("MyRank", mine, "RankList", page(rows, 1, 50));
		});

		// ============================================================ messages, push, feedback
		on("Message/GetUnreadCount", (s, r, u) -> {
			int notices = 0, msgs = 0;
			for (Map<String, Object> n : Store.list(s.seed, "notices"))
				if (!u.readNotices.contains(i(n, "id")))
					notices++;
			for (Msg m : u.messages)
				if (!m.read)
					msgs++;
			return ok("NoticeNum", notices, "SysMesNum", msgs);
		});
		on("Message/GetSysMessages", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Msg m : u.messages)
				l.add(obj("ID", m.id, "Title", m.title, "Content", m.content, "CreateDateStr", Store.minute(m.time), "IsRead", m.read ? 1 : 0));
			// Page number is arg 1, at 20 per page.
			return ok("MessageList", page(l, r.argi(1), 20), "Pager", pager(Math.max(1, r.argi(1)), 20, l.size()));
		});
		on("Message/GetNotices", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> n : Store.list(s.seed, "notices"))
				l.add(obj("ID", i(n, "id"), "Title", s(n, "title"), "Summary", s(n, "summary"), "Url", s.url("/web/notice/" + i(n, "id")),
						"CreateDateStr", LocalDate.now().minusDays(i(n, "daysAgo")).format(Store.DAY), "IsRead",
						u.readNotices.contains(i(n, "id")) ? 1 : 0));
			return ok("NoticeList", page(l, r.argi(1), 20), "Pager", pager(Math.max(1, r.argi(1)), 20, l.size()));
		});
		on("Message/GetNotice", (s, r, u) -> {
			for (Map<String, Object> n : Store.list(s.seed, "notices"))
				if (i(n, "id") == r.argi(0)) {
					// Opening a notice marks it read.
					u.readNotices.add(i(n, "id"));
					return ok("ID", i(n, "id"), "Title", s(n, "title"), "Content", s(n, "content"), "CreateDateStr",
							LocalDate.now().minusDays(i(n, "daysAgo")).format(Store.DAY));
				}
			return fail("公告不存在");
		});
		on("Message/SetRead", (s, r, u) -> {
			// Type 1 marks a system message; any other type takes ID as a notice id.
			if (r.pi("Type") == 1) {
				for (Msg m : u.messages)
					if (m.id == r.pi("ID"))
						m.read = true;
			} else {
				u.readNotices.add(r.pi("ID"));
			}
			return ok();
		});
		// The back office publishes a notice (then pushes it): only a test plays the back office.
		on("Push/AddNotice", (s, r, u) -> {
			List<Map<String, Object>> l = Store.list(s.seed, "notices");
			// New id is one above the highest, at least 1. The notice goes first in the list.
			int id = 1;
			for (Map<String, Object> n : l)
				id = Math.max(id, i(n, "id") + 1);
			l.add(0, obj("id", id, "daysAgo", 0, "title", r.p("Title"), "summary", r.p("Summary"), "content", r.p("Content")));
			return ok("ID", id);
		});
		on("Push/GetUserTags", (s, r, u) -> {
			List<Object> tags = new ArrayList<Object>();
			for (int id : u.subjects)
				tags.add("subject_" + id);
			if (u.province > 0)
				tags.add("area_" + u.province);
			return ok("UserTags", tags);
		});
		// Matches the raw argument string against the seed list.
		on("Push/CheckWhiteList", (s, r, u) -> ok("Exist", ((List<Object>) s.seed.get("whiteList")).contains(r.arg(0)) ? 1 : 0));
		on("Webcast/GetXiaoNeng", (s, r, u) -> ok("IsDisplay", i(s.seed, "xiaoNengDisplay")));
		on("Feedback/GetContact", (s, r, u) -> obj("GetFeedBackContactResult", obj("S", "1", "QQ", s(s.seed, "qq"))));
		on("Feedback/Save", (s, r, u) -> {
			if (r.p("FBContent").trim().isEmpty())
				return obj("MsgCode", 0, "S", "0", "Msg", "请填写反馈内容");
			s.feedbacks.add(obj("UserId", u.id, "FBContent", r.p("FBContent"), "APPScore", r.p("APPScore"), "UserContact", r.p("UserContact"),
					"Image", r.files.containsKey("ImageFile")));
			return obj("MsgCode", 1, "S", "1", "Msg", "提交成功，感谢您的反馈");
		});

		// ============================================================ orders of question-bank items, wallet
		on("Order/GetPayInfo", (s, r, u) -> {
			// Args are subject then site, as in item().
			Object[] item = item(s, r.argi(0), r.argi(1));
			if (item == null)
				return fail("商品不存在");
			int id = (Integer) item[0];
			double price = (Double) item[2];
			int kind = 1;
			long until = s.until(u, kind, id);
			// OriginalPrice is price times 1.3, rounded: 99 gives 128.7, so 129.
			return ok("ItemId", id, "ItemName", item[1], "Price", price, "OriginalPrice", Math.round(price * 1.3), "ValidDays", 365, "BuyState",
					s.buyState(u, kind, id), "ExpireDateStr", until == 0 ? "" : Store.day(until));
		});
		on("Order/OrderConfirm", (s, r, u) -> {
			Object[] item = item(s, r.pi("SubjectId"), r.pi("ExamSiteId"));
			if (item == null)
				return fail("商品不存在");
			return order(s, u, 1, (Integer) item[0], (String) item[1], (Double) item[2], 365, (Integer) item[3]);
		});
		on("Order/GetOrderState", (s, r, u) -> {
			Order o = s.orders.get(r.arg(0));
			// Another user's order is answered as not found.
			if (o == null || o.user != u.id)
				return fail("订单不存在");
			return ok("OrderNo", o.no, "State", o.state);
		});
		on("Order/GetMyOrders", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			List<Order> os = new ArrayList<Order>(s.orders.values());
			Collections.reverse(os);
			for (Order o : os)
				if (o.user == u.id && (r.argi(1) != 0 || o.kind == 1))
					l.add(obj("OrderNo", o.no, "OrderName", o.name, "Amount", o.amount, "State", o.state, "OrderType", o.kind, "CreateDateStr",
							Store.minute(o.created), "ExpireDateStr", o.state == 1 ? Store.day(s.until(u, o.kind, o.item)) : ""));
			return ok("OrderList", page(l, r.argi(2), 20), "Pager", pager(Math.max(1, r.argi(2)), 20, l.size()));
		});
		on("Order/GetMyBonus", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			double sum = 0, max = 0;
			for (Store.Bonus b : s.bonuses)
				if (b.user == u.id) {
					l.add(obj("SingleTime", Store.minute(b.time), "SingleMoney", Store.money(b.money), "NickName", b.friendNick, "PicUrl", b.friendPic));
					sum += b.money;
					max = Math.max(max, b.money);
				}
			return ok("ElseMoney", Store.money(sum), "MaxSingle", Store.money(max), "BonusList", l);
		});
		on("Pay/WxOrderSign", (s, r, u) -> {
			Order o = s.orders.get(r.p("OrderNo"));
			// Only the user's own unpaid orders (state 0) can be signed.
			if (o == null || o.user != u.id || o.state != 0)
				return fail("订单不存在或已支付");
			// The nonce is 16 hex digits and the timestamp is in seconds.
			String nonce = md5(o.no + System.nanoTime()).substring(0, 16), ts = String.valueOf(Store.now() / 1000);
			String prepay = "wx" + o.no;
			// The sign is the MD5 of the fields in alphabetical key order, in upper case.
			return ok("PayPartnerInfoNew", obj("AppId", "YOUR_WX_APP_ID", "WxPartnerId", "YOUR_WX_PARTNER_ID", "PrePayId", prepay, "NonceStr", nonce,
					"Timestamp", ts, "Package", "Sign=WXPay", "Sign", md5("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&prepayid="
							+ prepay + "&timestamp=" + ts).toUpperCase()));
		});
		// The payment provider's notification (NotifyAsync): only a test plays the provider.
		on("Pay/Notify", (s, r, u) -> {
			// out_trade_no wins over OrderNo.
			String no = r.p("out_trade_no").isEmpty() ? r.p("OrderNo") : r.p("out_trade_no");
			Order o = s.orders.get(no);
			String st = r.p("trade_status");
			// Replies plain "fail" or "success", not JSON.
			if (o == null || !(st.equals("TRADE_SUCCESS") || st.equals("TRADE_FINISHED") || st.equals("SUCCESS")))
				return new Raw(200, "text/plain", "fail".getBytes(StandardCharsets.UTF_8));
			s.paid(o);
			return new Raw(200, "text/plain", "success".getBytes(StandardCharsets.UTF_8));
		});
		on("Personal/GetMyAsks", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> a : newest(s, "asks"))
				if (i(a, "user") == u.id)
					l.add(askRow(s, a));
			// 3 items per page, page number in arg 1.
			return ok("AskList", page(l, r.argi(1), 3), "Pager", pager(Math.max(1, r.argi(1)), 3, l.size()));
		});
		on("Personal/GetMyReplies", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> x : newest(s, "replies"))
				for (Map<String, Object> a : Store.list(s.seed, "asks"))
					if (i(x, "user") == u.id && i(a, "id") == i(x, "ask")) {
						Map<String, Object> row = askRow(s, a);
						// Nick is the author of the ask, not of the reply.
						row.putAll(obj("ReplyId", i(x, "id"), "ReplyContent", s(x, "content"), "Nick", author(s, a), "CreateDateFormat", ago(x),
								"IsAccept", i(x, "accepted")));
						l.add(row);
					}
			return ok("ReplyList", page(l, r.argi(1), 3), "Pager", pager(Math.max(1, r.argi(1)), 3, l.size()));
		});
		on("Personal/GetMyEvaluations", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			// Walks backwards so the newest evaluation comes first.
			for (int k = s.evals.size() - 1; k >= 0; k--) {
				Eval e = s.evals.get(k);
				if (e.user != u.id)
					continue;
				Map<String, Object> sct = s.sections.get(e.section), w = s.webcasts.get(i(sct, "course"));
				l.add(obj("CreateDateFormat", Store.minute(e.time), "ExamSiteId", 0, "IsToll", 0, "MsgContent", e.content, "OrderNumber", 0, "PaperId", 0,
						"PaperName", s(w, "name") + " " + s(sct, "name"), "QuestionId", 0, "StarLevel", (double) e.star, "SubjectId", 0, "SubjectName",
						s(w, "name"), "VId", s(sct, "back"), "VideoCommentId", e.id));
			}
			return ok("EvaluationList", page(l, r.argi(1), 20), "Pager", pager(Math.max(1, r.argi(1)), 20, l.size()));
		});
	}

	/**
	 * Consecutive signed days ending today, or ending yesterday if today is not signed yet.
	 * Example: signed on the 3rd, 4th and 5th, and today is the 6th with no sign-in: the result is
	 * 3.
	 */
	static int signDays(User u) {
		int n = 0;
		LocalDate d = LocalDate.now();
		if (!u.signDates.contains(d.format(Store.DAY)))
			d = d.minusDays(1);
		while (u.signDates.contains(d.format(Store.DAY))) {
			n++;
			d = d.minusDays(1);
		}
		return n;
	}

	/** Community asks or replies of the seed, newest first. */
	static List<Map<String, Object>> newest(Store s, String key) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(Store.list(s.seed, key));
		// Ascending hoursAgo puts the newest first.
		Collections.sort(l, (a, b) -> i(a, "hoursAgo") - i(b, "hoursAgo"));
		return l;
	}

	/**
	 * The time is hoursAgo hours before now.
	 */
	static String ago(Map<String, Object> m) {
		return Store.minute(Store.now() - i(m, "hoursAgo") * 3600000L);
	}

	/** Who wrote an ask or reply: the account ("user") or someone known by "nick" only. */
	static String author(Store s, Map<String, Object> m) {
		User x = s.users.get(i(m, "user"));
		return x != null ? x.nick : s(m, "nick");
	}

	/** An ask with its replies counted and its source: the question's subject, real paper and number in it. */
	static Map<String, Object> askRow(Store s, Map<String, Object> a) {
		int replies = 0, accepted = 0, q = i(a, "question");
		for (Map<String, Object> x : Store.list(s.seed, "replies"))
			if (i(x, "ask") == i(a, "id")) {
				replies++;
				// IsAccept is set when any reply to the ask is accepted.
				accepted |= i(x, "accepted");
			}
		// rp[0] of 0 means the question is in no real paper; PaperName is then "".
		int[] rp = s.realPaperOf(q);
		return obj("AskId", i(a, "id"), "AskContent", s(a, "content"), "CreateDateFormat", ago(a), "ReplyCount", replies, "IsAccept", accepted,
				"RewardScore", i(a, "reward"), "SubjectName", s.subjectName(s.subjectOf(q)), "PaperName", rp[0] == 0 ? "" : s.papers.get(rp[0]).name,
				"OrderNumber", rp[1]);
	}

	static List<Object> subjectEntities(Store s, User u) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> m : s.subjects.values())
			l.add(obj("SubjectName", s(m, "name"), "IsOption", i(m, "option"), "SubjectId", i(m, "id"), "IsSelect",
					u != null && u.subjects.contains(i(m, "id")) ? 1 : 0));
		return l;
	}

	/** A question-bank item on sale: {itemId, name, price, subject}; site 0 = the whole subject, else its top-level chapter. */
	static Object[] item(Store s, int subject, int site) {
		if (site == 0) {
			Map<String, Object> m = s.subject(subject);
			return m == null ? null : new Object[] { subject, "《" + s(m, "name") + "》全科题库", d(m, "price"), subject };
		}
		Node n = s.nodes.get(site);
		if (n == null)
			return null;
		Node top = n.top();
		return new Object[] { top.id, "《" + s.subjectName(top.subject) + "》" + top.name, (double) (top.free ? 0 : top.price), top.subject };
	}

	/** Creates an order; an amount of 0 is bought at once, others stay unpaid until the provider's notification. */
	static Map<String, Object> order(Store s, User u, int kind, int item, String name, double amount, int days, int subject) {
		// buyState 1 means already bought, so no second order is made.
		if (s.buyState(u, kind, item) == 1)
			return fail(kind == 1 ? "您已购买，无需重复购买" : "您已购买该课程");
		Order o = new Order();
		o.no = s.newOrderNo();
		o.user = u.id;
		o.kind = kind;
		o.item = item;
		o.name = name;
		o.amount = amount;
		o.validDays = days;
		o.subject = subject;
		s.orders.put(o.no, o);
		// Amounts below 0.0001 count as free and are paid at once.
		if (amount < 0.0001)
			s.paid(o);
		return ok("Msg", amount < 0.0001 ? "购买成功" : "订单已生成", "OrderNo", o.no, "OrderName", name, "ExpireDesc", days + "天", "ExpireDate",
				Store.day(Store.now() + days * 86400000L), "NotifyAsync", s.url("/api/Pay/Notify"), "OrderPaymentAmount", amount, "Price",
				Store.money(amount), "PayPartnerInfo", obj("PartnerId", "YOUR_ALIPAY_PARTNER_ID", "Seller", "YOUR_ALIPAY_SELLER", "PrivateKey",
						"YOUR_ALIPAY_PRIVATE_KEY", "PublicKey", "YOUR_ALIPAY_PUBLIC_KEY", "AppId", "YOUR_WX_APP_ID", "AppSecret", "YOUR_WX_APP_SECRET",
						"WxPartnerId", "YOUR_WX_PARTNER_ID", "AppKey", "YOUR_WX_APP_KEY", "PartnerKey", "YOUR_WX_PARTNER_KEY"));
	}

	static Map<String, Object> cancel(Store s, User u, String no) {
		Order o = s.orders.get(no);
		if (o == null || o.user != u.id)
			return fail("订单不存在");
		// Only unpaid orders (state 0) cancel; they move to state 2.
		if (o.state != 0)
			return fail(o.state == 1 ? "订单已支付" : "订单已取消");
		o.state = 2;
		return ok("Msg", "订单已取消");
	}

	static String teacherNames(Store s, Map<String, Object> w) {
		List<String> l = new ArrayList<String>();
		for (Object t : (List<Object>) w.get("teachers"))
			l.add(s(s.teachers.get(((Number) t).intValue()), "name"));
		return join(l);
	}

	/** 1 not started, 2 running, 3 finished, 4 expired (for the user). */
	static int courseState(Store s, Map<String, Object> w, User u) {
		// Expiry for this user (buyState -1) wins over the schedule.
		if (u != null && s.buyState(u, 2, i(w, "id")) == -1)
			return 4;
		long first = Long.MAX_VALUE, last = 0;
		for (Map<String, Object> sct : Store.list(w, "sections")) {
			first = Math.min(first, Live.start(s, sct));
			last = Math.max(last, Live.end(s, sct));
		}
		// With no sections, first stays MAX_VALUE and last stays 0, so the course counts as
		// finished (3).
		return Store.now() < first ? 1 : Store.now() > last ? 3 : 2;
	}

	// ================================================================ files
	static Object file(Store s, Req r) throws Exception {
		// Lookup order: lecture handouts, uploads, videos, vod recordings, audio, then files on
		// disk under s.dir.
		String path = r.path;
		Node lec = s.lectureFiles.get(path);
		if (lec != null)
			return Raw.html(Web.handout(s, lec));
		if (r.seg.size() == 3 && "upload".equals(r.seg.get(1)) && s.uploads.containsKey(r.seg.get(2)))
			return new Raw(200, "image/jpeg", s.uploads.get(r.seg.get(2)));
		if (r.seg.size() == 3 && "video".equals(r.seg.get(1)) && s.videos.containsKey(r.seg.get(2))) {
			Map<String, Object> c = s.videos.get(r.seg.get(2)).course;
			// The course size is in kB; a vod section's size is in MB.
			return new Raw("application/octet-stream", i(c, "size") * 1024L, i(c, "id"));
		}
		if (r.seg.size() == 3 && "vod".equals(r.seg.get(1)))
			for (Map<String, Object> sct : s.sections.values())
				if (s(sct, "back").equals(r.seg.get(2)))
					return new Raw("application/octet-stream", i(sct, "size") * 1024L * 1024L, i(sct, "id"));
		if (r.seg.size() == 3 && "audio".equals(r.seg.get(1)))
			for (Map<String, Object> q : s.questions.values()) {
				Map<String, Object> a = (Map<String, Object>) q.get("audio");
				String stem = a == null ? null : s(a, "url").replace(".mp3", "");
				// The plain, "l" and "m" names of a clip all get the same silent clip, one second
				// longer than its end time.
				if (stem != null && (path.equals(stem + ".mp3") || path.equals(stem + "l.mp3") || path.equals(stem + "m.mp3")))
					return new Raw(200, "audio/mpeg", silentMp3(Store.seconds(s(a, "end")) + 1));
			}
		File f = new File(s.dir, path.substring(1));
		// Any path with ".." gets a 404.
		if (path.contains("..") || !f.isFile())
			return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".html") ? "text/html; charset=utf-8"
				: "application/octet-stream";
		return new Raw(200, type, Files.readAllBytes(f.toPath()));
	}

	/** Silent MPEG-1 Layer III, 32 kbit/s mono 44.1 kHz: 104-byte frames of zeros after the header. */
	static byte[] silentMp3(int seconds) {
		// A frame holds 1152 samples, about 104 bytes at this rate. 10 s gives 441000 / 1152 + 1 =
		// 383 frames, 39832 bytes.
		int frames = seconds * 44100 / 1152 + 1;
		byte[] b = new byte[frames * 104];
		for (int k = 0; k < frames; k++) {
			b[k * 104] = (byte) 0xFF;
			b[k * 104 + 1] = (byte) 0xFB;
			b[k * 104 + 2] = (byte) 0x10;
			b[k * 104 + 3] = (byte) 0xC4;
		}
		return b;
	}

	static {
		// Papers and Live add their routes through register. This block must stay after ROUTES is
		// set up, since static initialisers run in source order; a later key replaces an earlier
		// one.
		Papers.routes();
		Live.routes();
	}

	static void register(String key, H h) {
		on(key, h);
	}
}
