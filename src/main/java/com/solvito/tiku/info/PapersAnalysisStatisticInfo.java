/*
 * Per-question statistics bean with answer, error, ask, right, wrong and total counts and an
 * error-item string, each behind a plain getter and setter. Every setter stores its value as
 * given. No link between the counts is kept, for instance TotalCount is not checked against
 * RightCount plus WrongCount.
 */
package com.solvito.tiku.info;

public class PapersAnalysisStatisticInfo {
	private int AnswerCount;
	private int AnswerErrorCount;
	private int AskCount;
	/**
	 * ErrorItem starts as an empty string while the other fields default to zero, so getErrorItem
	 * returns non-null until null is set explicitly.
	 */
	private String ErrorItem = "";
	private int QuestionId;
	private int QuestionStatisticId;
	private int RightCount;
	private int TotalCount;
	private int WrongCount;
	
	public int getAskCount() {
		return AskCount;
	}
	public void setAskCount(int askCount) {
		AskCount = askCount;
	}
	public int getAnswerCount() {
		return AnswerCount;
	}
	public void setAnswerCount(int answerCount) {
		AnswerCount = answerCount;
	}
	public int getAnswerErrorCount() {
		return AnswerErrorCount;
	}
	public void setAnswerErrorCount(int answerErrorCount) {
		AnswerErrorCount = answerErrorCount;
	}
	public String getErrorItem() {
		return ErrorItem;
	}
	public void setErrorItem(String errorItem) {
		ErrorItem = errorItem;
	}
	public int getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}
	public int getQuestionStatisticId() {
		return QuestionStatisticId;
	}
	public void setQuestionStatisticId(int questionStatisticId) {
		QuestionStatisticId = questionStatisticId;
	}
	public int getRightCount() {
		return RightCount;
	}
	public void setRightCount(int rightCount) {
		RightCount = rightCount;
	}
	public int getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}
	public int getWrongCount() {
		return WrongCount;
	}
	public void setWrongCount(int wrongCount) {
		WrongCount = wrongCount;
	}
}
