/*
 * Opens the standard report for SUBJECT with ExamType 5 and checks its score line and proficiency
 * tree. The growth test starts practice from the report's analysis button, answers every question
 * right, leaves through the end page and passes RESULT_OK back to the report, which then reloads.
 * The offline test expects a retry label and a working reload once the network is back.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.solvito.AppTest;
import com.solvito.shuiwu.R;

/** The standard (ability) report: progress of the subject and the proficiency tree, refreshed after a standard paper. */
public class ReportTest extends AppTest {

	/**
	 * Both tests build the report intent here; ExamType 5 is added on top of the subject bundle.
	 */
	static Intent standard() {
		Intent in = intent(StandardReportAcitvity.class, subject("能力评估"));
		in.putExtra("ExamType", 5);
		return in;
	}

	@Test
	public void standardReportGrowsWithAStandardPaper() throws Exception {
		loggedIn();
		StandardReportAcitvity r = open(StandardReportAcitvity.class, standard());
		ListView tree = rows(r.findViewById(android.R.id.content), R.id.lv_report);
		assertEquals("已做 0 / 12 题", text(tree, R.id.tv_report_score));
		// fram_control expands the chapter; the list is fetched and laid out again so the new
		// section rows are among its children.
		row(tree, R.id.caption, TreePracticeTest.CHAPTER).findViewById(R.id.fram_control).performClick();
		tree = rows(r.findViewById(android.R.id.content), R.id.lv_report);
		assertNotNull("the chapter opens its sections", row(tree, R.id.caption, "第一节 税法概述"));

		// The practice that the analysis button starts carries ExamType 5 as well.
		tree.findViewById(R.id.btn_report_analysis).performClick();
		Intent in = started(DisplayPapersActivity.class);
		assertEquals(5, in.getIntExtra("ExamType", 0));
		View end = endPage(practise(in.getExtras(), true));
		end.findViewById(R.id.btn_backlist).performClick();
		// The report reacts only to the result, which is delivered by hand because Robolectric
		// does not return it; the score then moves from 0 to 4 of 12.
		shadowOf(r).receiveResult(in, Activity.RESULT_OK, null);
		final ListView lv = (ListView) r.findViewById(R.id.lv_report);
		idleUntil(() -> text(lv, R.id.tv_report_score).equals("已做 4 / 12 题"));
		tree = rows(r.findViewById(android.R.id.content), R.id.lv_report);
		RatingBar stars = (RatingBar) row(tree, R.id.caption, TreePracticeTest.CHAPTER).findViewById(R.id.rating);
		assertEquals("all right: full proficiency", 5f, stars.getRating(), 0f);
	}

	@Test
	public void standardReportOfflineOffersToLoadAgain() throws Exception {
		loggedIn();
		networkDown();
		StandardReportAcitvity r = open(StandardReportAcitvity.class, standard());
		idleUntil(() -> "报告加载失败，点击重试".equals(text(r.findViewById(android.R.id.content), R.id.tv_empty)));
		networkUp();
		r.findViewById(R.id.tv_empty).performClick();
		assertNotNull(row(rows(r.findViewById(android.R.id.content), R.id.lv_report), R.id.caption, TreePracticeTest.CHAPTER));
	}
}
