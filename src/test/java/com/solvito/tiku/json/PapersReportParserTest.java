/*
 * PapersReportParser and CapacityReportParser are given reports that embed the same TREE fragment,
 * and assertTree checks that both build the same capability comparison and three-level exercise
 * tree from it. The paper report groups its answer cards under ShortTitle headings and the parser
 * returns both the flat list and a map by heading; the capacity report's cards come as one flat
 * array. On status "0" each parser returns null and keeps Msg for getError.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.info.CapabilityReportCompareInfo;
import com.solvito.tiku.info.CapacityReportInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PapersReportInfo;
import com.solvito.tiku.info.TreeElementReportExamInfo;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paper report and the capacity (fast practice) report share the chapter tree and the star comparison. */
@RunWith(RobolectricTestRunner.class)
public class PapersReportParserTest {

	/**
	 * Three capabilities (计算 1 to 3 stars, 记忆 2 to 2, 理解 4 to 2) and a chapter, section, site tree
	 * nested through the same key, ExerciseReportList.
	 */
	private static final String TREE = "'CapabilityReportList':[{'CapabilityName':'计算','BeforeStarCount':1,'CurrentStarCount':3},"
			+ "{'CapabilityName':'记忆','BeforeStarCount':2,'CurrentStarCount':2},{'CapabilityName':'理解','BeforeStarCount':4,'CurrentStarCount':2}],"
			+ "'ExerciseReportList':[{'ExerciseName':'第一章','TotalCount':10,'RightQuestions':6,'AnswerCount':8,'AnswerDuration':300,"
			+ "'ExerciseReportList':[{'ExerciseName':'第一节','TotalCount':4,'RightQuestions':3,'AnswerCount':4,'AnswerDuration':100,"
			+ "'ExerciseReportList':[{'ExerciseName':'考点一','TotalCount':2,'RightQuestions':1}]}]}]";

	private static String json(String s) {
		return s.replace('\'', '"');
	}

	@SuppressWarnings("unchecked")
	private static void assertTree(HashMap<String, Object> map) {
		// Only 2 of the 3 capabilities come back, with 理解 second; the flag is true on the first
		// and false on 理解, which drops from 4 stars to 2.
		List<CapabilityReportCompareInfo> compare = (List<CapabilityReportCompareInfo>) map.get("capabilityReportList");
		assertEquals(2, compare.size());
		assertEquals("理解", compare.get(1).getCapabilityName());
		assertTrue(compare.get(0).isIsLastSliding());
		assertFalse(compare.get(1).isIsLastSliding());
		TreeElementReportExamInfo chapter = ((List<TreeElementReportExamInfo>) map.get("ReportExamTreeInfoListFirst")).get(0);
		assertEquals(6, chapter.getRightQuestions());
		TreeElementReportExamInfo section = chapter.getChildList().get(0);
		TreeElementReportExamInfo site = section.getChildList().get(0);
		assertEquals("考点一", site.getExerciseName());
		// The site, three levels deep, gets level 3, and its parent is the same section object
		// that lists it.
		assertEquals(3, site.getSiteLevel());
		assertSame(section, site.getParent());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readsPaperReport() {
		// Two card groups, 单选题 with 2 questions and 多选题 with 1, give 3 cards in the flat list; the
		// map is keyed by ShortTitle.
		String report = json("{'GetPaperReportResult':{'S':'1','PaperName':'2015年真题','UserScore':'72','TotalCount':3,'RightAnswerQuestion':2,"
				+ "'AnswerQuestions':3,'AvgScore':'60','BeatCount':'50%','CreateDate':'2016-03-01','PaperTotalScore':'100','RigthRatio':'67%',"
				+ "'AnswerCardList':[{'ShortTitle':'单选题','AnswerCardList':[{'QuestionState':1,'QuestionNumber':1,'QuestionId':11},"
				+ "{'QuestionState':0,'QuestionNumber':2,'QuestionId':12}]},{'ShortTitle':'多选题','AnswerCardList':"
				+ "[{'QuestionState':1,'QuestionNumber':1,'QuestionId':13}]}]," + TREE + "}}");
		HashMap<String, Object> map = new PapersReportParser().parser(report);
		PapersReportInfo info = (PapersReportInfo) map.get("PapersReportInfo");
		assertEquals("72", info.getUserScore());
		assertEquals(2, info.getRightAnswerQuestion());
		assertEquals(3, ((List<PaperAnswerCartInfo>) map.get("PaperAnswerCartInfoList")).size());
		assertEquals(13, ((HashMap<String, List<PaperAnswerCartInfo>>) map.get("PaperAnswerCartMap")).get("多选题").get(0).qustionId);
		assertTree(map);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readsCapacityReport() {
		// Here AnswerCardList is a flat array of cards with no ShortTitle groups.
		String report = json("{'GetFastReportResult':{'S':'1','PaperName':'快速智能练习','TotalQuestions':3,'AnswerQuestions':3,'RightAnswerQuestion':1,"
				+ "'AnswerCardList':[{'QuestionState':1,'QuestionNumber':1,'QuestionId':11},{'QuestionState':0,'QuestionNumber':2,'QuestionId':12}],"
				+ TREE + "}}");
		HashMap<String, Object> map = new CapacityReportParser().parser(report);
		CapacityReportInfo info = (CapacityReportInfo) map.get("CapacityReportInfo");
		assertEquals(1, info.getRightAnswerQuestion());
		assertEquals(3, info.getTotalQuestions());
		assertEquals(12, ((List<PaperAnswerCartInfo>) map.get("PaperAnswerCartInfoList")).get(1).qustionId);
		assertTree(map);
	}

	@Test
	public void failsOnStatus() {
		PapersReportParser papers = new PapersReportParser();
		assertNull(papers.parser(json("{'GetPaperReportResult':{'S':'0','Msg':'报告不存在'}}")));
		assertEquals("报告不存在", papers.getError());
		CapacityReportParser capacity = new CapacityReportParser();
		// This error has MsgCode and S at the top level with no wrapper, and Msg is still kept as
		// the error.
		assertNull(capacity.parser(json("{'MsgCode':-1,'S':'0','Msg':'未做完'}")));
		assertEquals("未做完", capacity.getError());
	}
}
