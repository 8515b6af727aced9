/*
 * Tests the analysis screen, reached from a chapter's self-study and from the high-frequency page.
 * `selfStudy` opens the special-exam tree, switches it to analysis mode in the popup, and taps the
 * chapter's practice button. It returns the intent that was started. The tests open the analysis
 * screen with that intent, wait for it to load, page through questions, and open the end page.
 * Then they check what the end page starts next, or that it stays when saving fails.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.solvito.AppTest;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.StaticMemberUtils;

/** Self-study: the analysis pages of a chapter or a high-frequency part, and the end page that records the viewing. */
public class DisplayAnalysisTest extends AppTest {

	/** 专项智能 in 解析 mode: the chapter's analysis. */
	static Intent selfStudy() throws Exception {
		SpacialExamActivity s = open(SpacialExamActivity.class, intent(SpacialExamActivity.class, subject("专项智能")));
		TreePracticeTest.tree(s);
		// The right button opens a mode popup, and its analysis item switches the tree to analysis
		// mode.
		s.getbtn_right().performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_mode_jiexi).performClick();
		TreePracticeTest.tree(s);
		row((ListView) s.findViewById(R.id.lv_tree), R.id.caption, TreePracticeTest.CHAPTER).findViewById(R.id.btn_practice).performClick();
		return started(DisplayAnalysisActivity.class);
	}

	@Test
	public void chapterSelfStudySendsWhatWasSeenAndGoesOnWithTheRest() throws Exception {
		loggedIn();
		Intent in = selfStudy();
		// Self-study sends the chapter id as a string. The high-frequency path below sends it as
		// an int.
		assertEquals(36, in.getIntExtra("ExamType", 0));
		assertEquals("2011", in.getStringExtra("ExamSiteId"));
		DisplayAnalysisActivity a = open(DisplayAnalysisActivity.class, in);
		loaded(a.mViewPager);
		Set<String> seen = new HashSet<String>();
		// Page 1 is read in place, and `show` moves to page 2. Both texts are kept to compare with
		// the next round.
		seen.add(text(page(a.mViewPager, 1), R.id.tv_content));
		seen.add(text(show(a.mViewPager, 2), R.id.tv_content));
		assertEquals(View.VISIBLE, page(a.mViewPager, 2).findViewById(R.id.ll_analysis).getVisibility());
		a.getbtn_right().performClick();
		View end = endPage(a);
		// With 10 questions, two seen leave "还剩 8道题".
		assertTrue(text(end, R.id.tv_taginfo).startsWith("还剩 " + (questions() - 2) + "道题"));
		end.findViewById(R.id.btn_continue).performClick();

		Intent again = started(DisplayAnalysisActivity.class);
		assertEquals(36, again.getIntExtra("ExamType", 0));
		// Continuing starts a new round without reset and closes the old screen.
		assertEquals(0, again.getIntExtra("IsReset", -1));
		assertTrue(a.isFinishing());
		DisplayAnalysisActivity next = open(DisplayAnalysisActivity.class, again);
		loaded(next.mViewPager);
		// The next round leads with a question not seen, as the assert message says.
		assertFalse("the server knows what was seen: unseen first", seen.contains(text(page(next.mViewPager, 1), R.id.tv_content)));
	}

	@Test
	public void analysisLeftWhileLoadingIsDropped() throws Exception {
		loggedIn();
		Intent in = selfStudy();
		// The kept paper is cleared first, so a non-null value afterwards can only come from this
		// screen's load.
		StaticMemberUtils.setPaperXiaoTiInfoList(null);
		CountDownLatch hold = new CountDownLatch(1);
		// One blocking task per core thread of `pool()` holds the screen's load back until the
		// screen has been destroyed.
		for (int i = 0; i < pool().getCorePoolSize(); i++)
			pool().execute(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			});
		Robolectric.buildActivity(DisplayAnalysisActivity.class, in).setup().pause().stop().destroy();
		hold.countDown();
		// The latch opens, and the test waits until all pending work is done before checking.
		idleUntil(() -> quiet());
		assertNull("no paper kept for a closed screen", StaticMemberUtils.getPaperXiaoTiInfoList());
	}

	@Test
	public void highFrequencyPartSeenToTheEndStartsAnotherRound() throws Exception {
		loggedIn();
		HighFrequencyFragmentActivity h = open(HighFrequencyFragmentActivity.class, intent(HighFrequencyFragmentActivity.class, subject("高频数据")));
		// The analysis list is in the high-frequency screen's fragment with id jiexifragment.
		Fragment jiexi = h.getSupportFragmentManager().findFragmentById(R.id.jiexifragment);
		ListView lv = rows(jiexi.getView(), R.id.lv_high_frequency);
		row(lv, R.id.caption, TreePracticeTest.CHAPTER).findViewById(R.id.btn_practice).performClick();
		Intent in = started(DisplayAnalysisActivity.class);
		assertEquals(28, in.getIntExtra("ExamType", 0));
		assertEquals(2011, in.getIntExtra("HighFrequencyType", 0));

		DisplayAnalysisActivity a = open(DisplayAnalysisActivity.class, in);
		loaded(a.mViewPager);
		// Every question is shown once, so the part counts as seen to the end.
		for (int q = 1; q <= questions(); q++)
			show(a.mViewPager, q);
		View end = endPage(a);
		assertEquals("恭喜您，高频考点已看完，新一代的学霸就是你！", text(end, R.id.tv_taginfo));
		assertEquals("再刷一遍", text(end, R.id.btn_next));
		end.findViewById(R.id.btn_next).performClick();
		Intent again = started(DisplayAnalysisActivity.class);
		assertEquals(28, again.getIntExtra("ExamType", 0));
		// "再刷一遍" starts the same part again, with IsReset 1.
		assertEquals(1, again.getIntExtra("IsReset", 0));
		assertEquals(2011, again.getIntExtra("HighFrequencyType", 0));
	}

	@Test
	public void viewingRecordNotSavedKeepsTheUserOnTheEndPage() throws Exception {
		loggedIn();
		DisplayAnalysisActivity a = open(DisplayAnalysisActivity.class, selfStudy());
		loaded(a.mViewPager);
		View end = endPage(a);
		// The network goes down after the end page is open, so only saving the viewing record
		// fails.
		networkDown();
		end.findViewById(R.id.btn_continue).performClick();
		idleUntil(() -> "看题记录保存失败".equals(ShadowToast.getTextOfLatestToast()));
		networkUp();
		// When saving fails, the screen stays open and starts nothing.
		assertFalse(a.isFinishing());
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}
}
