/*
 * Stand-in for the program's own API server (stubs/server): today's live classes (Zhibo) and the VIP
 * courses (Webcast) with their sessions, evaluations and orders. A live class starts "from" minutes
 * after the data was (re)loaded, so the list always holds one over, one live and coming ones;
 * a session likewise, or at the seed's "HH:mm" on a day offset.
 */
package com.solvito.stub.server;

import com.solvito.stub.server.Store.Eval;
import com.solvito.stub.server.Store.User;
import com.solvito.stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.solvito.stub.server.Api.cancel;
import static com.solvito.stub.server.Api.courseState;
import static com.solvito.stub.server.Api.fail;
import static com.solvito.stub.server.Api.ok;
import static com.solvito.stub.server.Api.order;
import static com.solvito.stub.server.Api.page;
import static com.solvito.stub.server.Api.pager;
import static com.solvito.stub.server.Api.register;
import static com.solvito.stub.server.Api.teacherNames;
import static com.solvito.stub.server.Json.obj;
import static com.solvito.stub.server.Store.d;
import static com.solvito.stub.server.Store.i;
import static com.solvito.stub.server.Store.s;

final class Live {

	private Live() {
	}

	// ---------------------------------------------------------------- live classes of today
	static boolean bought(Store s, User u, Map<String, Object> z) {
		return d(z, "price") < 0.0001 || s.buyState(u, 3, i(z, "id")) == 1;
	}

	/** A live class or session: "from" minutes after the data was loaded, or "HH:mm" on a "day" offset. */
	static long start(Store s, Map<String, Object> z) {
		return z.containsKey("from") ? s.born + i(z, "from") * 60000L : Store.at(i(z, "day"), s(z, "start"));
	}

	static long end(Store s, Map<String, Object> z) {
		return z.containsKey("from") ? start(s, z) + i(z, "minutes") * 60000L : Store.at(i(z, "day"), s(z, "end"));
	}

	static String playTime(Store s, Map<String, Object> z) {
		return Store.minute(start(s, z)).substring(11) + "-" + Store.minute(end(s, z)).substring(11);
	}

	static int booked(Store s, Map<String, Object> z) {
		return i(z, "booked") + s.booking(i(z, "id")).size();
	}

	/** 0 bookable, 1 booked, 2 live now, 3 over, 5 full. */
	static int playState(Store s, User u, Map<String, Object> z) {
		long now = Store.now(), st = start(s, z), end = end(s, z);
		if (now > end)
			return 3;
		if (now >= st)
			return 2;
		if (s.booking(i(z, "id")).contains(u.id))
			return 1;
		return i(z, "limit") > 0 && booked(s, z) >= i(z, "limit") ? 5 : 0;
	}

	static Map<String, Object> zhiboItem(Store s, User u, Map<String, Object> z) {
		Map<String, Object> t = s.teachers.get(i(z, "teacher"));
		boolean open = bought(s, u, z);
		int limit = i(z, "limit");
		return obj("CourseID", i(z, "id"), "ShortTitle", s(z, "short"), "CourseTitle", s(z, "title"), "TeacherName", s(t, "name"), "TeacherUrl",
				s.url(s(t, "pic")), "PlayTime", playTime(s, z), "dataStartTime", start(s, z) / 1000, "dataEndTime",
				end(s, z) / 1000, "domain", s(z, "domain"), "RoomNumber", open ? s(z, "room") : "", "JoinPassword",
				open ? s(z, "pwd") : "", "CourseUrl", s.url("/web/zhibo-room/" + i(z, "id")), "PlayState", playState(s, u, z), "DefauleShowVideo",
				i(z, "video"), "BookingNum", booked(s, z), "LimitBookingNum", limit, "RemainBookingNum", limit == 0 ? 0 : Math.max(0, limit - booked(s, z)),
				"IsShowBookingNum", limit == 0 ? 0 : 1, "IsBookingJoinRoom", i(z, "mustBook"), "IsBooking", s.booking(i(z, "id")).contains(u.id) ? 1 : 0,
				"CoursePrice", d(z, "price"));
	}

	// ---------------------------------------------------------------- VIP courses
	static Map<String, Object> course(Store s, User u, Map<String, Object> w) {
		int id = i(w, "id");
		long first = Long.MAX_VALUE, last = 0;
		for (Map<String, Object> sct : Store.list(w, "sections")) {
			first = Math.min(first, start(s, sct));
			last = Math.max(last, end(s, sct));
		}
		long saleEnd = Store.at(i(w, "saleDays"), "23:59");
		int buyers = 0;
		for (User x : s.users.values())
			if (s.buyState(x, 2, id) != 0)
				buyers++;
		double price = d(w, "price");
		return obj("WebcastCourseId", String.valueOf(id), "CourseName", s(w, "name"), "Teachers", teacherNames(s, w), "CoursePriceInt",
				String.valueOf((int) price), "CourseQuantityStr", Store.list(w, "sections").size() + "课时", "BeginCourseDateStr", Store.day(first),
				"EndCourseDateStr", Store.day(last), "EndSaleDateStr", Store.day(saleEnd), "BuyInfo", "已有" + buyers + "人购买", "SaleInfo",
				price < 0.0001 ? "免费" : s(w, "sale"), "BuyState", Store.now() > saleEnd ? 1 : 0, "IsBuy", s.buyState(u, 2, id) == 1 ? 1 : 0,
				"IsRecommend", i(w, "recommend"));
	}

	static List<Map<String, Object>> evalsOf(Store s, int section, int teacher) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (int k = s.evals.size() - 1; k >= 0; k--) {
			Eval e = s.evals.get(k);
			if ((section == 0 || e.section == section) && (teacher == 0 || e.teacher == teacher)) {
				User x = s.users.get(e.user);
				l.add(obj("NickName", x == null ? "" : x.nick, "CreateDateStr", Store.minute(e.time), "EvaluationContent", e.content, "StarNum", e.star,
						"StarVal", String.format("%.1f", (double) e.star), "UserId", e.user));
			}
		}
		return l;
	}

	static double avgStar(List<Map<String, Object>> l) {
		double sum = 0;
		for (Map<String, Object> m : l)
			sum += i(m, "StarNum");
		return l.isEmpty() ? 5.0 : Math.round(sum / l.size() * 10) / 10.0;
	}

	static Object sections(Store s, Req r, User u, boolean online) {
		Map<String, Object> w = s.webcasts.get(r.argi(1));
		if (w == null)
			return fail("课程不存在");
		if (s.buyState(u, 2, i(w, "id")) != 1)
			return fail("您还没有购买该课程");
		List<Object> l = new ArrayList<Object>();
		long now = Store.now();
		String domain = "";
		for (Map<String, Object> sct : Store.list(w, "sections")) {
			long st = start(s, sct), end = end(s, sct);
			if (online == (end < now))
				continue;
			Map<String, Object> t = s.teachers.get(i(sct, "teacher"));
			List<Map<String, Object>> ev = evalsOf(s, i(sct, "id"), 0);
			domain = "vod.gensee.example";
			l.add(obj("SectionId", String.valueOf(i(sct, "id")), "SectionName", s(sct, "name"), "SectionTime",
					Store.minute(st) + "-" + Store.minute(end).substring(11), "SectionUrl", s.url("/web/section/" + i(sct, "id")), "CourseName", s(w, "name"),
					"WebcastCourseId", String.valueOf(i(w, "id")), "BeginDate", Store.minute(st), "EndDate", Store.minute(end), "TeacherId",
					String.valueOf(i(t, "id")), "TeacherName", s(t, "name"), "IsLive", now >= st && now <= end, "RoomNumber", s(sct, "room"),
					"JoinPassword", s(sct, "pwd"), "BackRoomNumber", online ? "" : s(sct, "back"), "VodPassword", online ? "" : s(sct, "vodPwd"),
					"VodId", online ? "" : s(sct, "back"), "LectureUrl", s.url(s(sct, "lecture")), "VideoSize", i(sct, "size"), "EvaluationNum",
					String.valueOf(ev.size()), "EvaluationVal", String.format("%.1f", avgStar(ev)), "StarNum", Math.round(avgStar(ev)),
					"DefauleShowVideo", i(sct, "video")));
		}
		return ok("Domain", domain, "SectionList", page(l, r.argi(0), 20), "Pager", pager(Math.max(1, r.argi(0)), 20, l.size()), "Config",
				obj("VodDefaultShowVideo", "true"));
	}

	static Object courseList(Store s, User u, String key, int pageNo) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> w : s.webcasts.values())
			if (key == null || s(w, "name").contains(key) || teacherNames(s, w).contains(key))
				l.add(course(s, u, w));
		return ok("WebcastCourseList", page(l, pageNo, 20), "Pager", pager(Math.max(1, pageNo), 20, l.size()));
	}

	static void routes() {
		register("Zhibo/GetCourseList", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> z : s.zhibo.values())
				l.add(zhiboItem(s, u, z));
			return ok("ZhiboConfig", obj("CompelPush", false, "OpenWebAndroid", false), "CourseList", l);
		});
		register("Zhibo/Booking", (s, r, u) -> {
			Map<String, Object> z = s.zhibo.get(r.argi(0));
			if (z == null)
				return fail("直播不存在");
			int state = playState(s, u, z);
			if (r.argi(1) == 1) {
				if (d(z, "price") > 0)
					return fail("付费直播课不能取消预约");
				s.booking(i(z, "id")).remove(u.id);
				return ok("Msg", "已取消预约");
			}
			if (state == 3)
				return fail("直播已结束");
			if (!bought(s, u, z))
				return fail("请先购买该直播课");
			if (state == 5)
				return fail("预约已满");
			s.booking(i(z, "id")).add(u.id);
			return ok("Msg", "预约成功");
		});
		register("Zhibo/SaveLearnTime", (s, r, u) -> {
			long len = Math.max(0, Math.min(r.pi("learnDurationLen"), 6 * 3600));
			u.liveSeconds += len;
			u.liveSaves++;
			// The app ignores this reply; it tells how much study time was posted so far.
			return ok("LearnDurationLen", u.liveSeconds, "SaveTimes", u.liveSaves);
		});
		register("Zhibo/GetCourse", (s, r, u) -> {
			Map<String, Object> z = s.zhibo.get(r.argi(0));
			if (z == null)
				return fail("直播不存在");
			Map<String, Object> t = s.teachers.get(i(z, "teacher"));
			return obj("CourseID", i(z, "id"), "ShortTitle", s(z, "short"), "TeacherName", s(t, "name"), "StartTime", Store.minute(start(s, z)),
					"EndTime", Store.minute(end(s, z)), "BookingNum", booked(s, z), "BuyState", s.buyState(u, 3, i(z, "id")) == 1 ? 1 : 0,
					"CoursePrice", (int) Math.round(d(z, "price")), "CourseQuantityStr", "1课时", "IsBooking", s.booking(i(z, "id")).contains(u.id) ? 1 : 0);
		});
		register("Zhibo/OrderConfirm", (s, r, u) -> {
			Map<String, Object> z = s.zhibo.get(r.pi("ZhiboCourseId"));
			if (z == null)
				return fail("直播不存在");
			if (playState(s, u, z) == 3)
				return fail("直播已结束");
			return order(s, u, 3, i(z, "id"), s(z, "title"), d(z, "price"), 30, 0);
		});
		register("Zhibo/OrderCancel", (s, r, u) -> cancel(s, u, r.p("OrderNo")));

		register("Webcast/GetCourseList", (s, r, u) -> courseList(s, u, null, r.argi(0)));
		register("Webcast/Search", (s, r, u) -> courseList(s, u, r.arg(0).trim(), r.argi(1)));
		register("Webcast/GetUserCourseList", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> w : s.webcasts.values()) {
				int id = i(w, "id");
				if (s.buyState(u, 2, id) == 0)
					continue;
				l.add(obj("WebcastCourseId", String.valueOf(id), "CourseName", s(w, "name"), "TeacherNames", teacherNames(s, w), "AvaliableDateStr",
						"有效期至" + Store.day(s.until(u, 2, id)), "CourseState", courseState(s, w, u)));
			}
			return ok("WebcastOwnCourseList", page(l, r.argi(0), 20), "Pager", pager(Math.max(1, r.argi(0)), 20, l.size()));
		});
		register("Webcast/GetCourse", (s, r, u) -> {
			Map<String, Object> w = s.webcasts.get(r.argi(0));
			if (w == null)
				return fail("课程不存在");
			Map<String, Object> c = course(s, u, w);
			c.remove("IsRecommend");
			return ok("Course", c);
		});
		register("Webcast/GetCourseDetail", (s, r, u) -> {
			Map<String, Object> w = s.webcasts.get(r.argi(0));
			if (w == null)
				return fail("课程不存在");
			List<Object> secs = new ArrayList<Object>(), ts = new ArrayList<Object>();
			for (Map<String, Object> sct : Store.list(w, "sections"))
				secs.add(obj("BeginDateStr", Store.day(start(s, sct)), "HourStr", playTime(s, sct),
						"SectionName", s(sct, "name"), "TeacherName", s(s.teachers.get(i(sct, "teacher")), "name")));
			for (Object o : (List<?>) w.get("teachers")) {
				Map<String, Object> t = s.teachers.get(((Number) o).intValue());
				double star = avgStar(evalsOf(s, 0, i(t, "id")));
				ts.add(obj("TeacherId", String.valueOf(i(t, "id")), "TeacherName", s(t, "name"), "TeacherTitle", s(t, "title"), "TeacherIntro",
						s(t, "intro"), "TeacherUrl", s.url(s(t, "pic")), "StarValue", String.format("%.1f", star), "StarQuantity", Math.round(star)));
			}
			return ok("CourseIntroUrl", s.url("/web/course/" + i(w, "id")), "SectionList", secs, "TeacherList", ts);
		});
		register("Webcast/GetOnlineSections", (s, r, u) -> sections(s, r, u, true));
		register("Webcast/GetOfflineSections", (s, r, u) -> sections(s, r, u, false));
		register("Webcast/GetSectionEvaluationList", (s, r, u) -> {
			int sid = r.argi(0);
			if (!s.sections.containsKey(sid))
				return fail("课节不存在");
			List<Map<String, Object>> all = evalsOf(s, sid, 0), others = new ArrayList<Map<String, Object>>();
			Map<String, Object> own = null;
			for (Map<String, Object> m : all)
				if (i(m, "UserId") == u.id && own == null)
					own = m;
				else
					others.add(m);
			Map<String, Object> m = ok("EvaluationList", page(others, r.argi(1), 20), "Pager", pager(Math.max(1, r.argi(1)), 20, others.size()));
			if (own != null)
				m.put("OwnEvaluation", own);
			return m;
		});
		register("Webcast/GetTeacherEvaluationList", (s, r, u) -> {
			List<Map<String, Object>> all = evalsOf(s, 0, r.argi(0));
			return ok("EvaluationList", page(all, r.argi(1), 20), "Pager", pager(Math.max(1, r.argi(1)), 20, all.size()));
		});
		register("Webcast/SaveSectionEvaluation", (s, r, u) -> {
			Map<String, Object> sct = s.sections.get(r.pi("SectionId"));
			if (sct == null)
				return fail("课节不存在");
			if (s.buyState(u, 2, i(sct, "course")) != 1)
				return fail("购买课程后才能评价");
			int star = r.pi("StarNum");
			if (star < 1 || star > 5)
				return fail("请选择评分");
			if (r.p("EvaluationContent").trim().isEmpty())
				return fail("请填写评价内容");
			Eval e = null;
			for (Eval x : s.evals)
				if (x.user == u.id && x.section == i(sct, "id"))
					e = x;
			if (e == null) {
				e = new Eval();
				e.id = s.nextEval++;
				e.user = u.id;
				e.section = i(sct, "id");
				s.evals.add(e);
			}
			e.teacher = r.pi("TeacherId") > 0 ? r.pi("TeacherId") : i(sct, "teacher");
			e.star = star;
			e.content = r.p("EvaluationContent").trim();
			e.time = Store.now();
			return ok("Msg", "评价成功");
		});
		register("Webcast/OrderConfirm", (s, r, u) -> {
			Map<String, Object> w = s.webcasts.get(r.pi("WebcastCourseId"));
			if (w == null)
				return fail("课程不存在");
			if (i(course(s, u, w), "BuyState") != 0)
				return fail("该课程已停止销售");
			return order(s, u, 2, i(w, "id"), s(w, "name"), d(w, "price"), i(w, "validDays"), 0);
		});
		register("Webcast/OrderCancel", (s, r, u) -> cancel(s, u, r.p("OrderNo")));
	}
}
