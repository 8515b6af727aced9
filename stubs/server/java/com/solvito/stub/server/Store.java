/*
 * Stand-in for the program's own API server (stubs/server): the seed data (seed.json) and the state
 * the app builds up (users, tokens, answers, orders, bookings...), kept in memory, plus the
 * computations the replies share. Not part of the app.
 */
package com.solvito.stub.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

@SuppressWarnings("unchecked")
final class Store {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Error/note categories: 真题, 教材 (chapter practice), 模考. */
	static final int CAT_REAL = 0, CAT_BOOK = 1, CAT_MOCK = 2;

	// ---------------------------------------------------------------- seed
	final Map<String, Object> seed;
	final File dir;
	final String host;
	final Map<Integer, Map<String, Object>> subjects = new LinkedHashMap<Integer, Map<String, Object>>();
	final Map<Integer, Node> nodes = new HashMap<Integer, Node>();
	final Map<Integer, List<Node>> trees = new LinkedHashMap<Integer, List<Node>>();
	final Map<Integer, Map<String, Object>> questions = new LinkedHashMap<Integer, Map<String, Object>>();
	final Map<Integer, Map<String, Object>> contexts = new HashMap<Integer, Map<String, Object>>();
	final Map<Integer, Paper> papers = new LinkedHashMap<Integer, Paper>();
	final Map<Integer, Map<String, Object>> teachers = new HashMap<Integer, Map<String, Object>>();
	/** Today's live classes; each starts "from" minutes after this store was made (to the minute). */
	final Map<Integer, Map<String, Object>> zhibo = new LinkedHashMap<Integer, Map<String, Object>>();
	final long born = now() / 60000 * 60000;
	final Map<Integer, Map<String, Object>> webcasts = new LinkedHashMap<Integer, Map<String, Object>>();
	final Map<Integer, Map<String, Object>> sections = new LinkedHashMap<Integer, Map<String, Object>>();
	final Map<String, Node> lectureFiles = new HashMap<String, Node>();
	final Map<String, Node> videos = new HashMap<String, Node>();

	// ---------------------------------------------------------------- state
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Tok> tokens = new HashMap<String, Tok>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<Integer, Attempt> attempts = new LinkedHashMap<Integer, Attempt>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final List<Grant> grants = new ArrayList<Grant>();
	final List<Eval> evals = new ArrayList<Eval>();
	final Map<Integer, Set<Integer>> bookings = new HashMap<Integer, Set<Integer>>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	final List<Bonus> bonuses = new ArrayList<Bonus>();
	int nextUser = 1, nextPaper = 100000, nextAttempt = 1, nextOrder = 1, nextMsg = 1, nextEval = 1;

	static final class Node {
		int id, subject, level, price;
		boolean free, online = true;
		String name;
		Node parent;
		List<Node> children = new ArrayList<Node>();
		Map<String, Object> course, lecture;
		List<Integer> qids = new ArrayList<Integer>();

		Node top() {
			return parent == null ? this : parent.top();
		}

		boolean under(Node n) {
			for (Node x = this; x != null; x = x.parent)
				if (x == n)
					return true;
			return false;
		}
	}

	static final class Paper {
		int id, subject, kind /* 0 real, 1 mock, 2 generated */, examType = -1, site, owner, year, duration = 150;
		String name, difficulty = "0.60";
		List<Integer> qids = new ArrayList<Integer>();
		long created = System.currentTimeMillis();
	}

	static final class User {
		int id, gender, province, city, level = 1, score;
		String mobile, password, nick, pic, examDate, currentToken;
		boolean praised, prizeTaken;
		List<Integer> subjects = new ArrayList<Integer>();
		Set<String> signDates = new TreeSet<String>();
		Set<Integer> adDeleted = new HashSet<Integer>(), readNotices = new HashSet<Integer>(), favourites = new TreeSet<Integer>(),
				viewed = new HashSet<Integer>(), lecturesRead = new HashSet<Integer>();
		List<Msg> messages = new ArrayList<Msg>();
		Map<Integer, String> notes = new LinkedHashMap<Integer, String>();
		Map<Integer, Integer> courseSeconds = new HashMap<Integer, Integer>();
		int[] lastCourse, lastLecture; // {siteId, courseId/lectureId}
		long liveSeconds;
		int liveSaves;
		/** Latest answer per question: options, state (1 right, 0 wrong, 4 subjective), time. */
		Map<Integer, Ans> latest = new HashMap<Integer, Ans>();
		/** Per category, the questions whose latest answer there is wrong. */
		List<Set<Integer>> wrong = Arrays.<Set<Integer>>asList(new TreeSet<Integer>(), new TreeSet<Integer>(), new TreeSet<Integer>());
		String referrer;
	}

	static final class Tok {
		int user, state; // 0 valid, 1 replaced by a newer login (-6), 2 revoked by a password change (-10)
	}

	static final class Msg {
		int id;
		String title, content;
		long time;
		boolean read;
	}

	static final class Ans {
		String options = "";
		int duration, state = -1; // 1 right, 0 wrong, 4 subjective, -1 not answered
		long time;
	}

	static final class Attempt {
		int id, user, subject, paper, category;
		boolean finished;
		long created = System.currentTimeMillis(), updated = created;
		LinkedHashMap<Integer, Ans> answers = new LinkedHashMap<Integer, Ans>();
	}

	static final class Order {
		String no, name;
		int user, kind /* 1 question-bank item, 2 VIP course, 3 live class */, subject, item, validDays, state /* 0 unpaid, 1 paid, 2 cancelled */;
		double amount;
		long created = System.currentTimeMillis(), paid;
	}

	static final class Grant {
		int user, kind, item; // kind: 1 chapter (item = chapter id) or subject (item = subject id), 2 VIP course, 3 live class
		long until;
	}

	static final class Eval {
		int id, user, section, teacher, star;
		String content;
		long time = System.currentTimeMillis();
	}

	static final class Bonus {
		int user;
		String friendNick, friendPic;
		double money;
		long time = System.currentTimeMillis();
	}

	Store(File seedFile) throws Exception {
		dir = seedFile.getAbsoluteFile().getParentFile();
		seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		host = s(seed, "host");
		for (Map<String, Object> m : list(seed, "subjects"))
			subjects.put(i(m, "id"), m);
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("trees")).entrySet()) {
			int subject = Integer.parseInt(e.getKey());
			List<Node> roots = new ArrayList<Node>();
			for (Object o : (List<Object>) e.getValue())
				roots.add(node((Map<String, Object>) o, subject, null));
			trees.put(subject, roots);
		}
		for (Map<String, Object> m : list(seed, "contexts"))
			contexts.put(i(m, "id"), m);
		for (Map<String, Object> q : list(seed, "questions")) {
			questions.put(i(q, "id"), q);
			nodes.get(i(q, "site")).qids.add(i(q, "id"));
		}
		for (Map<String, Object> m : list(seed, "papers")) {
			Paper p = new Paper();
			p.id = i(m, "id");
			p.subject = i(m, "subject");
			p.kind = i(m, "kind");
			p.year = i(m, "year");
			p.name = s(m, "name");
			p.duration = i(m, "duration");
			p.difficulty = s(m, "difficulty");
			for (Object o : (List<Object>) m.get("questions"))
				p.qids.add(((Number) o).intValue());
			papers.put(p.id, p);
		}
		for (Map<String, Object> m : list(seed, "teachers"))
			teachers.put(i(m, "id"), m);
		for (Map<String, Object> m : list(seed, "zhibo"))
			zhibo.put(i(m, "id"), m);
		for (Map<String, Object> w : list(seed, "webcasts")) {
			webcasts.put(i(w, "id"), w);
			for (Map<String, Object> sct : list(w, "sections")) {
				sct.put("course", w.get("id"));
				sections.put(i(sct, "id"), sct);
			}
		}
		for (Map<String, Object> m : list(seed, "users")) {
			User u = new User();
			u.id = i(m, "id");
			u.mobile = s(m, "mobile");
			u.password = s(m, "password");
			u.nick = s(m, "nick");
			u.gender = i(m, "gender");
			u.province = i(m, "province");
			u.city = i(m, "city");
			u.pic = url(s(m, "pic"));
			for (Object o : (List<Object>) m.get("subjects"))
				u.subjects.add(((Number) o).intValue());
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
			// What the account bought earlier: {kind, item, days}; negative days = expired that long ago.
			for (Map<String, Object> g : list(m, "owned"))
				grant(u.id, i(g, "kind"), i(g, "item"), i(g, "days"));
			message(u, "欢迎使用税务师题库", "欢迎您！可以在“学习”里做题、看课，在“直播”里预约直播课。");
		}
	}

	private Node node(Map<String, Object> m, int subject, Node parent) {
		Node n = new Node();
		n.id = i(m, "id");
		n.subject = subject;
		n.parent = parent;
		n.level = parent == null ? 1 : parent.level + 1;
		n.name = s(m, "name");
		n.price = i(m, "price");
		n.free = i(m, "free") == 1 || (parent != null && parent.free);
		n.online = m.containsKey("online") ? i(m, "online") == 1 : parent == null || parent.online;
		n.course = (Map<String, Object>) m.get("course");
		n.lecture = (Map<String, Object>) m.get("lecture");
		if (n.lecture != null)
			lectureFiles.put(s(n.lecture, "file"), n);
		if (n.course != null)
			videos.put(s(n.course, "video"), n);
		nodes.put(n.id, n);
		if (m.get("children") != null)
			for (Object o : (List<Object>) m.get("children"))
				n.children.add(node((Map<String, Object>) o, subject, n));
		return n;
	}

	// ---------------------------------------------------------------- small helpers
	static List<Map<String, Object>> list(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	static String s(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o == null ? "" : o.toString();
	}

	static int i(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	static double d(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	String url(String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? path : host + path;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String day(long ms) {
		return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(DAY);
	}

	static String minute(long ms) {
		return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(MINUTE);
	}

	/** Epoch ms of "HH:mm" on the day that is dayOffset days from today. */
	static long at(int dayOffset, String hhmm) {
		return LocalDate.now().plusDays(dayOffset).atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** "m:ss" to seconds. */
	static int seconds(String mss) {
		String[] p = mss.split(":");
		return p.length == 2 ? Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim()) : 0;
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	Map<String, Object> subject(int id) {
		return subjects.get(id);
	}

	String subjectName(int id) {
		Map<String, Object> m = subjects.get(id);
		return m == null ? "" : s(m, "name");
	}

	// ---------------------------------------------------------------- users and tokens
	User userByMobile(String mobile) {
		for (User u : users.values())
			if (mobile != null && mobile.equals(u.mobile))
				return u;
		return null;
	}

	User newUser(String mobile, String password) {
		User u = new User();
		u.id = nextUser++;
		u.mobile = mobile;
		u.password = password;
		u.nick = mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
		u.pic = url("/files/img/head_default.png");
		users.put(u.id, u);
		message(u, "欢迎使用税务师题库", "注册成功！先到“我的”完善报考地区和考试科目吧。");
		return u;
	}

	String login(User u) {
		if (u.currentToken != null && tokens.containsKey(u.currentToken))
			tokens.get(u.currentToken).state = 1;
		String t = UUID.randomUUID().toString().replace("-", "");
		Tok tok = new Tok();
		tok.user = u.id;
		tokens.put(t, tok);
		u.currentToken = t;
		return t;
	}

	void message(User u, String title, String content) {
		Msg m = new Msg();
		m.id = nextMsg++;
		m.title = title;
		m.content = content;
		m.time = now();
		u.messages.add(0, m);
	}

	/** Experience: 2 a question answered, 5 a day signed in. */
	int exp(User u) {
		return 2 * u.latest.size() + 5 * u.signDates.size();
	}

	// ---------------------------------------------------------------- ownership
	/** BuyState of a chapter item: 1 owned, -1 owned before but expired, 0 never. */
	int buyState(User u, int kind, int item) {
		int st = 0;
		if (u == null)
			return 0;
		for (Grant g : grants)
			if (g.user == u.id && g.kind == kind && g.item == item) {
				if (g.until > now())
					return 1;
				st = -1;
			}
		return st;
	}

	/** BuyState of a tree node: the subject package or its top-level chapter. */
	int nodeBuyState(User u, Node n) {
		int a = buyState(u, 1, n.subject), b = buyState(u, 1, n.top().id);
		return a == 1 || b == 1 ? 1 : (a == -1 || b == -1 ? -1 : 0);
	}

	boolean open(User u, Node n) {
		return n.free || nodeBuyState(u, n) == 1;
	}

	long until(User u, int kind, int item) {
		long t = 0;
		for (Grant g : grants)
			if (g.user == u.id && g.kind == kind && g.item == item)
				t = Math.max(t, g.until);
		return t;
	}

	void grant(int user, int kind, int item, int days) {
		Grant g = new Grant();
		g.user = user;
		g.kind = kind;
		g.item = item;
		long from = Math.max(now(), users.containsKey(user) ? until(users.get(user), kind, item) : 0);
		g.until = from + days * 86400000L;
		grants.add(g);
	}

	void paid(Order o) {
		if (o.state != 0)
			return;
		o.state = 1;
		o.paid = now();
		grant(o.user, o.kind, o.item, o.validDays);
		if (o.kind == 3)
			booking(o.item).add(o.user);
		User u = users.get(o.user);
		if (u != null)
			message(u, "购买成功", "您已成功购买“" + o.name + "”，订单号" + o.no + "。");
	}

	Set<Integer> booking(int course) {
		Set<Integer> s = bookings.get(course);
		if (s == null)
			bookings.put(course, s = new HashSet<Integer>());
		return s;
	}

	// ---------------------------------------------------------------- questions and answers
	Node site(Map<String, Object> q) {
		return nodes.get(i(q, "site"));
	}

	int subjectOf(int qid) {
		return site(questions.get(qid)).subject;
	}

	/** Questions of a subject (in seed order), or under a node. */
	List<Integer> questionsUnder(int subject, Node n) {
		List<Integer> r = new ArrayList<Integer>();
		for (Map.Entry<Integer, Map<String, Object>> e : questions.entrySet()) {
			Node s = site(e.getValue());
			if (n != null ? s.under(n) : s.subject == subject)
				r.add(e.getKey());
		}
		return r;
	}

	static int score(int type) {
		return type == 10 ? 1 : type == 50 ? 10 : 2;
	}

	static String typeTitle(int type) {
		return type == 10 ? "单项选择题" : type == 20 ? "多项选择题" : type == 35 ? "不定项选择题" : "主观题";
	}

	/** 1 right, 0 wrong, 4 subjective (viewed), -1 not answered. */
	int judge(int qid, String options) {
		Map<String, Object> q = questions.get(qid);
		if (options == null || options.trim().isEmpty())
			return -1;
		if (i(q, "type") == 50)
			return 4;
		Set<String> given = new TreeSet<String>();
		for (String o : options.split(","))
			if (!o.trim().isEmpty())
				given.add(o.trim().toUpperCase());
		Set<String> right = new TreeSet<String>();
		for (Object o : (List<Object>) q.get("answer"))
			right.add(o.toString());
		return given.equals(right) ? 1 : 0;
	}

	/** The first real paper (then any seed paper) holding a question: {paper, 1-based position}. */
	int[] realPaperOf(int qid) {
		for (int pass = 0; pass < 2; pass++)
			for (Paper p : papers.values())
				if (p.kind == pass && p.qids.contains(qid))
					return new int[] { p.id, p.qids.indexOf(qid) + 1 };
		return new int[] { 0, 1 };
	}

	/** Category a note on this question belongs to. */
	int noteCategory(int qid) {
		int[] rp = realPaperOf(qid);
		if (rp[0] == 0)
			return CAT_BOOK;
		return papers.get(rp[0]).kind == 0 ? CAT_REAL : CAT_MOCK;
	}

	/** Category of the answers given in a paper. */
	static int category(Paper p) {
		if (p.kind == 0)
			return CAT_REAL;
		if (p.kind == 1)
			return CAT_MOCK;
		switch (p.examType) {
		case 0: case 1: case 10: case 14:
			return CAT_MOCK;
		default:
			return CAT_BOOK;
		}
	}

	static boolean redo(Paper p) {
		return p.kind == 2 && (p.examType == 14 || p.examType == 19 || p.examType == 10 || p.examType == 24 || p.examType == 27);
	}

	/** "0" real/mock paper, "1" 组卷, "2" chapter/special, "3" fast. */
	static String isGenerate(Paper p) {
		if (p.kind != 2)
			return "0";
		return p.examType == 1 ? "1" : p.examType == 0 ? "3" : "2";
	}

	Attempt openAttempt(User u, int paper) {
		Attempt r = null;
		for (Attempt a : attempts.values())
			if (a.user == u.id && a.paper == paper && !a.finished)
				r = a;
		return r;
	}

	/** Records the answers of one submission and updates the user's latest answers and error lists. */
	Attempt submit(User u, Paper p, int attemptId, List<Map<String, Object>> list, boolean finish) {
		Attempt a = attempts.get(attemptId);
		if (a == null || a.user != u.id || a.paper != p.id || a.finished)
			a = openAttempt(u, p.id);
		if (a == null) {
			a = new Attempt();
			a.id = nextAttempt++;
			a.user = u.id;
			a.subject = p.subject;
			a.paper = p.id;
			a.category = category(p);
			attempts.put(a.id, a);
		}
		for (Map<String, Object> m : list) {
			int qid = i(m, "QuestionId");
			if (!p.qids.contains(qid))
				continue;
			Ans x = new Ans();
			x.options = s(m, "Options");
			try {
				x.duration = (int) Double.parseDouble(s(m, "AnswerDuration"));
			} catch (NumberFormatException e) {
				x.duration = 0;
			}
			x.state = judge(qid, x.options);
			x.time = now();
			if (x.state != -1) // a question sent back without options was not looked at
				u.viewed.add(qid);
			if (x.state == -1 && a.answers.containsKey(qid) && a.answers.get(qid).state != -1)
				continue;
			a.answers.put(qid, x);
			if (x.state == -1)
				continue;
			u.latest.put(qid, x);
			if (x.state == 4)
				continue;
			if (redo(p)) { // a right redo clears the question from every error list; a wrong one keeps it where it is
				boolean listed = false;
				for (Set<Integer> w : u.wrong)
					listed |= x.state == 1 ? w.remove(qid) : w.contains(qid);
				if (x.state == 0 && !listed)
					u.wrong.get(a.category).add(qid);
			} else if (x.state == 0) {
				u.wrong.get(a.category).add(qid);
			} else {
				u.wrong.get(a.category).remove(qid);
			}
		}
		a.updated = now();
		a.finished = finish;
		return a;
	}

	/** Paper order of questions as the parser builds its list: plain questions, then context groups. */
	List<Integer> parsedOrder(Paper p) {
		List<Integer> plain = new ArrayList<Integer>(), ctx = new ArrayList<Integer>();
		for (int q : sortedForPaper(p))
			(i(questions.get(q), "context") > 0 ? ctx : plain).add(q);
		plain.addAll(ctx);
		return plain;
	}

	/** Real, mock and 组卷 papers are sectioned by question type; practice sets keep their order. */
	List<Integer> sortedForPaper(Paper p) {
		List<Integer> r = new ArrayList<Integer>(p.qids);
		if (p.kind != 2 || p.examType == 1) {
			final Map<Integer, Map<String, Object>> qs = questions;
			Collections.sort(r, (a, b) -> Integer.compare(i(qs.get(a), "type"), i(qs.get(b), "type")));
		}
		return r;
	}

	int attemptScore(Attempt a) {
		int sc = 0;
		for (Map.Entry<Integer, Ans> e : a.answers.entrySet())
			if (e.getValue().state == 1)
				sc += score(i(questions.get(e.getKey()), "type"));
		return sc;
	}

	int totalScore(Paper p) {
		int sc = 0;
		for (int q : p.qids)
			sc += score(i(questions.get(q), "type"));
		return sc;
	}

	int rightCount(Attempt a) {
		int n = 0;
		for (Ans x : a.answers.values())
			if (x.state == 1)
				n++;
		return n;
	}

	int answeredCount(Attempt a) {
		int n = 0;
		for (Ans x : a.answers.values())
			if (x.state != -1)
				n++;
		return n;
	}

	/** Latest answer states of a user, from the records last updated before a time (a report's "before"). */
	Map<Integer, Integer> statesBefore(User u, long time, int excludeAttempt) {
		List<Attempt> l = new ArrayList<Attempt>();
		for (Attempt a : attempts.values())
			if (a.user == u.id && a.id != excludeAttempt && a.updated <= time)
				l.add(a);
		Collections.sort(l, (x, y) -> Long.compare(x.updated, y.updated));
		Map<Integer, Integer> r = new HashMap<Integer, Integer>();
		for (Attempt a : l)
			for (Map.Entry<Integer, Ans> e : a.answers.entrySet())
				if (e.getValue().state != -1)
					r.put(e.getKey(), e.getValue().state);
		return r;
	}

	static Map<Integer, Integer> states(User u) {
		Map<Integer, Integer> r = new HashMap<Integer, Integer>();
		for (Map.Entry<Integer, Ans> e : u.latest.entrySet())
			r.put(e.getKey(), e.getValue().state);
		return r;
	}

	/** Proficiency 0-100 of a node: the share of its questions whose latest answer is right. */
	int proficiency(Map<Integer, Integer> st, List<Integer> qids) {
		if (qids.isEmpty())
			return 0;
		int right = 0;
		for (int q : qids) {
			Integer s = st.get(q);
			if (s != null && (s == 1 || s == 4))
				right++;
		}
		return right * 100 / qids.size();
	}

	/** Statistics of a question over every user's latest answer. */
	Map<String, Object> statistics(int qid) {
		int total = 0, right = 0;
		Map<String, Integer> wrongOpts = new HashMap<String, Integer>();
		for (User u : users.values()) {
			Ans a = u.latest.get(qid);
			if (a == null)
				continue;
			total++;
			if (a.state == 1 || a.state == 4)
				right++;
			else
				wrongOpts.merge(a.options, 1, Integer::sum);
		}
		String item = "";
		int best = 0;
		for (Map.Entry<String, Integer> e : wrongOpts.entrySet())
			if (e.getValue() > best) {
				best = e.getValue();
				item = e.getKey();
			}
		return Json.obj("ErrorItem", item, "QuestionId", qid, "QuestionStatisticId", qid, "RightCount", right, "TotalCount", total,
				"WrongCount", total - right, "AskCount", 0);
	}

	/** Next exam day (month-day of the seed) from today. */
	String officialExamDate() {
		String md = s(seed, "examDate");
		LocalDate d = LocalDate.parse(LocalDate.now().getYear() + "-" + md);
		if (d.isBefore(LocalDate.now()))
			d = d.plusYears(1);
		return d.format(DAY);
	}

	String newOrderNo() {
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextOrder++);
	}
}
