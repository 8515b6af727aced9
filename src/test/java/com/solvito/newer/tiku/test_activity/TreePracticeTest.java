/*
 * Drives the tree screens through Robolectric. A test opens a tree activity and clicks a node's
 * practice button, then checks the extras of the DisplayPapersActivity intent that the click
 * started. It then opens that intent, answers the questions, hands the paper in and inspects the
 * end page. Every test reaches its node through practise, which finds the row by its caption.
 * Steps within a test depend on earlier ones: the chapter must be finished before the refreshed
 * tree row is awaited and the confirmation dialog appears.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;

/** Practising the nodes of a site tree (专项智能, 教材同步) in 刷题 and 智能 mode. */
public class TreePracticeTest extends AppTest {
	/**
	 * Rows are found by comparing captions with this text, so it must equal the chapter caption
	 * shown in the tree.
	 */
	static final String CHAPTER = "第一章 税法基本原理";

	/**
	 * Looks the tree's list view up under the activity's content view through the shared rows
	 * helper.
	 */
	static ListView tree(Activity a) throws Exception {
		return rows(a.findViewById(android.R.id.content), R.id.lv_tree);
	}

	/**
	 * Clicks the practice button inside the row captioned node and returns the
	 * DisplayPapersActivity intent that click started, so callers can check its extras before
	 * opening it.
	 */
	static Intent practise(Activity a, String node) throws Exception {
		row(tree(a), R.id.caption, node).findViewById(R.id.btn_practice).performClick();
		return started(DisplayPapersActivity.class);
	}

	@Test
	public void sectionPractisedToItsEndOffersTheNextOneAndStartsIt() throws Exception {
		loggedIn();
		SpacialExamActivity s = open(SpacialExamActivity.class, intent(SpacialExamActivity.class, subject("专项智能")));
		// The chapter's control is clicked before the section row is searched for by caption.
		row(tree(s), R.id.caption, CHAPTER).findViewById(R.id.fram_control).performClick();
		Intent in = practise(s, "第一节 税法概述");
		assertEquals(22, in.getIntExtra("ExamType", 0));
		assertEquals(201101, in.getIntExtra("ExamSiteId", 0));

		DisplayPapersActivity p = open(DisplayPapersActivity.class, in);
		loaded(p.mViewPager);
		answerAll(p.mViewPager, true);
		// Hands in after answering every question, and the end page is expected to show btn_next
		// and hide btn_continue.
		View end = endPage(handIn(p));
		TextView next = (TextView) end.findViewById(R.id.btn_next);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, end.findViewById(R.id.btn_continue).getVisibility());
		next.performClick();
		// Clicking next starts the following section: same exam type, site ID 201102 after 201101,
		// and its caption as DisplayTitle.
		Intent following = started(DisplayPapersActivity.class);
		assertEquals(22, following.getIntExtra("ExamType", 0));
		assertEquals(201102, following.getIntExtra("ExamSiteId", 0));
		assertEquals("第二节 税收立法与执法", following.getStringExtra("DisplayTitle"));
		DisplayPapersActivity second = open(DisplayPapersActivity.class, following);
		loaded(second.mViewPager);
		assertEquals(1, questions());
	}

	@Test
	public void finishedChapterOffersAnotherRoundFromTheStart() throws Exception {
		loggedIn();
		SpacialExamActivity s = open(SpacialExamActivity.class, intent(SpacialExamActivity.class, subject("专项智能")));
		Intent in = practise(s, CHAPTER);
		DisplayPapersActivity p = open(DisplayPapersActivity.class, in);
		loaded(p.mViewPager);
		// The full question count is kept to compare with the refreshed row and with
		// ExamApplication.shengYuTiShu after the reset.
		int all = questions();
		answerAll(p.mViewPager, false);
		View end = endPage(handIn(p));
		// Finishing the only chapter that can be practised shows the all-done message, and
		// btn_next reads as another round.
		assertEquals("the only free chapter is done", "恭喜您，全部章节已做完，获得学霸称号！", text(end, R.id.tv_taginfo));
		assertEquals("再刷一遍", text(end, R.id.btn_next));
		end.findViewById(R.id.btn_backlist).performClick();

		// Hands the practice result back to the tree activity as RESULT_OK before waiting for its
		// first row to change.
		shadowOf(s).receiveResult(in, Activity.RESULT_OK, null);
		final ListView lv = (ListView) s.findViewById(R.id.lv_tree);
		// Waits until the first row's quantity equals tv_quantity filled with all twice; for a
		// 10-question chapter both numbers are 10.
		idleUntil(() -> text(lv.getAdapter().getView(0, null, lv), R.id.quantity).equals(String.format(s.getString(R.string.tv_quantity), all, all)));
		practiseFinished(s);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("再刷一次", text(d.getWindow().getDecorView(), R.id.btn_positive));
		d.findViewById(R.id.btn_positive).performClick();
		Intent again = started(DisplayPapersActivity.class);
		// Accepting the dialog restarts with IsReset 1 and the remaining count back at the full
		// count.
		assertEquals(1, again.getIntExtra("IsReset", 0));
		assertEquals(all, ExamApplication.shengYuTiShu);
		DisplayPapersActivity redo = open(DisplayPapersActivity.class, again);
		loaded(redo.mViewPager);
		assertEquals(all, questions());
	}

	/**
	 * Clicks practice on the finished chapter and lets pending work run, then asserts that no
	 * activity was started.
	 */
	private static void practiseFinished(Activity s) throws Exception {
		row(tree(s), R.id.caption, CHAPTER).findViewById(R.id.btn_practice).performClick();
		idle();
		assertNull("a finished chapter asks first", shadowOf(app()).peekNextStartedActivity());
	}

	@Test
	public void syncBookInSmartModeStartsSmartPractice() throws Exception {
		loggedIn();
		SyncBookActivity s = open(SyncBookActivity.class, intent(SyncBookActivity.class, subject("教材同步")));
		tree(s);
		// Opens the mode popup from the title bar's right button and picks tv_mode_zhineng in it.
		s.getbtn_right().performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_mode_zhineng).performClick();
		Intent in = practise(s, CHAPTER);
		// In this mode the chapter starts with exam type 3 and site ID 2011.
		assertEquals(3, in.getIntExtra("ExamType", 0));
		assertEquals(2011, in.getIntExtra("ExamSiteId", 0));
		DisplayPapersActivity p = open(DisplayPapersActivity.class, in);
		loaded(p.mViewPager);
		answerAll(p.mViewPager, true);
		View end = endPage(handIn(p));
		assertEquals("专项智能练习\n智能模式", text(end, R.id.tv_taginfo));
		end.findViewById(R.id.btn_continue).performClick();
		Intent again = started(DisplayPapersActivity.class);
		assertEquals(3, again.getIntExtra("ExamType", 0));

		// A freshly opened activity again practises with type 3.
		SyncBookActivity reopened = open(SyncBookActivity.class, intent(SyncBookActivity.class, subject("教材同步")));
		tree(reopened);
		assertEquals("the mode is kept", 3, practise(reopened, CHAPTER).getIntExtra("ExamType", 0));
	}

	@Test
	public void lockedChapterIsRefusedWithTheServersReason() throws Exception {
		loggedIn();
		SpacialExamActivity s = open(SpacialExamActivity.class, intent(SpacialExamActivity.class, subject("专项智能")));
		final DisplayPapersActivity p = open(DisplayPapersActivity.class, practise(s, "第二章 增值税"));
		final TextView empty = (TextView) p.findViewById(R.id.tv_empty);
		// Waits on the empty view's visibility because the refusal only appears after the paper's
		// load finishes.
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("该章节需购买后使用，点击重新加载", empty.getText().toString());
		assertNull(p.mViewPager.getAdapter());
	}
}
