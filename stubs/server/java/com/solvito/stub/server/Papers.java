/*
 * Stand-in for the program's own API server (stubs/server): papers, answers, history, reports, error
 * and note lists, the exam-site and chapter-course trees. Replies are built from the seed questions
 * and the user's recorded answers.
 */
package com.solvito.stub.server;

import com.solvito.stub.server.Store.Ans;
import com.solvito.stub.server.Store.Attempt;
import com.solvito.stub.server.Store.Node;
import com.solvito.stub.server.Store.Paper;
import com.solvito.stub.server.Store.User;
import com.solvito.stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import static com.solvito.stub.server.Api.fail;
import static com.solvito.stub.server.Api.ok;
import static com.solvito.stub.server.Api.page;
import static com.solvito.stub.server.Api.register;
import static com.solvito.stub.server.Json.obj;
import static com.solvito.stub.server.Store.i;
import static com.solvito.stub.server.Store.s;

@SuppressWarnings("unchecked")
final class Papers {

	private Papers() {
	}

	static Map<String, Object> refuse(String msg) {
		return obj("MsgCode", 0, "S", "0", "Msg", msg);
	}

	// ---------------------------------------------------------------- one question, one paper
	static Map<String, Object> userAnswer(Store s, int qid, Ans a) {
		if (a == null || a.state == -1)
			return null;
		Map<String, Object> q = s.questions.get(qid);
		return obj("RealQuestionId", qid, "AnswerDuration", a.duration, "IsState", a.state == 0 ? 0 : 1, "QuestionId", qid, "QuestionScore",
				a.state == 1 ? Store.score(i(q, "type")) : 0, "UserAnswer", a.options);
	}

	/** The user's answer in their latest attempt of this paper, else their latest answer anywhere. */
	static Ans paperAnswer(Store s, Paper p, User u, int qid) {
		Attempt last = null;
		if (p != null)
			for (Attempt a : s.attempts.values())
				if (a.user == u.id && a.paper == p.id && a.answers.containsKey(qid) && (last == null || a.updated >= last.updated))
					last = a;
		return last != null ? last.answers.get(qid) : u.latest.get(qid);
	}

	static Map<String, Object> remark(User u, int qid) {
		return u.notes.containsKey(qid) ? obj("Remark", u.notes.get(qid), "UserQuestionNoteImgEntities", new ArrayList<Object>()) : null;
	}

	static Map<String, Object> question(Store s, int qid, Paper p, User u) {
		Map<String, Object> q = s.questions.get(qid);
		Map<String, Object> st = s.statistics(qid);
		Node site = s.site(q);
		int total = i(st, "TotalCount"), wrong = i(st, "WrongCount");
		int[] real = s.realPaperOf(qid);
		Map<String, Object> audio = (Map<String, Object>) q.get("audio");
		List<Object> images = new ArrayList<Object>();
		if (q.get("images") != null)
			for (Object x : (List<Object>) q.get("images"))
				images.add(s.url(x.toString()));
		List<Object> kv = new ArrayList<Object>();
		for (Object o : (List<Object>) q.get("options")) {
			List<Object> pair = (List<Object>) o;
			kv.add(obj("Key", pair.get(0), "Value", pair.get(1)));
		}
		Map<String, Object> r = obj("AnswerCount", total, "AnswerErrorCount", wrong, "ContextQuestionId", i(q, "context"), "AudioEnd",
				audio == null ? "" : s(audio, "end"), "AudioStart", audio == null ? "" : s(audio, "start"), "AudioUrl",
				audio == null ? "" : s.url(s(audio, "url")), "IsAudio", audio == null ? 0 : 1, "DifficultyFactor",
				total == 0 ? "" : String.format("%.2f", wrong / (double) total), "ErrorScore", "0", "FormatContent", s(q, "content"), "FormatImages",
				images, "IsFavor", u.favourites.contains(qid) ? 1 : 0, "IsRandom", 0, "IsRemark", u.notes.containsKey(qid) ? 1 : 0, "PaperId",
				p == null ? 0 : p.id, "QuestionId", qid, "QuestionScore", String.valueOf(Store.score(i(q, "type"))), "QuestionTypeId", i(q, "type"),
				"RealOrderNumber", real[1], "RealPaperId", real[0], "RealPaperName", real[0] == 0 ? "" : s.papers.get(real[0]).name, "RealQuestionId",
				qid);
		r.put("QuestionStatisticsEntity", st);
		r.put("UserAnswerEntity", userAnswer(s, qid, paperAnswer(s, p, u, qid)));
		r.put("UserQuestionReMarkEntity", remark(u, qid));
		r.put("QuestionContentKeyValue", kv);
		r.put("ExamSitesEntityList", java.util.Arrays.asList(obj("ExamFrequency", i(q, "freq"), "ExamParentId", site.parent == null ? 0 : site.parent.id,
				"ExamSiteId", site.id, "ExamSiteName", site.name)));
		List<Object> chapter = new ArrayList<Object>();
		chapter.add(java.util.Arrays.asList(obj("ExamFrequency", i(q, "freq"), "ExamSiteId", site.top().id, "ExamSiteName", site.top().name)));
		r.put("ExamChapterSitesEntitiesList", chapter);
		r.put("QuestionsAnswerEntity", obj("FormatContent", s(q, "analysis"), "VideoSrc", "", "VId", "", "AnswerArray", q.get("answer"),
				"FormatImages", new ArrayList<Object>()));
		return r;
	}

	static Map<String, Object> paper(Store s, Paper p, User u) {
		List<Object> plain = new ArrayList<Object>();
		Map<Integer, Map<String, Object>> ctx = new LinkedHashMap<Integer, Map<String, Object>>();
		for (int qid : s.sortedForPaper(p)) {
			Map<String, Object> q = s.questions.get(qid);
			int c = i(q, "context");
			if (c == 0) {
				plain.add(question(s, qid, p, u));
				continue;
			}
			if (!ctx.containsKey(c)) {
				Map<String, Object> cm = s.contexts.get(c);
				List<Object> imgs = new ArrayList<Object>();
				for (Object x : (List<Object>) cm.get("images"))
					imgs.add(s.url(x.toString()));
				ctx.put(c, obj("ContextId", c, "FormatContent", s(cm, "content"), "FormatImages", imgs, "QuestionsEntityList", new ArrayList<Object>()));
			}
			((List<Object>) ctx.get(c).get("QuestionsEntityList")).add(question(s, qid, p, u));
		}
		int finished = 0, open = 0, users = 0, sum = 0, done = 0;
		Set<Integer> who = new TreeSet<Integer>();
		for (Attempt a : s.attempts.values())
			if (a.paper == p.id) {
				who.add(a.user);
				if (a.finished) {
					sum += s.attemptScore(a);
					done++;
				}
				if (a.user == u.id) {
					if (a.finished)
						finished++;
					else
						open++;
				}
			}
		users = who.size();
		Map<String, Object> r = ok("S", "1");
		r.put("PaperEntity", obj("PaperId", p.id, "PaperName", p.name, "Score", s.totalScore(p), "ExamDuration", p.duration, "AreaId", 0, "IsRecommend", 0,
				"DifficultyFactor", p.difficulty, "ExamUserCount", users, "Average", done == 0 ? 0 : sum / done, "IsGenerate",
				Integer.parseInt(Store.isGenerate(p)), "QuestionsCount", p.qids.size(), "FinishCount", finished, "UnFinishCount", open));
		r.put("SiteQuestionsEntityList", plain);
		r.put("SiteContextQuestionsEntityList", new ArrayList<Object>(ctx.values()));
		Attempt a = s.openAttempt(u, p.id);
		Object entity = null;
		if (a != null) {
			List<Integer> order = s.parsedOrder(p);
			int last = order.size() - 1;
			for (int k = 0; k < order.size(); k++) {
				Ans x = a.answers.get(order.get(k));
				if (x == null || x.state == -1) {
					last = k;
					break;
				}
			}
			List<Object> answers = new ArrayList<Object>();
			for (Map.Entry<Integer, Ans> e : a.answers.entrySet())
				if (e.getValue().state != -1)
					answers.add(obj("QuestionId", String.valueOf(e.getKey()), "UserAnswer", e.getValue().options));
			entity = obj("LastQuestionNumber", Math.max(0, last), "UserExamPaperId", a.id, "TkUserAnswerEntityList", answers);
		}
		r.put("UserExamPaperEntity", entity);
		return r;
	}

	// ---------------------------------------------------------------- generated papers
	static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
	static {
		String[] n = { "0", "快速智能练习", "1", "组卷模考", "3", "专项智能练习", "17", "教材同步智能练习", "36", "专项智能自学", "22", "章节练习", "18", "教材同步练习",
				"26", "教材同步自学", "14", "真题错题练习", "19", "教材错题练习", "10", "错题浏览", "25", "高频考点练习", "28", "高频考点自学", "24", "高频错题练习", "27",
				"高频错题自学", "31", "我的笔记", "32", "我的收藏" };
		for (int k = 0; k < n.length; k += 2)
			NAMES.put(Integer.parseInt(n[k]), n[k + 1]);
	}

	static boolean hot(Store s, int qid) {
		return i(s.questions.get(qid), "freq") >= 4;
	}

	static Set<Integer> wrongOf(User u, int type) {
		Set<Integer> w = new TreeSet<Integer>();
		if (type == 14 || type == 10 || type == 24 || type == 27) {
			w.addAll(u.wrong.get(Store.CAT_REAL));
			w.addAll(u.wrong.get(Store.CAT_MOCK));
		}
		if (type == 19 || type == 10 || type == 24 || type == 27)
			w.addAll(u.wrong.get(Store.CAT_BOOK));
		return w;
	}

	/** errorTab: the error-book tab (category) whose errors a browse (type 10) shows; empty for all. */
	static Object create(Store s, int type, int subject, int siteId, boolean reset, String errorTab, User u) {
		Node site = siteId > 0 ? s.nodes.get(siteId) : null;
		if (siteId > 0 && site == null)
			return refuse("考点不存在");
		if (site != null)
			subject = site.subject;
		if (s.subject(subject) == null)
			return refuse("科目不存在");
		boolean practice = !(type == 14 || type == 19 || type == 10 || type == 24 || type == 27 || type == 31 || type == 32);
		if (practice && site != null && !s.open(u, site))
			return refuse("该章节需购买后使用");
		List<Integer> all = new ArrayList<Integer>();
		for (int q : s.questionsUnder(subject, site))
			if (!practice || s.open(u, s.site(s.questions.get(q))))
				all.add(q);
		final Map<Integer, Integer> st = Store.states(u);
		final Set<Integer> viewed = u.viewed;
		Comparator<Integer> weakFirst = Comparator.comparingInt(q -> st.get(q) == null ? 0 : st.get(q) == 0 ? 1 : 2);
		Comparator<Integer> unseenFirst = Comparator.comparingInt(q -> viewed.contains(q) ? 1 : 0);
		List<Integer> pick = new ArrayList<Integer>();
		int limit = 10;
		switch (type) {
		case 1:
			pick.addAll(all);
			limit = 15;
			break;
		case 3: case 17:
			pick.addAll(all);
			Collections.sort(pick, weakFirst);
			break;
		case 36:
			pick.addAll(all);
			Collections.sort(pick, unseenFirst);
			break;
		case 22: case 18: case 26:
			for (int q : all)
				if (reset || (type == 26 ? !viewed.contains(q) : !st.containsKey(q)))
					pick.add(q);
			if (pick.isEmpty())
				pick.addAll(all);
			break;
		case 14: case 19: case 10: case 24: case 27: {
			Set<Integer> w = type == 10 && !errorTab.isEmpty() ? u.wrong.get(StubServer.Req.num(errorTab)) : wrongOf(u, type);
			for (int q : all)
				if (w.contains(q) && (type < 24 || hot(s, q)))
					pick.add(q);
			limit = 50;
			break;
		}
		case 25: case 28:
			for (int q : all)
				if (hot(s, q))
					pick.add(q);
			Collections.sort(pick, type == 28 ? unseenFirst : weakFirst);
			break;
		case 31:
			for (int q : all)
				if (u.notes.containsKey(q))
					pick.add(q);
			limit = 50;
			break;
		case 32:
			for (int q : all)
				if (u.favourites.contains(q))
					pick.add(q);
			limit = 50;
			break;
		default:
			pick.addAll(all);
			Collections.sort(pick, weakFirst);
		}
		if (pick.isEmpty())
			return refuse(practice ? "暂无可练习的题目" : "暂无题目");
		Paper p = new Paper();
		p.id = s.nextPaper++;
		p.kind = 2;
		p.examType = NAMES.containsKey(type) ? type : 0;
		p.subject = subject;
		p.site = siteId;
		p.owner = u.id;
		p.duration = 60;
		p.name = NAMES.get(p.examType) + (site == null ? "" : " - " + site.name);
		p.qids.addAll(pick.subList(0, Math.min(limit, pick.size())));
		s.papers.put(p.id, p);
		return paper(s, p, u);
	}

	// ---------------------------------------------------------------- trees
	/** A node of the StandardReportParser tree shape; filter picks the questions that count. */
	static Map<String, Object> node(Store s, User u, Node n, Predicate<Integer> filter, Map<Integer, Integer> st, boolean dropEmpty, int mode) {
		List<Integer> qs = new ArrayList<Integer>();
		for (int q : s.questionsUnder(n.subject, n))
			if (filter.test(q))
				qs.add(q);
		if (dropEmpty && qs.isEmpty())
			return null;
		int done = 0;
		for (int q : qs)
			if (st.containsKey(q))
				done++;
		boolean open = s.open(u, n);
		Map<String, Object> c = n.course, l = n.lecture;
		double size = 0;
		int learners = 0;
		if (mode == 1 && c != null) {
			size = i(c, "size");
			for (User x : s.users.values())
				if (x.courseSeconds.containsKey(i(c, "id")))
					learners++;
		}
		if (mode == 2 && l != null) {
			size = Math.round(Web.handout(s, n).getBytes(java.nio.charset.StandardCharsets.UTF_8).length / 102.4) / 10.0;
			for (User x : s.users.values())
				if (x.lecturesRead.contains(i(l, "id")))
					learners++;
		}
		List<Object> kids = new ArrayList<Object>();
		for (Node k : n.children) {
			Map<String, Object> kj = node(s, u, k, filter, st, dropEmpty, mode);
			if (kj != null) {
				kids.add(kj);
				if (mode != 0)
					size += ((Number) kj.get("ChapterSize")).doubleValue();
			}
		}
		return obj("ExamSiteId", n.id, "ExamSiteName", n.name, "SubjectId", n.subject, "SiteLevel", n.level, "TotalQuestions", qs.size(),
				"UserTotalQuestions", done, "IsFree", (mode == 0 ? open : n.free) ? 1 : 0, "BuyState", mode != 0 && open ? 1 : s.nodeBuyState(u, n), "StartCount", s.proficiency(st, qs),
				"ChapterCourseId", mode == 1 && c != null ? i(c, "id") : 0, "VideoId", mode == 1 && c != null && open && n.online ? s(c, "video") : "",
				"LectureId", l != null ? i(l, "id") : 0, "LectureURL", l != null && open && n.online ? s.url(s(l, "file")) : "", "IsGuide", 0,
				"ChapterSize", size, "IsUpload", n.online ? 1 : 0, "learncount", String.valueOf(learners), "ChildList", kids);
	}

	static Map<String, Object> tree(Store s, User u, int subject, int type) {
		final Map<Integer, Integer> st = Store.states(u);
		List<Object> l = new ArrayList<Object>();
		List<Node> roots = s.trees.get(subject);
		if (roots == null)
			return obj("MsgCode", 0, "Msg", "科目不存在", "SpecialFirstList", l);
		Predicate<Integer> f = q -> true;
		if (type == 2 || type == 4)
			f = q -> hot(s, q);
		else if (type == 6)
			f = q -> hot(s, q) && wrongOf(u, 10).contains(q);
		else if (type == 3)
			f = q -> i(s.questions.get(q), "freq") >= 3;
		else if (type == 5)
			f = q -> st.get(q) == null || st.get(q) == 0;
		for (Node n : roots) {
			Map<String, Object> m = node(s, u, n, f, st, type >= 2, 0);
			if (m != null) {
				if (type == 2 || type == 6)
					m.put("ChildList", new ArrayList<Object>());
				l.add(m);
			}
		}
		return ok("SpecialFirstList", l);
	}

	/** Error / note / collect lists: {ExamSiteId, ExamSiteName, QuestionCount, BuyState, <listKey>: [...]}, non-empty nodes only. */
	static List<Object> countTree(Store s, User u, List<Node> ns, Set<Integer> qs, String key) {
		List<Object> l = new ArrayList<Object>();
		for (Node n : ns) {
			int c = 0;
			for (int q : qs)
				if (s.site(s.questions.get(q)).under(n))
					c++;
			if (c == 0)
				continue;
			l.add(obj("ExamSiteId", n.id, "ExamSiteName", n.name, "QuestionCount", c, "BuyState", n.free ? 1 : s.nodeBuyState(u, n), key,
					countTree(s, u, n.children, qs, key)));
		}
		return l;
	}

	static List<Node> roots(Store s, int subject) {
		List<Node> r = s.trees.get(subject);
		return r == null ? new ArrayList<Node>() : r;
	}

	static Set<Integer> notes(Store s, User u, int cat) {
		Set<Integer> r = new TreeSet<Integer>();
		for (int q : u.notes.keySet())
			if (s.noteCategory(q) == cat)
				r.add(q);
		return r;
	}

	// ---------------------------------------------------------------- reports
	static int cardState(Ans a, int type) {
		if (a == null || a.state == -1)
			return 2;
		return a.state;
	}

	static List<Object> exerciseTree(Store s, List<Node> ns, Paper p, Attempt a) {
		List<Object> l = new ArrayList<Object>();
		for (Node n : ns) {
			int total = 0, answered = 0, right = 0, dur = 0;
			for (int q : p.qids)
				if (s.site(s.questions.get(q)).under(n)) {
					total++;
					Ans x = a.answers.get(q);
					if (x != null && x.state != -1) {
						answered++;
						dur += x.duration;
						if (x.state == 1 || x.state == 4)
							right++;
					}
				}
			if (total == 0)
				continue;
			l.add(obj("ExerciseName", n.name, "AnswerCount", answered, "AnswerDuration", dur, "TotalCount", total, "RightQuestions", right,
					"ExerciseReportList", exerciseTree(s, n.children, p, a)));
		}
		return l;
	}

	static List<Object> capability(Store s, User u, Paper p, Attempt a) {
		Map<Integer, Integer> before = s.statesBefore(u, a.updated, a.id), now = s.statesBefore(u, a.updated, -1);
		List<Object> l = new ArrayList<Object>();
		for (Node n : roots(s, p.subject)) {
			boolean touched = false;
			for (int q : p.qids)
				touched |= s.site(s.questions.get(q)).under(n);
			if (!touched)
				continue;
			List<Integer> qs = s.questionsUnder(n.subject, n);
			l.add(obj("BeforeStarCount", (s.proficiency(before, qs) + 10) / 20, "CurrentStarCount", (s.proficiency(now, qs) + 10) / 20, "CapabilityName",
					n.name));
		}
		return l;
	}

	static Object report(Store s, User u, int attemptId, boolean fast) {
		Attempt a = s.attempts.get(attemptId);
		String wrapper = fast ? "GetFastReportResult" : "GetPaperReportResult";
		if (a == null || a.user != u.id)
			return obj(wrapper, obj("S", "0", "Msg", "没有找到这次练习"));
		Paper p = s.papers.get(a.paper);
		List<Integer> order = s.parsedOrder(p);
		int right = s.rightCount(a), answered = s.answeredCount(a), score = s.attemptScore(a);
		Map<String, Object> r = obj("S", "1", "Msg", "");
		if (fast) {
			List<Object> card = new ArrayList<Object>();
			for (int k = 0; k < order.size(); k++)
				card.add(obj("QuestionState", cardState(a.answers.get(order.get(k)), 0), "QuestionNumber", k + 1, "QuestionId", order.get(k)));
			r.put("AnswerCardList", card);
			r.putAll(obj("AnswerQuestions", answered, "CreateDate", Store.minute(a.updated), "PaperName", p.name, "RightAnswerQuestion", right,
					"TotalQuestions", p.qids.size()));
		} else {
			Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
			for (int k = 0; k < order.size(); k++) {
				int type = i(s.questions.get(order.get(k)), "type");
				String t = Store.typeTitle(type);
				if (!groups.containsKey(t))
					groups.put(t, new ArrayList<Object>());
				groups.get(t).add(obj("QuestionState", cardState(a.answers.get(order.get(k)), type), "QuestionNumber", k + 1, "QuestionId", order.get(k)));
			}
			List<Object> card = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> e : groups.entrySet())
				card.add(obj("ShortTitle", e.getKey(), "AnswerCardList", e.getValue()));
			int sum = 0, n = 0, lower = 0;
			for (Attempt x : s.attempts.values())
				if (x.paper == p.id && x.finished) {
					int sc = s.attemptScore(x);
					sum += sc;
					n++;
					if (sc < score)
						lower++;
				}
			r.put("AnswerCardList", card);
			r.putAll(obj("AnswerQuestions", answered, "AvgScore", String.format("%.1f", n == 0 ? 0.0 : sum / (double) n), "BeatCount",
					(n == 0 ? 0 : lower * 100 / n) + "%", "CreateDate", Store.minute(a.updated), "PaperName", p.name, "PaperTotalScore",
					String.valueOf(s.totalScore(p)), "RightAnswerQuestion", right, "TotalCount", p.qids.size(), "UserScore", String.valueOf(score),
					"RigthRatio", (p.qids.isEmpty() ? 0 : right * 100 / p.qids.size()) + "%"));
		}
		r.put("CapabilityReportList", capability(s, u, p, a));
		r.put("ExerciseReportList", exerciseTree(s, roots(s, p.subject), p, a));
		return obj(wrapper, r);
	}

	static Map<String, Object> history(Store s, User u, int subject, int pageNo, boolean finished, String wrapper) {
		List<Attempt> l = new ArrayList<Attempt>();
		for (Attempt a : s.attempts.values())
			if (a.user == u.id && a.finished == finished && s.papers.get(a.paper).subject == subject)
				l.add(a);
		Collections.sort(l, (x, y) -> Long.compare(y.updated, x.updated));
		List<Object> rows = new ArrayList<Object>();
		for (Attempt a : page(l, pageNo, 10)) {
			Paper p = s.papers.get(a.paper);
			List<Integer> order = s.parsedOrder(p);
			int last = 0;
			List<Object> answers = new ArrayList<Object>();
			for (int k = 0; k < order.size(); k++) {
				Ans x = a.answers.get(order.get(k));
				if (x != null && x.state != -1) {
					answers.add(obj("QuestionId", order.get(k), "UserAnswer", x.options));
					last = Math.min(k + 1, order.size() - 1);
				}
			}
			Map<String, Object> row = obj("PaperId", String.valueOf(p.id), "PaperName", p.name, "UserExamPaperId", String.valueOf(a.id), "IsState",
					a.finished ? "1" : "0", "UserScore", String.valueOf(s.attemptScore(a)), "IsGenerate", Store.isGenerate(p), "LastQuestionNumber",
					String.valueOf(last), "TkUserAnswerEntityList", answers, "TotalQuestionsCount", String.valueOf(p.qids.size()), "RightQuestionsCount",
					String.valueOf(s.rightCount(a)), "CreateDateStr", Store.minute(a.updated), "UserQuestionCount", String.valueOf(s.answeredCount(a)),
					"ExamPaperType", 0);
			if (p.site > 0) {
				Node n = s.nodes.get(p.site);
				row.put("ChapterInfo", obj("ChapterExamSiteId", p.site, "IsToll", s.open(u, n) ? 0 : 1, "SubjectId", p.subject));
			}
			rows.add(row);
		}
		return obj(wrapper, obj("S", "1", "Msg", "", "PageCount", Math.max(1, (l.size() + 9) / 10), "TKUserExamPaperEntityList", rows));
	}

	static Map<String, Object> paperList(Store s, User u, int subject, int listType, int pageNo) {
		List<Paper> l = new ArrayList<Paper>();
		int maxYear = 0;
		for (Paper p : s.papers.values())
			if (p.subject == subject && p.kind == (listType == 1 ? 1 : 0)) {
				l.add(p);
				maxYear = Math.max(maxYear, p.year);
			}
		Collections.sort(l, (x, y) -> y.year != x.year ? y.year - x.year : x.id - y.id);
		if (listType == 2 && l.size() > 3)
			l = new ArrayList<Paper>(l.subList(0, 3));
		List<Object> rows = new ArrayList<Object>();
		for (Paper p : page(l, pageNo, 20)) {
			int fin = 0, open = 0, count = 0, answers = 0;
			Set<Integer> who = new TreeSet<Integer>();
			for (Attempt a : s.attempts.values())
				if (a.paper == p.id) {
					count++;
					who.add(a.user);
					answers += s.answeredCount(a);
					if (a.user == u.id) {
						if (a.finished)
							fin++;
						else
							open++;
					}
				}
			rows.add(obj("DifficultyFactor", p.difficulty, "PaperName", p.name, "FinishCount", fin, "UnFinishCount", open, "PaperId", p.id,
					"ExamUserCount", who.size(), "IsNew", p.year == maxYear ? 1 : 0, "AreaId", 0, "PaperStatisticsEntity",
					obj("AnswerCount", answers, "UserExamPaperCount", count)));
		}
		return obj("GetPapersResult", obj("S", "1", "Msg", "", "EntityList", rows, "PageModel",
				obj("CurrentPageIndex", Math.max(1, pageNo), "PageCount", Math.max(1, (l.size() + 19) / 20), "PageSize", 20, "TotalSum", l.size())));
	}

	// ---------------------------------------------------------------- chapter courses
	static String duration(long sec) {
		return sec >= 3600 ? (sec / 3600) + "小时" + (sec % 3600 / 60) + "分钟" : (sec / 60) + "分钟";
	}

	static Object chapter(Store s, Req r, User u, boolean onlyBought) {
		int subject = Api.currentSubject(s, r, u);
		boolean video = !"2".equals(r.arg(0));
		final Map<Integer, Integer> st = Store.states(u);
		List<Object> l = new ArrayList<Object>();
		long total = 0, mine = 0;
		int lectures = 0, read = 0, online = 0;
		Node lastOnline = null;
		for (Node n : roots(s, subject)) {
			if (n.online) {
				online++;
				lastOnline = n;
			}
			if (!onlyBought || s.nodeBuyState(u, n) == 1)
				l.add(node(s, u, n, q -> true, st, false, video ? 1 : 2));
		}
		for (Node n : s.nodes.values())
			if (n.subject == subject) {
				if (n.course != null) {
					total += i(n.course, "seconds");
					Integer w = u.courseSeconds.get(i(n.course, "id"));
					mine += w == null ? 0 : Math.min(w, i(n.course, "seconds"));
				}
				if (n.lecture != null) {
					lectures++;
					if (u.lecturesRead.contains(i(n.lecture, "id")))
						read++;
				}
			}
		int chapters = roots(s, subject).size();
		Map<String, Object> m = ok("ChapterInfo", online == chapters ? "共" + chapters + "章，已全部更新完成"
				: "已更新至" + (lastOnline == null ? "" : lastOnline.name) + "，共" + chapters + "章", "SpecialFirstList", l);
		if (video)
			m.put("CourseProgress", obj("TotalCourseDuration", total, "TotalCourseDurationFormart", duration(total), "UserTotalCourseDuration", mine,
					"UserTotalCourseDurationFormart", duration(mine)));
		else
			m.put("LectureProgress", obj("TotalLectureCount", lectures, "UserTotalLectureCount", read));
		int[] last = video ? u.lastCourse : u.lastLecture;
		Node ln = last == null ? null : s.nodes.get(last[0]);
		if (ln != null && ln.subject == subject && !onlyBought) {
			List<Object> names = new ArrayList<Object>();
			for (Node x = ln; x != null; x = x.parent)
				names.add(0, x.name);
			m.put("LastestCourseHistory", obj("ChapterCourseSiteId", ln.id, "ChapterCourseId", last[1], "AllCourseSiteName", Json.write(names)));
		}
		return m;
	}

	static void routes() {
		register("Paper/GetPaper", (s, r, u) -> {
			Paper p = s.papers.get(r.argi(2));
			if (p == null || (p.owner != 0 && p.owner != u.id))
				return refuse("试卷不存在");
			return paper(s, p, u);
		});
		register("Paper/CreatePaper", (s, r, u) -> create(s, r.argi(0), r.argi(1), r.argi(3), r.argi(4) == 1, r.p("ErrorTab"), u));
		register("Paper/SubmitPaper", (s, r, u) -> {
			Paper p = s.papers.get(r.argi(2));
			if (p == null || (p.owner != 0 && p.owner != u.id))
				return obj("SaveUserPaperResult", obj("S", "0", "Msg", "试卷不存在"));
			List<Map<String, Object>> list;
			try {
				Map<String, Object> body = (Map<String, Object>) Json.parse(r.body);
				list = Store.list((Map<String, Object>) body.get("Answers"), "AnswerList");
			} catch (Exception e) {
				return obj("SaveUserPaperResult", obj("S", "0", "Msg", "答案数据格式错误"));
			}
			Attempt a = s.submit(u, p, r.argi(3), list, r.argi(4) == 1);
			return obj("SaveUserPaperResult", obj("S", "1", "Msg", "", "UserExamPaperId", a.id, "PaperId", p.id, "RightCount", s.rightCount(a),
					"TotalCount", p.qids.size(), "UserScore", String.valueOf(s.attemptScore(a))));
		});
		register("Paper/GetMyExecise", (s, r, u) -> history(s, u, r.argi(0), r.argi(2), true, "GetMyExeciseResult"));
		register("Paper/GetUnfinishedExecise", (s, r, u) -> history(s, u, r.argi(0), r.argi(2), false, "GetUnfinishedExeciseResult"));
		register("Paper/GetPapers", (s, r, u) -> paperList(s, u, r.argi(0), r.argi(2), r.argi(3)));
		register("Paper/GetPaperIds", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			for (Paper p : s.papers.values())
				if (p.subject == r.argi(0) && p.kind != 2)
					l.add(obj("PaperId", p.id));
			return obj("GetPapersByPageSizeResult", obj("S", "1", "Msg", "", "SubjectId", r.argi(0), "EntityList",
					page(l, r.argi(2), r.argi(3) <= 0 ? 100 : r.argi(3))));
		});
		register("Paper/GetDynamicData", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			Paper p = s.papers.get(r.argi(2));
			if (p != null)
				for (int q : p.qids) {
					Map<String, Object> st = s.statistics(q);
					Map<String, Object> m = obj("RealQuestionId", q, "IsFavor", u.favourites.contains(q) ? 1 : 0, "QuestionId", q, "AnswerCount",
							st.get("TotalCount"), "AnswerErrorCount", st.get("WrongCount"));
					m.put("QuestionStatisticsEntity", st);
					m.put("UserAnswerEntity", userAnswer(s, q, u.latest.get(q)));
					m.put("UserQuestionReMarkEntity", remark(u, q));
					l.add(m);
				}
			return obj("DynamicNoteDataResult", obj("S", p == null ? "0" : "1", "Msg", p == null ? "试卷不存在" : "", "List", l));
		});
		register("Question/Collect", (s, r, u) -> {
			int q = r.pi("QuestionId") > 0 ? r.pi("QuestionId") : r.pi("RealQuestionId");
			if (!s.questions.containsKey(q))
				return fail("题目不存在");
			if (r.pi("IsFavor") == 1)
				u.favourites.add(q);
			else
				u.favourites.remove(q);
			return ok("Msg", r.pi("IsFavor") == 1 ? "收藏成功" : "已取消收藏");
		});
		register("Question/SaveNote", (s, r, u) -> {
			Map<String, Object> b;
			try {
				b = r.body.trim().startsWith("{") ? (Map<String, Object>) Json.parse(r.body) : new HashMap<String, Object>(r.form);
			} catch (Exception e) {
				return obj("MsgCode", 0, "S", "0", "Msg", "数据格式错误");
			}
			int q = StubServer.Req.num(s(b, "QuestionId"));
			if (!s.questions.containsKey(q))
				return obj("MsgCode", 0, "S", "0", "Msg", "题目不存在");
			String remark = s(b, "Remark").trim();
			if (remark.isEmpty())
				u.notes.remove(q);
			else
				u.notes.put(q, remark);
			return obj("MsgCode", 1, "S", "1", "Msg", "保存成功");
		});
		register("Question/GetCollectList", (s, r, u) -> obj("GetCollectResult", obj("S", "1", "Msg", "", "CollectList",
				countTree(s, u, roots(s, r.argi(0)), u.favourites, "CollectList"))));
		register("Question/Search", (s, r, u) -> {
			String key = r.arg(1).trim();
			List<Object> hits = new ArrayList<Object>();
			for (Map.Entry<Integer, Map<String, Object>> e : s.questions.entrySet()) {
				Map<String, Object> q = e.getValue();
				if (s.site(q).subject != r.argi(0) || key.isEmpty())
					continue;
				String text = s(q, "content") + Json.write(q.get("options")) + s(q, "analysis");
				if (!text.contains(key))
					continue;
				int[] rp = s.realPaperOf(e.getKey());
				hits.add(obj("BasicQuestionId", e.getKey(), "QuestionContent", s(q, "content"), "OrderNumber", rp[1], "PaperId", rp[0], "PaperName",
						rp[0] == 0 ? "" : s.papers.get(rp[0]).name, "QuestionId", e.getKey(), "QuestionTitle", Store.typeTitle(i(q, "type")),
						"QuestionTypeId", i(q, "type"), "ExamSiteId", i(q, "site")));
			}
			return obj("GetSearchResult", obj("S", "1", "Msg", "", "TotalCount", hits.size(), "TotalPageCount", Math.max(1, (hits.size() + 19) / 20),
					"SearchQuestionEntityList", page(hits, r.argi(2), 20)));
		});
		register("Report/GetPaperReport", (s, r, u) -> report(s, u, r.argi(2), false));
		register("Report/GetFastReport", (s, r, u) -> report(s, u, r.argi(2), true));
		register("Report/GetStandardReport", (s, r, u) -> tree(s, u, r.argi(0), 0));
		register("Site/GetSiteTree", (s, r, u) -> tree(s, u, r.argi(0), r.argi(2)));
		String[][] lists = { { "Error/GetRealErrors", "0" }, { "Error/GetTextbookErrors", "1" }, { "Error/GetMockErrors", "2" },
				{ "Note/GetRealNotes", "0" }, { "Note/GetTextbookNotes", "1" }, { "Note/GetMockNotes", "2" } };
		for (String[] x : lists) {
			final int cat = Integer.parseInt(x[1]);
			final boolean error = x[0].startsWith("Error");
			register(x[0], (s, r, u) -> {
				Set<Integer> qs = error ? u.wrong.get(cat) : notes(s, u, cat);
				String key = error ? "ErrorList" : "NoteList";
				List<Object> l = countTree(s, u, roots(s, r.argi(0)), qs, key);
				if (cat == Store.CAT_REAL)
					return obj(error ? "GetErrorResult" : "GetNoteResult", obj("S", "1", "Msg", "", key, l));
				return ok(key, l);
			});
		}
		register("Chapter/GetChapterCourse", (s, r, u) -> chapter(s, r, u, false));
		register("Chapter/GetMyChapterCourse", (s, r, u) -> chapter(s, r, u, true));
		register("Chapter/SaveUserCourseHistory", (s, r, u) -> {
			Node n = s.nodes.get(r.pi("ChapterCourseSiteId"));
			if (n == null)
				return obj("S", 0, "MsgCode", 0, "Msg", "课程不存在");
			if (!s.open(u, n))
				return obj("S", 0, "MsgCode", 0, "Msg", "该章节需购买后学习");
			int id = r.pi("ChapterCourseId");
			if (r.pi("HistoryType") == 2) {
				if (n.lecture != null)
					id = i(n.lecture, "id");
				u.lecturesRead.add(id);
				u.lastLecture = new int[] { n.id, id };
			} else {
				if (n.course != null)
					id = i(n.course, "id");
				Integer old = u.courseSeconds.get(id);
				u.courseSeconds.put(id, Math.max(old == null ? 0 : old, r.pi("LearnDurationLen")));
				u.lastCourse = new int[] { n.id, id };
			}
			return obj("S", 1, "MsgCode", 1, "Msg", "");
		});
		register("Chapter/GetOnlineTime", (s, r, u) -> {
			List<Object> l = new ArrayList<Object>();
			List<Node> ns = roots(s, r.argi(0));
			int k = 0;
			for (Node n : ns) {
				java.time.LocalDate d = n.online ? java.time.LocalDate.now().minusDays(30L * (ns.size() - k)) : java.time.LocalDate.now().plusDays(15L * (k + 1));
				l.add(obj("Name", n.name, "OnlineDateStr", d.format(Store.DAY), "IsOnline", n.online ? 1 : 0));
				k++;
			}
			return ok("List", l);
		});
	}
}
