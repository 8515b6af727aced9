/*
 * Serializable report of a finished paper, with int counts for answered, right and total
 * questions. Scores, ratio, beat count, date and paper name are held as strings, all behind plain
 * accessors.
 */
package com.solvito.tiku.info;

import java.io.Serializable;

public class PapersReportInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private int AnswerQuestions;
	public int getAnswerQuestions() {
		return AnswerQuestions;
	}
	public void setAnswerQuestions(int answerQuestions) {
		AnswerQuestions = answerQuestions;
	}
	/**
	 * Average score, beat count, ratio and the user's and paper's scores are kept as the strings
	 * received. Nothing here works out the ratio or score from the counts.
	 */
	public String getAvgScore() {
		return AvgScore;
	}
	public void setAvgScore(String avgScore) {
		AvgScore = avgScore;
	}
	public String getBeatCount() {
		return BeatCount;
	}
	public void setBeatCount(String beatCount) {
		BeatCount = beatCount;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getPaperName() {
		return PaperName;
	}
	public void setPaperName(String paperName) {
		PaperName = paperName;
	}
	public String getPaperTotalScore() {
		return PaperTotalScore;
	}
	public void setPaperTotalScore(String paperTotalScore) {
		PaperTotalScore = paperTotalScore;
	}
	/**
	 * RightAnswerQuestion and AnswerQuestions are stored on their own, and nothing checks that the
	 * right count does not exceed the answered count.
	 */
	public int getRightAnswerQuestion() {
		return RightAnswerQuestion;
	}
	public void setRightAnswerQuestion(int rightAnswerQuestion) {
		RightAnswerQuestion = rightAnswerQuestion;
	}
	public String getRigthRatio() {
		return RigthRatio;
	}
	public void setRigthRatio(String rigthRatio) {
		RigthRatio = rigthRatio;
	}
	public int getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}
	public String getUserScore() {
		return UserScore;
	}
	public void setUserScore(String userScore) {
		UserScore = userScore;
	}
	private String AvgScore;
	private String BeatCount;
	private String CreateDate;
	private String PaperName;
	private String PaperTotalScore;
	private int RightAnswerQuestion;
	private String RigthRatio;
	private int TotalCount;
	private String UserScore;
	/**
	 * Static accessor returning serialVersionUID, which is 1L; it is not part of any instance's
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
