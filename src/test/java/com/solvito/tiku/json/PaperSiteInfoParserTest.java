/*
 * PaperSiteInfoParser reads one paper result into a flat map whose keys come partly from the
 * objects' toString. The paper's toString keys its list of big questions, each big question's
 * toString keys its small questions, and "key_value" or "questions_answer" followed by a small
 * question's toString key its options and its answer. question() and paper() build the JSON with
 * single quotes turned into double ones. Status "0" leaves out paperInfo and keeps Msg as the
 * error, while a question without QuestionsAnswerEntity, or empty input, makes the parse return
 * null.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.solvito.tiku.info.ContextQuestionsInfo;
import com.solvito.tiku.info.PaperDaTiInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperQuestionsAnswerInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaperSiteInfoParserTest {

	/**
	 * RealQuestionId is 100 plus the id, so question 1 has real id 101, which is the key checked
	 * in QuestionCollectMap below.
	 */
	private static String question(int id, int favor, String answer) {
		return "{'QuestionId':" + id + ",'RealQuestionId':" + (100 + id) + ",'QuestionTypeId':1,'IsFavor':" + favor
				+ ",'FormatContent':'题目" + id + "','FormatImages':[],'QuestionStatisticsEntity':null,'UserAnswerEntity':null,"
				+ "'UserQuestionReMarkEntity':null,'QuestionContentKeyValue':[{'Key':'A','Value':'甲'},{'Key':'B','Value':'乙'}],"
				+ "'ExamSitesEntityList':[{'ExamSiteId':3,'ExamSiteName':'考点三'}],"
				+ "'QuestionsAnswerEntity':{'FormatContent':'解析','AnswerArray':['" + answer + "'],'FormatImages':[]}}";
	}

	/**
	 * One plain question (1, favored, answer A) and one context group, 5, holding question 2
	 * (answer B); the user record answers question 1 with A and has id 9.
	 */
	private static String paper(String s) {
		return ("{'PaperResult':{'S':'" + s + "','Msg':'试卷不存在',"
				+ "'PaperEntity':{'PaperId':7,'PaperName':'2015年真题','QuestionsCount':99},"
				+ "'SiteQuestionsEntityList':[" + question(1, 1, "A") + "],"
				+ "'SiteContextQuestionsEntityList':[{'ContextId':5,'FormatContent':'材料','FormatImages':['a.png'],"
				+ "'QuestionsEntityList':[" + question(2, 0, "B") + "]}],"
				+ "'UserExamPaperEntity':{'LastQuestionNumber':2,'UserExamPaperId':9,"
				+ "'TkUserAnswerEntityList':[{'QuestionId':1,'UserAnswer':'A'}]}}}").replace('\'', '"');
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readsPaperQuestionsOptionsAndAnswers() {
		HashMap<String, Object> map = new PaperSiteInfoParser().parser(paper("1"), "PaperResult");
		PaperInfo paperInfo = (PaperInfo) map.get("paperInfo");
		assertEquals(7, paperInfo.getPaperId());
		assertEquals("2015年真题", paperInfo.getPaperName());
		// The count is 2, not the 99 that was sent: one plain question plus one inside the context
		// group.
		assertEquals(2, paperInfo.getQuestionsCount());

		PaperDaTiInfo daTi = ((List<PaperDaTiInfo>) map.get(paperInfo.toString())).get(0);
		List<PaperXiaoTiInfo> xiaoTiList = (List<PaperXiaoTiInfo>) map.get(daTi.toString());
		// The plain question and the context question end up in the one big question's list, the
		// plain one first.
		assertEquals(2, xiaoTiList.size());
		PaperXiaoTiInfo first = xiaoTiList.get(0);
		List<PaperQuestionKeyValueInfo> options = (List<PaperQuestionKeyValueInfo>) map.get("key_value" + first);
		assertEquals("B", options.get(1).getKey());
		assertEquals("乙", options.get(1).getValue());
		assertEquals("A", ((PaperQuestionsAnswerInfo) map.get("questions_answer" + first)).getAnswerArray().get(0));
		assertEquals("B", ((PaperQuestionsAnswerInfo) map.get("questions_answer" + xiaoTiList.get(1))).getAnswerArray().get(0));

		// The context entry is keyed "context_questions" followed by its ContextId, 5.
		assertEquals("材料", ((ContextQuestionsInfo) map.get("context_questions5")).getFormatContent());
		// Real question id 101 maps to its IsFavor value, 1.
		assertEquals(Integer.valueOf(1), ((HashMap<Integer, Integer>) map.get("QuestionCollectMap")).get(101));
		// The user's answer is stored under the question id as a string key, "1".
		assertEquals("A", map.get("1"));
		assertEquals(9, map.get("UserExamPaperId"));
	}

	@Test
	public void failsOnStatusOrBrokenQuestion() {
		PaperSiteInfoParser parser = new PaperSiteInfoParser();
		HashMap<String, Object> map = parser.parser(paper("0"), "PaperResult");
		assertFalse(map.containsKey("paperInfo"));
		assertEquals("试卷不存在", parser.getError());

		// Renaming the answer object of one question makes the whole parse return null rather than
		// drop that question.
		assertNull(parser.parser(paper("1").replace("\"QuestionsAnswerEntity\"", "\"Other\""), "PaperResult"));
		assertNull(parser.parser("", "PaperResult"));
	}
}
