/*
 * Drives the smart-practice paper screen through whole sessions under Robolectric. Each test opens
 * DisplayPapersActivity with extras from smart, answers questions through the shared study steps
 * and opens the answer card with the right title button. It then hands in and checks the analysis
 * screen and its end page. The first test also rebuilds the submission body from the static paper
 * state and queries the exercise history URL, so it depends on the answers given earlier in that
 * test. Each test loads the pager before it reads questions(), and hands in last.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;

/** Smart practice (快速智能 ExamType 0, 组卷模考 ExamType 1) from the banner's extras to the end page. */
public class DisplayPapersTest extends AppTest {

	/**
	 * Builds launch extras on top of subject(...). Any examType other than 0 takes the 组卷模考
	 * branch, so ExamType and ParseMark always stay paired: 0 gives 快速智能 with
	 * FastIntelligentPaperResult, and 1 gives 组卷模考 with IntelligentPaperResult.
	 */
	static Bundle smart(int examType) {
		Bundle b = subject(examType == 0 ? "快速智能" : "组卷模考");
		b.putInt("ExamType", examType);
		b.putString("ParseMark", examType == 0 ? "FastIntelligentPaperResult" : "IntelligentPaperResult");
		b.putBoolean("tag", true);
		return b;
	}

	/**
	 * Reads a view's background colour. It throws ClassCastException for any background that is
	 * not a ColorDrawable, and NullPointerException when there is none. The tests call it only on
	 * answer-card cells.
	 */
	static int color(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void fastPracticeAnswersHandsInAndEndsOnItsEndPage() throws Exception {
		loggedIn();
		DisplayPapersActivity a = open(DisplayPapersActivity.class, intent(DisplayPapersActivity.class, smart(0)));
		loaded(a.mViewPager);
		int n = questions();
		assertTrue(n > 1);
		// Answering question 1 wrongly with a single choice must show the user's answer on that
		// page and move the pager to question 2 by itself.
		answer(a.mViewPager, 1, false);
		assertTrue(text(page(a.mViewPager, 1), R.id.tv_user_answer).startsWith("你的答案："));
		assertEquals("a single choice moves on", position(2), a.mViewPager.getCurrentItem());
		for (int q = 2; q <= n; q++)
			answer(a.mViewPager, q, true);
		// Rebuilds the body a hand-in would send from the static paper lists. An AnswerList length
		// of exactly n shows that the answer-card page adds no entry.
		String body = Utils.getSubmitPapersJeson(StaticMemberUtils.getPaperXiaoTiInfoList(), (HashMap<String, Object>) StaticMemberUtils.getPaperMap());
		assertEquals("one entry a question, none for the answer card", n,
				new JSONObject(body).getJSONObject("Answers").getJSONArray("AnswerList").length());

		// The answer card sits after the n question pages, at pager index n. Card cell 1 stands
		// for question 2, so clicking it must land on position(2).
		a.getbtn_right().performClick();
		assertEquals(n, a.mViewPager.getCurrentItem());
		List<TextView> cells = cells(page(a.mViewPager, 0));
		assertEquals(n, cells.size());
		cells.get(1).performClick();
		assertEquals(position(2), a.mViewPager.getCurrentItem());

		// After the hand-in the paper activity finishes. The analysis pager is moved to its own
		// card at index n, and idle lets the cells render before they are read.
		DisplayAnalysisActivity an = handIn(a);
		assertTrue(a.isFinishing());
		an.mViewPager.setCurrentItem(n);
		idle();
		cells = cells(page(an.mViewPager, 0));
		// Question 1 was answered wrongly and questions 2 to n rightly. So cell 0 must differ in
		// colour from cell 1, while cells 1 and n-1 share a colour.
		assertNotEquals("wrong and right differ on the card", color(cells.get(0)), color(cells.get(1)));
		assertEquals(color(cells.get(1)), color(cells.get(n - 1)));

		View end = endPage(an);
		assertEquals("快速智能练习", text(end, R.id.tv_taginfo));
		end.findViewById(R.id.btn_continue).performClick();
		// Continue starts the same kind of practice again, so the new intent must carry ExamType 0
		// and the fast ParseMark.
		Intent again = started(DisplayPapersActivity.class);
		assertEquals(0, again.getIntExtra("ExamType", -1));
		assertEquals("FastIntelligentPaperResult", again.getStringExtra("ParseMark"));

		// Fetches page 1 of this subject's exercise history for the logged-in user, signed with
		// the GetMyExecise code, to prove that the server stored the paper.
		String history = new HttpDownload(String.format(app().getString(R.string.url_exercise), SUBJECT,
				ExamApplication.getAccountInfo().userId, 1) + Utils.buildSecureCode("GetMyExecise")).getContent();
		assertTrue("the server keeps the paper handed in", history.contains("快速智能练习"));
	}

	@Test
	public void assembledPaperPagesBySectionsAndEndsBackToTheList() throws Exception {
		loggedIn();
		DisplayPapersActivity a = open(DisplayPapersActivity.class, intent(DisplayPapersActivity.class, smart(1)));
		loaded(a.mViewPager);
		View first = a.mViewPager.getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_description).getVisibility());
		assertTrue(text(first, R.id.tv_description).startsWith("一、单项选择题"));
		int n = questions();
		// position(n) is greater than n only if at least one section header page lies among the
		// question pages.
		assertTrue("a second section follows the first", position(n) > n);

		a.getbtn_right().performClick();
		List<TextView> cells = cells(page(a.mViewPager, 0));
		assertEquals(n, cells.size());
		assertEquals(String.valueOf(n), cells.get(n - 1).getText().toString());
		cells.get(n - 1).performClick();
		// Cell n-1 is labelled n yet leads to position(n), not to index n-1. Header pages take
		// pager slots that the card does not number.
		assertEquals("headers are skipped by the card's numbers, not by its jumps", position(n), a.mViewPager.getCurrentItem());

		answerAll(a.mViewPager, true);
		DisplayAnalysisActivity an = handIn(a);
		View end = endPage(an);
		// An assembled paper's end page has no continue button. Back-to-list finishes the analysis
		// with RESULT_OK for the caller.
		assertEquals(View.GONE, end.findViewById(R.id.btn_continue).getVisibility());
		end.findViewById(R.id.btn_backlist).performClick();
		assertTrue(an.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(an).getResultCode());
	}

	@Test
	public void handingInWithQuestionsLeftAsksFirst() throws Exception {
		loggedIn();
		DisplayPapersActivity a = open(DisplayPapersActivity.class, intent(DisplayPapersActivity.class, smart(0)));
		loaded(a.mViewPager);
		answer(a.mViewPager, 1, true);
		a.getbtn_right().performClick();
		page(a.mViewPager, 0).findViewById(R.id.btn_submit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还有题目未作答，确定交卷吗？", shadowOf(d).getMessage().toString());
		// Only question 1 is answered, so submit raises the unanswered prompt. Its negative button
		// must neither start an activity nor finish the paper.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertFalse(a.isFinishing());

		page(a.mViewPager, 0).findViewById(R.id.btn_submit).performClick();
		// Confirming hands in with questions still open. Question 2 therefore reads 未作答 on the
		// analysis.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DisplayAnalysisActivity an = follow(DisplayAnalysisActivity.class);
		assertEquals("你的答案：未作答", text(show(an.mViewPager, 2), R.id.tv_user_answer));
	}
}
