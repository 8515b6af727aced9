/*
 * Tests the practice history screens. The real paper REAL (PaperId 101) is left unfinished through
 * the back-key dialog and taken up again from UserHistoryActivity. A finished real paper opens
 * PapersReportActivity and then its analysis, and a finished fast practice opens
 * CapacityReportActivity. An offline load offers a retry. history finds the list inside whichever
 * attached fragment has the given class.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.test_fragment.CompleteHistoryFragment;
import com.solvito.newer.tiku.test_fragment.UnCompleteHistoryFragment;
import com.solvito.shuiwu.R;

/** The practice history: an unfinished paper is taken up where it stopped, a finished one shows its report. */
public class HistoryTest extends AppTest {
	/**
	 * Paper name shown in the history rows, used to find the real paper's row.
	 */
	static final String REAL = "2016年税务师《税法一》真题（节选）";

	/**
	 * Extras for real paper 101, built fresh on each call so no test sees another's changes.
	 */
	static Bundle real() {
		Bundle b = paper(2, "PaperResult", 0);
		b.putInt("PaperId", 101);
		return b;
	}

	/**
	 * Returns the lv_execise_history list of the first attached fragment that is an instance of
	 * tab. fail throws AssertionError, so the null return is never reached.
	 */
	static ListView history(FragmentActivity a, Class<? extends Fragment> tab) throws Exception {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f))
				return rows(f.getView(), R.id.lv_execise_history);
		fail("no " + tab.getSimpleName());
		return null;
	}

	@Test
	public void unfinishedPaperIsTakenUpWhereItStopped() throws Exception {
		loggedIn();
		DisplayPapersActivity p = open(DisplayPapersActivity.class, intent(DisplayPapersActivity.class, real()));
		loaded(p.mViewPager);
		for (int q = 1; q <= 3; q++)
			answer(p.mViewPager, q, true);
		// The back key on the paper raises a dialog. Its positive button leaves the paper with
		// three answers, and the wait holds until the activity is finishing.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> p.isFinishing());

		Intent in = intent(UserHistoryActivity.class, subject(""));
		in.putExtra("SelectSubjectName", "收藏 错题 历史 笔记");
		UserHistoryActivity h = open(UserHistoryActivity.class, in);
		// btn_uncomplete switches to the unfinished tab. Executing REAL's row resumes paper 101
		// with IsExercise true.
		h.findViewById(R.id.btn_uncomplete).performClick();
		row(history(h, UnCompleteHistoryFragment.class), R.id.tv_PaperName, REAL).findViewById(R.id.btn_execute).performClick();
		Intent resume = started(DisplayPapersActivity.class);
		assertEquals(101, resume.getIntExtra("PaperId", 0));
		assertTrue(resume.getBooleanExtra("IsExercise", false));
		DisplayPapersActivity again = open(DisplayPapersActivity.class, resume);
		loaded(again.mViewPager);
		// Three questions were answered, so the pager reopens at question 4. Question 1 shows its
		// saved answer, and question 4 has no answer line.
		assertEquals("at the first question left", position(4), again.mViewPager.getCurrentItem());
		assertTrue(text(show(again.mViewPager, 1), R.id.tv_user_answer).startsWith("你的答案："));
		assertEquals(View.GONE, show(again.mViewPager, 4).findViewById(R.id.tv_user_answer).getVisibility());
	}

	@Test
	public void finishedPracticeOpensItsReportAndTheAnalysis() throws Exception {
		loggedIn();
		practise(real(), true);
		practise(paper(0, "FastIntelligentPaperResult", 0), false);
		PaperHistoryActivity h = open(PaperHistoryActivity.class, intent(PaperHistoryActivity.class, subject("")));
		ListView done = history(h, CompleteHistoryFragment.class);

		row(done, R.id.tv_PaperName, REAL).findViewById(R.id.btn_execute).performClick();
		PapersReportActivity r = follow(PapersReportActivity.class);
		ListView report = rows(r.findViewById(android.R.id.content), R.id.lv_report);
		// The real paper practised through practise(real(), true) reports 12 right out of 12 and
		// lists CHAPTER.
		assertTrue(text(report, R.id.tv_report_detail).startsWith("答对 12 题，共 12 题"));
		assertNotNull(row(report, R.id.caption, TreePracticeTest.CHAPTER));
		r.findViewById(R.id.btn_report_analysis).performClick();
		DisplayAnalysisActivity a = follow(DisplayAnalysisActivity.class);
		loaded(a.mViewPager);
		assertEquals("你的答案：C", text(page(a.mViewPager, 1), R.id.tv_user_answer));

		// The same completed list is reused after the report and analysis screens open. The fast
		// practice row opens CapacityReportActivity instead, whose detail ends with 答对 0 题.
		row(done, R.id.tv_PaperName, "快速智能练习").findViewById(R.id.btn_execute).performClick();
		CapacityReportActivity c = follow(CapacityReportActivity.class);
		report = rows(c.findViewById(android.R.id.content), R.id.lv_report);
		assertTrue(text(report, R.id.tv_report_detail).endsWith("答对 0 题"));
	}

	@Test
	public void historyOfflineOffersToLoadAgain() throws Exception {
		loggedIn();
		practise(real(), true);
		networkDown();
		PaperHistoryActivity h = open(PaperHistoryActivity.class, intent(PaperHistoryActivity.class, subject("")));
		// Offline, the empty view shows the load-failed text. After the network returns,
		// base_empty_button reloads and REAL is listed.
		idleUntil(() -> "加载失败，请检查网络后重试".equals(text(h.findViewById(android.R.id.content), R.id.base_empty_text)));
		networkUp();
		h.findViewById(R.id.base_empty_button).performClick();
		assertNotNull(row(history(h, CompleteHistoryFragment.class), R.id.tv_PaperName, REAL));
	}
}
