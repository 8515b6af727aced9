/*
 * Bean for one user's answer to a question, holding answer duration, a state code, question IDs,
 * an integer score and the answer text, each with a plain getter and setter.
 */
package com.solvito.tiku.info;

public class PapersAnalysisUserAnswerInfo {
	private int AnswerDuration;
	private int IsState;
	private int QuestionId;
	/**
	 * QuestionScore is an int here, while PaperXiaoTiInfo keeps its question score as a string.
	 */
	private int QuestionScore;
	private int RealQuesttionId;
	/**
	 * UserAnswer has no default and reads null until set.
	 */
	private String UserAnswer;
	public int getRealQuesttionId() {
		return RealQuesttionId;
	}
	public void setRealQuesttionId(int realQuesttionId) {
		RealQuesttionId = realQuesttionId;
	}
	public int getAnswerDuration() {
		return AnswerDuration;
	}
	public void setAnswerDuration(int answerDuration) {
		AnswerDuration = answerDuration;
	}
	public int getIsState() {
		return IsState;
	}
	public void setIsState(int isState) {
		IsState = isState;
	}
	public int getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}
	public int getQuestionScore() {
		return QuestionScore;
	}
	public void setQuestionScore(int questionScore) {
		QuestionScore = questionScore;
	}
	public String getUserAnswer() {
		return UserAnswer;
	}
	public void setUserAnswer(String userAnswer) {
		UserAnswer = userAnswer;
	}
}
