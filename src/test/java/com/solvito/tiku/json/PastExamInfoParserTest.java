/*
 * PastExamInfoParser reads a wrapped EntityList of papers and a PageModel pager. parser and
 * parserTwo are tried under different wrapper keys, and parserTwo also fills the area id and the
 * counts from PaperStatisticsEntity. Status "0" gives an empty map with Msg as the error, and
 * empty input gives null.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PastExamInfo;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PastExamInfoParserTest {

	/**
	 * Builds the same two papers and the pager (page 1 of 3, 6 in all) under any wrapper key with
	 * status s; the second paper leaves out IsNew, AreaId and the statistics.
	 */
	private static String list(String wrapper, String s) {
		return ("{'" + wrapper + "':{'S':'" + s + "','Msg':'没有试卷','EntityList':["
				+ "{'PaperId':1,'PaperName':'2014年真题','FinishCount':2,'IsNew':1,'AreaId':3,"
				+ "'PaperStatisticsEntity':{'AnswerCount':40,'UserExamPaperCount':5}},"
				+ "{'PaperId':2,'PaperName':'2015年真题','UnFinishCount':1}],"
				+ "'PageModel':{'CurrentPageIndex':1,'PageCount':3,'PageSize':2,'TotalSum':6}}}").replace('\'', '"');
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readsPaperListAndPager() {
		HashMap<String, Object> map = new PastExamInfoParser().parser(list("GetPapersResult", "1"));
		List<PastExamInfo> papers = (List<PastExamInfo>) map.get("pastExamInfoList");
		assertEquals(2, papers.size());
		assertEquals("2015年真题", papers.get(1).getPaperName());
		assertEquals(1, papers.get(0).getIsNew());
		PageModelInfo page = (PageModelInfo) map.get("pageModelInfo");
		assertEquals(1, page.getCurrentPageIndex());
		assertEquals(3, page.getPageCount());
		assertEquals(6, page.getTotalSum());

		// parserTwo finds its data under a different wrapper, GetGwyPaperResult, and reads AreaId
		// and the two statistics counts as well.
		map = new PastExamInfoParser().parserTwo(list("GetGwyPaperResult", "1"));
		PastExamInfo first = ((List<PastExamInfo>) map.get("pastExamInfoList")).get(0);
		assertEquals(3, first.getAreaId());
		assertEquals(40, first.getAnswerCount());
		assertEquals(5, first.getUserExamPaperCount());
	}

	@Test
	public void failsOnStatus() {
		PastExamInfoParser parser = new PastExamInfoParser();
		// On status "0" the map is empty rather than null; null comes only for the empty string
		// below.
		assertTrue(parser.parser(list("GetPapersResult", "0")).isEmpty());
		assertEquals("没有试卷", parser.getError());
		assertTrue(parser.parserTwo(list("GetGwyRecommendPaperNewResult", "0")).isEmpty());
		assertNull(parser.parser(""));
	}
}
