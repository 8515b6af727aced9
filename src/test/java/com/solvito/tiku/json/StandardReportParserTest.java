/*
 * parserDownloadCapter reads the SpecialFirstList chapter tree nested through ChildList, setting
 * levels, parent links and last-sibling flags, and adds up question totals into
 * StandardReportInfo. With the second argument true it keeps only bought nodes. Input without the
 * tree, or empty input, gives null.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.info.StandardReportInfo;
import com.solvito.tiku.info.TreeElementInfo;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardReportParserTest {

	/**
	 * Chapter 1 (bought) holds section 11 (bought, with guide 111) and section 12 (not bought);
	 * chapter 2 is not bought. Totals are 20 and 10, user totals 5 and 1.
	 */
	private static final String CHAPTERS = ("{'ChapterInfo':'已更新3章','SpecialFirstList':["
			+ "{'ExamSiteId':1,'ExamSiteName':'第一章','BuyState':1,'IsFree':1,'TotalQuestions':20,'UserTotalQuestions':5,'ChildList':["
			+ "{'ExamSiteId':11,'ExamSiteName':'第一节','BuyState':1,'ChildList':["
			+ "{'ExamSiteId':111,'ExamSiteName':'导学','ChapterCourseId':7,'VideoId':'cc7','LectureId':8,"
			+ "'LectureURL':'http://api.tiku.example/h/8.pdf','BuyState':1,'IsGuide':1,'ChapterSize':2048.5}]},"
			+ "{'ExamSiteId':12,'ExamSiteName':'第二节','BuyState':0}]},"
			+ "{'ExamSiteId':2,'ExamSiteName':'第二章','BuyState':0,'TotalQuestions':10,'UserTotalQuestions':1}]}").replace('\'', '"');

	@SuppressWarnings("unchecked")
	@Test
	public void readsChapterTree() {
		HashMap<String, Object> map = new StandardReportParser().parserDownloadCapter(CHAPTERS, false);
		List<TreeElementInfo> list = (List<TreeElementInfo>) map.get("SpecialFirstList");
		assertEquals(2, list.size());
		TreeElementInfo chapter = list.get(0);
		assertTrue(chapter.isHasChild());
		assertEquals(1, chapter.getSiteLevel());
		assertEquals(2, chapter.getChildList().size());
		TreeElementInfo guide = chapter.getChildList().get(0).getChildList().get(0);
		assertEquals("导学", guide.getExamSiteName());
		assertEquals(7, guide.getChapterCourseId());
		assertEquals("cc7", guide.getVideoId());
		assertEquals("http://api.tiku.example/h/8.pdf", guide.getLectureURL());
		assertEquals(1, guide.getIsGuide());
		assertEquals(2048.5f, guide.getChapterSize(), 0f);
		assertEquals(3, guide.getSiteLevel());
		// siteLevel starts at 1 for a chapter while level starts at 0, so the guide, two levels
		// down, has 3 and 2.
		assertEquals(2, guide.getLevel());
		assertFalse(guide.isHasChild());
		assertSame(chapter, guide.getParent().getParent());
		// Chapter 2 is the last top-level node, so it is flagged as last sibling.
		assertTrue(list.get(1).isLastSibling());
		StandardReportInfo info = (StandardReportInfo) map.get("StandardReportInfo");
		// The totals are the sums over the chapters: 20 + 10 = 30 and 5 + 1 = 6.
		assertEquals(30, info.TotalQuestions);
		assertEquals(6, info.UserTotalQuestions);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void keepsOnlyBoughtNodesForDownload() {
		// With true, the nodes whose BuyState is 0 are dropped (chapter 2 and section 12), leaving
		// chapter 1 with only section 11.
		List<TreeElementInfo> list = (List<TreeElementInfo>) new StandardReportParser().parserDownloadCapter(CHAPTERS, true).get("SpecialFirstList");
		assertEquals(1, list.size());
		assertEquals(1, list.get(0).getChildList().size());
		assertEquals(11, list.get(0).getChildList().get(0).getExamSiteId());
	}

	@Test
	public void failsWithoutTree() {
		assertNull(new StandardReportParser().parserDownloadCapter("{\"MsgCode\":-1,\"Msg\":\"error\"}", false));
		// An empty string also gives null rather than an empty map.
		assertNull(new StandardReportParser().parserDownloadCapter("", false));
	}
}
