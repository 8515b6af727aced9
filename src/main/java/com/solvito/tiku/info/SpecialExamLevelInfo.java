/*
 * Serializable, mutable node data set through setters. ExamSiteName and the two question totals
 * are also public fields, so they can be written directly. Every int defaults to 0 except height,
 * which starts at -1.
 */
package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * 专项/章节树中一个考点的基本信息：考点、购买状态、是否免费、做题进度与星级。
 * TreeElementInfo 在此之上加上树形结构与章节课程字段。
 */
public class SpecialExamLevelInfo implements Serializable {

	/**
	 * An explicit version id, so deserialization does not depend on one computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private int ExamSiteId;
	private int SubjectId;
	public String ExamSiteName;
	/** 1 已购买，0 未购买，-1 需续费 */
	private int BuyState;
	/** 1 可以直接做题（免费或已购买） */
	private int IsFree;
	private int StartCount;
	private int SiteLevel;
	/**
	 * Comparing UserTotalQuestions with TotalQuestions gives progress, for example 30 of 120 is a
	 * quarter done. Nothing here stops the user count from going past the total.
	 */
	public int TotalQuestions;
	public int UserTotalQuestions;
	/** 列表行下方连线的高度（像素），-1 表示还没量过 */
	private int height = -1;

	public int getExamSiteId() {
		return ExamSiteId;
	}

	public void setExamSiteId(int examSiteId) {
		ExamSiteId = examSiteId;
	}

	public int getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	public String getExamSiteName() {
		return ExamSiteName;
	}

	public void setExamSiteName(String examSiteName) {
		ExamSiteName = examSiteName;
	}

	public int getBuyState() {
		return BuyState;
	}

	public void setBuyState(int buyState) {
		BuyState = buyState;
	}

	public int getIsFree() {
		return IsFree;
	}

	public void setIsFree(int isFree) {
		IsFree = isFree;
	}

	/** 掌握程度 0-100，列表按 20 分一颗星显示 */
	public int getStartCount() {
		// At 20 points per star, 60 shows three stars and 100 shows five.
		return StartCount;
	}

	public void setStartCount(int startCount) {
		StartCount = startCount;
	}

	public int getSiteLevel() {
		return SiteLevel;
	}

	public void setSiteLevel(int siteLevel) {
		SiteLevel = siteLevel;
	}

	public int getTotalQuestions() {
		return TotalQuestions;
	}

	public void setTotalQuestions(int totalQuestions) {
		TotalQuestions = totalQuestions;
	}

	public int getUserTotalQuestions() {
		return UserTotalQuestions;
	}

	public void setUserTotalQuestions(int userTotalQuestions) {
		UserTotalQuestions = userTotalQuestions;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		// Any value, 0 included, replaces the -1 mark that means the line is not yet measured.
		this.height = height;
	}
}
