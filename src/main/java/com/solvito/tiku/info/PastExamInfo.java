/*
 * A mutable row for the paper list, filled through setters. The name and difficulty are strings;
 * the rest are int counters and flags that default to 0 and are not checked against each other.
 */
package com.solvito.tiku.info;

/**
 * 真题/模考试卷列表中的一套试卷及其做题统计。
 */
public class PastExamInfo {

	private int PaperId;
	private String PaperName;
	/**
	 * Kept as text, as in PaperInfo, so callers show or parse it.
	 */
	private String DifficultyFactor;
	private int FinishCount;
	private int UnFinishCount;
	private int ExamUserCount;
	/**
	 * An int flag kept as given; nothing here limits it to 0 or 1.
	 */
	private int IsNew;
	private int AreaId;
	/**
	 * AnswerCount and UserExamPaperCount are stored apart from FinishCount and UnFinishCount, and
	 * none of them is derived from another.
	 */
	private int AnswerCount;
	private int UserExamPaperCount;

	public int getPaperId() {
		return PaperId;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public String getDifficultyFactor() {
		return DifficultyFactor;
	}

	public void setDifficultyFactor(String difficultyFactor) {
		DifficultyFactor = difficultyFactor;
	}

	public int getFinishCount() {
		return FinishCount;
	}

	public void setFinishCount(int finishCount) {
		FinishCount = finishCount;
	}

	public int getUnFinishCount() {
		return UnFinishCount;
	}

	public void setUnFinishCount(int unFinishCount) {
		UnFinishCount = unFinishCount;
	}

	public int getExamUserCount() {
		return ExamUserCount;
	}

	public void setExamUserCount(int examUserCount) {
		ExamUserCount = examUserCount;
	}

	public int getIsNew() {
		return IsNew;
	}

	public void setIsNew(int isNew) {
		IsNew = isNew;
	}

	public int getAreaId() {
		return AreaId;
	}

	public void setAreaId(int areaId) {
		AreaId = areaId;
	}

	public int getAnswerCount() {
		return AnswerCount;
	}

	public void setAnswerCount(int answerCount) {
		AnswerCount = answerCount;
	}

	public int getUserExamPaperCount() {
		return UserExamPaperCount;
	}

	public void setUserExamPaperCount(int userExamPaperCount) {
		UserExamPaperCount = userExamPaperCount;
	}
}
