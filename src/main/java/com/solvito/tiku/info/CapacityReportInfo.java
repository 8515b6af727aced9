/*
 * A serializable summary of one report: the paper name, a creation date kept as the server's text,
 * and three question counts. Nothing here checks that right ≤ answered ≤ total; each value is
 * stored as set.
 */
package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * 能力（快速智能）练习报告的概要。
 */
public class CapacityReportInfo implements Serializable {

	/**
	 * An explicit version id, so deserialization does not depend on one computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	private String PaperName;
	private String CreateDate;
	private int TotalQuestions;
	private int AnswerQuestions;
	/**
	 * The right count is kept on its own; no accuracy is derived here, so a caller divides by the
	 * total itself, for example 15 of 20 is 75%.
	 */
	private int RightAnswerQuestion;

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public int getTotalQuestions() {
		return TotalQuestions;
	}

	public void setTotalQuestions(int totalQuestions) {
		TotalQuestions = totalQuestions;
	}

	public int getAnswerQuestions() {
		return AnswerQuestions;
	}

	public void setAnswerQuestions(int answerQuestions) {
		AnswerQuestions = answerQuestions;
	}

	public int getRightAnswerQuestion() {
		return RightAnswerQuestion;
	}

	public void setRightAnswerQuestion(int rightAnswerQuestion) {
		RightAnswerQuestion = rightAnswerQuestion;
	}
}
