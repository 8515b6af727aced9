/*
 * A serializable, mutable description of one paper, passed around as a whole object. Most values
 * are ints that default to 0, while the name and difficulty are strings that stay null until set.
 * No setter checks a range or keeps the counts consistent with one another.
 */
package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * 一套试卷的基本信息（PaperEntity）。QuestionsCount 由解析器改为实际解析出的小题数。
 */
public class PaperInfo implements Serializable {

	/**
	 * An explicit version id, so deserialization does not depend on one computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	private int PaperId;
	private String PaperName;
	private int Score;
	private int ExamDuration;
	private int AreaId;
	/**
	 * A flag-style int kept as received; nothing here limits it to 0 or 1.
	 */
	private int IsRecommend;
	/**
	 * Kept as text rather than a number, so callers either show it as is or parse it themselves.
	 */
	private String DifficultyFactor;
	private int ExamUserCount;
	private int Average;
	private int IsGenerate;
	/**
	 * The parser overwrites this with the count it actually read, so it can differ from the figure
	 * the server sent.
	 */
	private int QuestionsCount;
	/**
	 * FinishCount and UnFinishCount are independent counters; nothing here makes them add up to
	 * any total.
	 */
	private int FinishCount;
	private int UnFinishCount;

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

	public int getScore() {
		return Score;
	}

	public void setScore(int score) {
		Score = score;
	}

	public int getExamDuration() {
		return ExamDuration;
	}

	public void setExamDuration(int examDuration) {
		ExamDuration = examDuration;
	}

	public int getAreaId() {
		return AreaId;
	}

	public void setAreaId(int areaId) {
		AreaId = areaId;
	}

	public int getIsRecommend() {
		return IsRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		IsRecommend = isRecommend;
	}

	public String getDifficultyFactor() {
		return DifficultyFactor;
	}

	public void setDifficultyFactor(String difficultyFactor) {
		DifficultyFactor = difficultyFactor;
	}

	public int getExamUserCount() {
		return ExamUserCount;
	}

	public void setExamUserCount(int examUserCount) {
		ExamUserCount = examUserCount;
	}

	public int getAverage() {
		return Average;
	}

	public void setAverage(int average) {
		Average = average;
	}

	public int getIsGenerate() {
		return IsGenerate;
	}

	public void setIsGenerate(int isGenerate) {
		IsGenerate = isGenerate;
	}

	public int getQuestionsCount() {
		return QuestionsCount;
	}

	public void setQuestionsCount(int questionsCount) {
		QuestionsCount = questionsCount;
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
}
