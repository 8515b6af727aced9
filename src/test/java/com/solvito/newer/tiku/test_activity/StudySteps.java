package com.solvito.newer.tiku.test_activity;

import static org.junit.Assert.*;
import static com.solvito.AppTest.app;
import static com.solvito.AppTest.idle;
import static com.solvito.AppTest.open;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperQuestionsAnswerInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.util.StaticMemberUtils;

/** What a user does on the study screens: open them, answer questions, page, hand in. */
public final class StudySteps {
	public static final int SUBJECT = 201;

	private StudySteps() {
	}

	/** Logs in and forgets the screens the login started. */
	public static void loggedIn() throws Exception {
		AppTest.login();
		shadowOf(app()).clearNextStartedActivities();
	}

	/**
	 * Waits until the app's background pool is back to the tasks it was running before (busy), also
	 * for the tasks that the replies handled meanwhile start in turn.
	 */
	public static void settled(final int busy) throws Exception {
		final java.util.concurrent.ThreadPoolExecutor pool = AppTest.pool();
		// Three rounds cover tasks started by replies that were themselves handled in an earlier
		// round. Each round also runs the main looper.
		for (int round = 0; round < 3; round++) {
			// Using <= busy means tasks that were already running when the caller took the
			// baseline are not waited for.
			AppTest.idleUntil(() -> pool.getActiveCount() <= busy && pool.getQueue().isEmpty());
			idle();
		}
	}

	/** Posts a form to the server as the app's HttpUtil does (for what no screen here sends). */
	public static String post(String url, String... keysAndValues) throws Exception {
		return com.solvito.tiku.util.HttpUtil.post(url, AppTest.form(keysAndValues));
	}

	public static Bundle subject(String title) {
		Bundle b = new Bundle();
		b.putInt("SubjectID", SUBJECT);
		b.putString("DisplayTitle", title);
		return b;
	}

	public static Intent intent(Class<?> c, Bundle b) {
		return new Intent(app(), c).putExtras(b);
	}

	/** The next screen the app starts (waiting for it), which must be of class c. */
	public static Intent started(Class<?> c) throws Exception {
		// Waits for a start, then consumes it, so the next call sees the one after.
		AppTest.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	public static <T extends Activity> T follow(Class<T> c) throws Exception {
		return open(c, started(c));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows rows. */
	public static ListView rows(final View root, int id) throws Exception {
		final ListView lv = (ListView) root.findViewById(id);
		// The count must exceed headers plus footers, so a list with only those still counts as
		// empty.
		AppTest.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		// Lays the list out 320 by 4000. This gives it child views for row() to search, with room
		// for all rows.
		lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 320, 4000);
		return lv;
	}

	/** The row of the list whose caption (or any text view with this id) shows the text. */
	public static View row(ListView lv, int id, String caption) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(id);
			if (t != null && caption.equals(t.getText().toString()))
				return lv.getChildAt(i);
		}
		fail("no row " + caption);
		return null;
	}

	/** Waits for the paper of a practice or analysis screen and returns its number of pages. */
	public static int loaded(final ViewPager vp) throws Exception {
		AppTest.idleUntil(() -> vp.getAdapter() != null);
		return vp.getAdapter().getCount();
	}

	/** The page showing question n (from 1), or the answer card for n = 0, among the live pages. */
	public static View page(ViewPager vp, int n) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			View c = vp.getChildAt(i);
			// Matches on the prefix "n. ". For n = 1 this finds "1. ..." but not "11. ...".
			if (n == 0 ? c.findViewById(R.id.ll_answer_cart).getVisibility() == View.VISIBLE
					: c.findViewById(R.id.ll_question).getVisibility() == View.VISIBLE && text(c, R.id.tv_question_type).startsWith(n + ". "))
				return c;
		}
		fail("page " + n + " not shown");
		return null;
	}

	/** Pager position of question n (from 1) in the list the screen shows. */
	public static int position(int n) {
		// Skips description and answer-card entries. For [description, q1, q2, card], n = 2 gives
		// position 2.
		List<PaperXiaoTiInfo> list = StaticMemberUtils.getPaperXiaoTiInfoList();
		// Because of &&, q only advances on question entries.
		for (int i = 0, q = 0; i < list.size(); i++)
			if (!list.get(i).isIsDeDescription() && !list.get(i).isIsAnswerCart() && ++q == n)
				return i;
		fail("no question " + n);
		return -1;
	}

	public static int questions() {
		int q = 0;
		for (PaperXiaoTiInfo x : StaticMemberUtils.getPaperXiaoTiInfoList())
			if (!x.isIsDeDescription() && !x.isIsAnswerCart())
				q++;
		return q;
	}

	/** Swipes to question n and returns its page. */
	public static View show(ViewPager vp, int n) {
		vp.setCurrentItem(position(n));
		idle();
		return page(vp, n);
	}

	/** Taps the option with this key on question n's page. */
	public static void choose(ViewPager vp, int n, String key) {
		LinearLayout options = (LinearLayout) show(vp, n).findViewById(R.id.ll_options);
		for (int i = 0; i < options.getChildCount(); i++)
			if (((TextView) options.getChildAt(i)).getText().toString().startsWith(key + ". ")) {
				options.getChildAt(i).performClick();
				idle();
				return;
			}
		fail("no option " + key);
	}

	/** Answers question n right (all keys of its answer) or wrong (the first key not in it). */
	@SuppressWarnings("unchecked")
	public static void answer(ViewPager vp, int n, boolean right) {
		HashMap<String, Object> map = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
		PaperXiaoTiInfo q = StaticMemberUtils.getPaperXiaoTiInfoList().get(position(n));
		// The paper map keys each entry as a prefix plus the item's string form.
		List<String> keys = ((PaperQuestionsAnswerInfo) map.get("questions_answer" + q)).getAnswerArray();
		List<String> pick = new ArrayList<String>();
		for (PaperQuestionKeyValueInfo o : (List<PaperQuestionKeyValueInfo>) map.get("key_value" + q))
			if (right ? keys.contains(o.getKey()) : pick.isEmpty() && !keys.contains(o.getKey()))
				pick.add(o.getKey());
		for (String k : pick)
			choose(vp, n, k);
	}

	public static void answerAll(ViewPager vp, boolean right) {
		for (int n = 1, all = questions(); n <= all; n++)
			answer(vp, n, right);
	}

	/** Practises a paper to the end, every answer right or every answer wrong, and returns its analysis. */
	public static DisplayAnalysisActivity practise(Bundle b, boolean right) throws Exception {
		DisplayPapersActivity a = open(DisplayPapersActivity.class, intent(DisplayPapersActivity.class, b));
		loaded(a.mViewPager);
		answerAll(a.mViewPager, right);
		return handIn(a);
	}

	public static Bundle paper(int examType, String parseMark, int siteId) {
		Bundle b = subject("练习");
		b.putInt("ExamType", examType);
		b.putString("ParseMark", parseMark);
		b.putInt("ExamSiteId", siteId);
		return b;
	}

	/** Home after its banner, purchases and ad are loaded, with nothing started yet. */
	public static HomeActivity home() throws Exception {
		// Baseline of tasks already running, so settled() does not wait for work the home screen
		// did not start.
		int busy = AppTest.pool().getActiveCount();
		final HomeActivity h = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
		final ViewPager vp = (ViewPager) h.findViewById(R.id.viewPager);
		// Waits until the pager's second page exists and its grid has items.
		AppTest.idleUntil(() -> vp.getChildCount() > 1 && ((android.widget.GridView) vp.getChildAt(1).findViewById(R.id.gridView)).getCount() > 0);
		settled(busy);
		// Drops the starts made while home loaded, so started() only sees what the test triggers.
		shadowOf(app()).clearNextStartedActivities();
		return h;
	}

	/** Taps the grid item with this name and returns the screen it starts. */
	public static Intent tapGrid(HomeActivity h, String name, Class<?> screen) throws Exception {
		ViewPager vp = (ViewPager) h.findViewById(R.id.viewPager);
		for (int p = 0; p < vp.getChildCount(); p++) {
			android.widget.GridView g = (android.widget.GridView) vp.getChildAt(p).findViewById(R.id.gridView);
			for (int i = 0; i < g.getCount(); i++) {
				// Builds each item fresh from the adapter, so items that are not laid out are
				// found too.
				View item = g.getAdapter().getView(i, null, g);
				if (name.equals(text(item, R.id.comm_name))) {
					g.performItemClick(item, i, i);
					Intent in = started(screen);
					// The title is only checked when the started intent carries one.
					if (in.hasExtra("DisplayTitle"))
						assertEquals(name, in.getStringExtra("DisplayTitle"));
					return in;
				}
			}
		}
		fail("no item " + name);
		return null;
	}

	/** Opens the answer card from the title bar and hands the paper in there. */
	public static DisplayAnalysisActivity handIn(DisplayPapersActivity a) throws Exception {
		a.getbtn_right().performClick();
		idle();
		page(a.mViewPager, 0).findViewById(R.id.btn_submit).performClick();
		return follow(DisplayAnalysisActivity.class);
	}

	/** Swipes past the answer card to the end page of the analysis. */
	public static View endPage(DisplayAnalysisActivity a) {
		// The end page is the last position of the adapter.
		a.mViewPager.setCurrentItem(a.mViewPager.getAdapter().getCount() - 1);
		idle();
		View end = a.findViewById(R.id.fl_end);
		assertEquals(View.VISIBLE, end.getVisibility());
		return end;
	}

	/** The answer card's cells, in order. */
	public static List<TextView> cells(View card) {
		List<TextView> l = new ArrayList<TextView>();
		LinearLayout groups = (LinearLayout) card.findViewById(R.id.ll_cart_groups);
		for (int i = 0; i < groups.getChildCount(); i++)
			if (groups.getChildAt(i) instanceof LinearLayout) {
				ViewGroup row = (ViewGroup) groups.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++)
					l.add((TextView) row.getChildAt(j));
			}
		return l;
	}
}
