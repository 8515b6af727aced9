/*
 * Opens the screens for whole papers, the sprint, big-data and up-score trees and the collection
 * straight from intents built with StudySteps, and checks the rows each one shows once the server
 * answers. Tests that need earlier work first run a paper through practise, which answers it and
 * hands it in, so the trees have records to count. The offline case takes the network down, waits
 * for the retry text in tv_empty, brings the network back and taps that text.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.shuiwu.R;

/** Lists of whole papers, the other site trees, the collection and the practice history show the server's data; a question is collected on its page. */
public class PastExamTest extends AppTest {

	/**
	 * Counts only data rows: the adapter count less the footer views, so a footer is never counted
	 * as a paper.
	 */
	static int shown(ListView lv) {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	@Test
	public void pastPapersComePageByPageAndOpenAPaper() throws Exception {
		loggedIn();
		Bundle b = subject("真题模考");
		b.putInt("SubjectID", 205);
		PastExamActivity a = open(PastExamActivity.class, intent(PastExamActivity.class, b));
		final ListView lv = (ListView) a.findViewById(R.id.lv_papers);
		// Waits for the first page, so at least 20 rows are there before scrolling.
		idleUntil(() -> shown(lv) >= 20);
		// 21 papers: the second page holds the last one and comes once the list reaches its end.
		lv.setSelection(19);
		// Setting the selection alone does not move a list that was never laid out, so the list is
		// measured and laid out at its own size; this lets it reach its end and ask for the second
		// page.
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		idleUntil(() -> shown(lv) == 21);
		// Index 20 is the 21st paper, the one from the second page; its view is built from the
		// adapter rather than looked up among the list's children.
		View last = lv.getAdapter().getView(20, null, lv);
		assertEquals("1996年税务师《财务与会计》真题（节选）", text(last, R.id.tv_paper_name));
		assertEquals("开始", text(last, R.id.tv_paper_state));

		// The click starts the paper screen with PaperId 162 and ExamType 2; that paper then opens
		// with two questions.
		lv.performItemClick(last, 20, 20);
		Intent in = started(DisplayPapersActivity.class);
		assertEquals(162, in.getIntExtra("PaperId", 0));
		assertEquals(2, in.getIntExtra("ExamType", 0));
		DisplayPapersActivity p = open(DisplayPapersActivity.class, in);
		loaded(p.mViewPager);
		assertEquals(2, questions());
		assertEquals("1996年税务师《财务与会计》真题（节选）", p.getTitleView().getText().toString());
	}

	@Test
	public void pastPapersOfflineOfferToLoadAgain() throws Exception {
		loggedIn();
		networkDown();
		PastExamActivity a = open(PastExamActivity.class, intent(PastExamActivity.class, subject("真题模考")));
		// When the first load fails, tv_empty shows the retry label; tapping it after networkUp
		// reloads the list and hides the label.
		idleUntil(() -> "加载失败，点击重试".equals(text(a.findViewById(android.R.id.content), R.id.tv_empty)));
		networkUp();
		a.findViewById(R.id.tv_empty).performClick();
		ListView lv = rows(a.findViewById(android.R.id.content), R.id.lv_papers);
		assertEquals(View.GONE, a.findViewById(R.id.tv_empty).getVisibility());
		assertNotNull(row(lv, R.id.tv_paper_name, "2016年税务师《税法一》真题（节选）"));
	}

	/**
	 * Opens screen c for SUBJECT and returns the quantity text of the TreePracticeTest.CHAPTER
	 * row; rows waits for the list and lays it out, so that row is among its children.
	 */
	static String chapterCount(Class<? extends Activity> c) throws Exception {
		Activity a = open(c, intent(c, subject("")));
		ListView lv = rows(a.findViewById(android.R.id.content), R.id.lv_tree);
		return text(row(lv, R.id.caption, TreePracticeTest.CHAPTER), R.id.quantity);
	}

	@Test
	public void sprintBigDataAndUpScoreShowTheirOwnTrees() throws Exception {
		loggedIn();
		// One special-exercise paper on site 2011, answered all right, gives the trees something
		// to count.
		practise(paper(3, "SpecialExercisePaperResult", 2011), true);
		String quantity = app().getString(R.string.tv_quantity);
		// Each tree counts the chapter on its own terms; both counts are formatted with
		// tv_quantity, 3 of 3 for the sprint tree and 2 of 2 for big data.
		assertEquals("freq 3 and up", String.format(quantity, 3, 3), chapterCount(ExamSprintActivity.class));
		assertEquals("high frequency", String.format(quantity, 2, 2), chapterCount(BigDataActivity.class));
		assertNull("all right: nothing to raise", rowOrNull(UpScoreActivity.class));
	}

	/**
	 * Returns the chapter row of screen c, or null. It waits for either the 暂无数据 text or an
	 * adapter, and unlike row it never fails when the row is absent.
	 */
	static View rowOrNull(Class<? extends Activity> c) throws Exception {
		Activity a = open(c, intent(c, subject("")));
		final TextView empty = (TextView) a.findViewById(R.id.tv_empty);
		idleUntil(() -> "暂无数据".equals(empty.getText().toString()) || ((ListView) a.findViewById(R.id.lv_tree)).getAdapter() != null);
		ListView lv = (ListView) a.findViewById(R.id.lv_tree);
		// Views are built from the adapter, so the search works without laying the list out.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (TreePracticeTest.CHAPTER.equals(text(lv.getAdapter().getView(i, null, lv), R.id.caption)))
				return lv.getAdapter().getView(i, null, lv);
		return null;
	}

	/**
	 * Taps the button and waits until the button's own text reads shows, since the collect button
	 * relabels itself after its request.
	 */
	static void tapUntil(View page, int button, String shows) throws Exception {
		page.findViewById(button).performClick();
		idleUntil(() -> shows.equals(text(page, button)));
	}

	@Test
	public void aQuestionCollectedOnItsPageIsListedInTheCollectionUntilTakenBack() throws Exception {
		loggedIn();
		Bundle b = paper(2, "PaperResult", 0);
		b.putInt("PaperId", 101);
		DisplayPapersActivity p = open(DisplayPapersActivity.class, intent(DisplayPapersActivity.class, b));
		loaded(p.mViewPager);
		// Question 1's collect button turns to 已收藏, and a success toast appears.
		tapUntil(show(p.mViewPager, 1), R.id.btn_collect, "已收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		CollectActivity c = open(CollectActivity.class, intent(CollectActivity.class, subject("我的收藏")));
		ListView lv = rows(c.findViewById(android.R.id.content), R.id.lv_tree);
		View row = row(lv, R.id.caption, TreePracticeTest.CHAPTER);
		// The collection tree counts the one collected question under the chapter; its note button
		// opens the analysis with ExamType 32.
		assertEquals("1题", text(row, R.id.quantity));
		row.findViewById(R.id.btn_note_view).performClick();
		DisplayAnalysisActivity a = follow(DisplayAnalysisActivity.class);
		assertEquals(32, a.getIntent().getIntExtra("ExamType", 0));
		loaded(a.mViewPager);
		assertEquals(1, questions());
		// The analysis pager already shows question 1, so page is enough here. Taking the collect
		// back empties the collection, which a new CollectActivity shows as 暂无收藏.
		tapUntil(page(a.mViewPager, 1), R.id.btn_collect, "收藏");
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		CollectActivity again = open(CollectActivity.class, intent(CollectActivity.class, subject("我的收藏")));
		idleUntil(() -> "暂无收藏".equals(text(again.findViewById(android.R.id.content), R.id.tv_empty)));
	}
}
