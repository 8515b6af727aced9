/*
 * Stand-in for the program's own API server (stubs/server): the web pages the app opens in WebViews
 * or shares (/web/...) and the chapter handouts (/files/handout/<id>.html), generated from the seed.
 */
package com.solvito.stub.server;

import com.solvito.stub.server.Store.Node;
import com.solvito.stub.server.Store.User;
import com.solvito.stub.server.StubServer.Raw;
import com.solvito.stub.server.StubServer.Req;

import java.util.Map;

import static com.solvito.stub.server.Store.d;
import static com.solvito.stub.server.Store.i;
import static com.solvito.stub.server.Store.s;

final class Web {

	private Web() {
	}

	static String esc(String x) {
		return x.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String doc(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	/** A handout: the point's name and the analyses of its questions as key points. */
	static String handout(Store s, Node n) {
		StringBuilder b = new StringBuilder();
		String path = n.top().name + (n.parent != null && n.parent != n.top() ? " / " + n.parent.name : "");
		b.append("<p>").append(esc(s.subjectName(n.subject))).append(" · ").append(esc(path)).append("</p><h3>考点要点</h3><ol>");
		for (int q : s.questionsUnder(n.subject, n))
			b.append("<li>").append(esc(s(s.questions.get(q), "analysis"))).append("</li>");
		b.append("</ol>");
		return doc(n.name, b.toString());
	}

	static Object page(Store s, Req r) {
		String kind = r.seg.size() > 1 ? r.seg.get(1) : "";
		String a = r.seg.size() > 2 ? r.seg.get(2) : "", b = r.seg.size() > 3 ? r.seg.get(3) : "";
		StringBuilder h = new StringBuilder();
		switch (kind) {
		case "coupon": { // referral page: a friend registers here and the referrer gets a bonus
			User ref = s.userByMobile(b);
			if ("POST".equals(r.method)) {
				String mobile = r.p("Mobile"), pw = r.p("Password");
				if (ref == null)
					h.append("<p>邀请链接无效。</p>");
				else if (!Api.phone(mobile) || pw.length() < 6)
					h.append("<p>请填写正确的手机号和至少6位的密码。</p>");
				else if (s.userByMobile(mobile) != null)
					h.append("<p>该手机号已注册。</p>");
				else {
					User f = s.newUser(mobile, pw);
					f.referrer = ref.mobile;
					Store.Bonus bo = new Store.Bonus();
					bo.user = ref.id;
					bo.friendNick = f.nick;
					bo.friendPic = f.pic;
					bo.money = 2;
					s.bonuses.add(bo);
					s.message(ref, "红包到账", "好友" + f.nick + "通过您的邀请注册成功，2.00元红包已到账。");
					h.append("<p>注册成功！下载题库App，用手机号").append(esc(mobile)).append("登录吧。</p>");
				}
				return Raw.html(doc("万题库红包", h.toString()));
			}
			if (ref == null)
				return Raw.html(doc("万题库红包", "<p>邀请链接无效。</p>"));
			String link = s.url("/web/coupon/" + a + "/" + ref.mobile);
			h.append("<p>").append(esc(ref.nick)).append("邀请您一起备考税务师，注册即可帮好友领取红包。</p>")
					.append("<form method=\"post\" action=\"").append(esc(link)).append("\">手机号 <input name=\"Mobile\"><br>密码 <input name=\"Password\" type=\"password\"><br><button type=\"submit\">注册</button></form>")
					.append("<button onclick=\"window.CouponAcitvity.OnAndroidCallback(0,'").append(s.url("/files/img/share.png")).append("','")
					.append(link).append("','一起备考税务师','注册题库，领取红包')\">分享给微信好友</button>")
					.append("<button onclick=\"window.CouponAcitvity.OnAndroidCallback(1,'").append(s.url("/files/img/share.png")).append("','")
					.append(link).append("','一起备考税务师','注册题库，领取红包')\">分享到朋友圈</button>");
			return Raw.html(doc("万题库红包", h.toString()));
		}
		case "zhibo": {
			h.append("<ul>");
			for (Map<String, Object> z : s.zhibo.values())
				h.append("<li>").append(Live.playTime(s, z)).append(" ").append(esc(s(z, "title")))
						.append(d(z, "price") > 0 ? "（" + Store.money(d(z, "price")) + "元）" : "（免费）").append("</li>");
			return Raw.html(doc("今日直播", h.append("</ul>").toString()));
		}
		case "zhibo-room": {
			Map<String, Object> z = s.zhibo.get(Req.num(a));
			return z == null ? notFound() : Raw.html(doc(s(z, "title"), "<p>直播时间：" + Live.playTime(s, z) + "</p>"));
		}
		case "vip": {
			h.append("<ul>");
			for (Map<String, Object> w : s.webcasts.values())
				h.append("<li><a href=\"").append(s.url("/web/course/" + i(w, "id"))).append("\">").append(esc(s(w, "name"))).append("</a></li>");
			return Raw.html(doc("VIP课堂", h.append("</ul>").toString()));
		}
		case "course": {
			Map<String, Object> w = s.webcasts.get(Req.num(a));
			if (w == null)
				return notFound();
			h.append("<p>主讲：").append(esc(Api.teacherNames(s, w))).append("</p><p>价格：")
					.append(d(w, "price") > 0 ? Store.money(d(w, "price")) + "元" : "免费").append("，有效期").append(i(w, "validDays")).append("天</p><ol>");
			for (Map<String, Object> sct : Store.list(w, "sections"))
				h.append("<li>").append(esc(s(sct, "name"))).append("</li>");
			return Raw.html(doc(s(w, "name"), h.append("</ol>").toString()));
		}
		case "section": {
			Map<String, Object> sct = s.sections.get(Req.num(a));
			return sct == null ? notFound() : Raw.html(doc(s(sct, "name"), "<p>" + esc(s(s.webcasts.get(i(sct, "course")), "name")) + "</p>"));
		}
		case "notice":
			for (Map<String, Object> n : Store.list(s.seed, "notices"))
				if (i(n, "id") == Req.num(a))
					return Raw.html(doc(s(n, "title"), s(n, "content")));
			return notFound();
		case "ad":
			for (Map<String, Object> ad : Store.list(s.seed, "ads"))
				if (i(ad, "id") == Req.num(a))
					return Raw.html(doc(s(ad, "title"), "<p>" + esc(s(ad, "text")) + "</p><p><a href=\"" + s.url("/web/vip/" + s(s.seed, "subjectParent"))
							+ "\">查看课程</a></p>"));
			return notFound();
		case "lucky":
		case "community":
			for (Map<String, Object> f : Store.list(s.seed, "funcs"))
				if (s(f, "href").equals("/web/" + kind))
					return Raw.html(doc(s(f, "title"), "<p>" + esc(s(f, "text")) + "</p>"));
			return notFound();
		case "app":
			for (Map<String, Object> ap : Store.list(s.seed, "apps"))
				if (s(ap, "url").endsWith("/" + a))
					return Raw.html(doc(s(ap, "name"), "<p>" + esc(s(ap, "intro")) + "</p>"));
			return notFound();
		default:
			return notFound();
		}
	}

	static Raw notFound() {
		return new Raw(404, "text/html; charset=utf-8", doc("页面不存在", "").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
