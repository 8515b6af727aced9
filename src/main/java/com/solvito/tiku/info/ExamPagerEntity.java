/*
 * The fields are public and unvalidated. Most server values arrive as strings that callers must
 * parse, while the last four are ints that default to 0.
 */
package com.solvito.tiku.info;

/**
 * 练习记录中的一次做题：试卷、进度与得分（服务器值都按文字保存），
 * 以及章节练习的收费信息（ChapterInfo）。
 */
public class ExamPagerEntity {

	public String pagerId;
	public String pagerName;
	public String userExamPagerId;
	public String isState;
	public String userScore;
	public String idGenerate;
	public String lastQuestionNumber;
	public String tkUserAnswerEntityList;
	public String totalQuestionsCount;
	public String rightQuestionsCount;
	public String createDateStr;
	public String userQuestionCount;
	public int ExamPaperType;
	public int ChapterExamSiteId;
	public int IsToll;
	public int SubjectId;
}
