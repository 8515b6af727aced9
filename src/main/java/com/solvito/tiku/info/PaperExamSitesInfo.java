/*
 * A mutable holder for one knowledge point linked to a question: its id, name, parent id and a
 * frequency count, all stored as given.
 */
package com.solvito.tiku.info;

/**
 * 小题关联的知识点（考点）。
 */
public class PaperExamSitesInfo {

	private int ExamSiteId;
	private String ExamSiteName;
	/**
	 * Only the parent's id is kept; no object link is built here, unlike the tree node classes.
	 */
	private int ExamParentId;
	private int ExamFrequency;

	public int getExamSiteId() {
		return ExamSiteId;
	}

	public void setExamSiteId(int examSiteId) {
		ExamSiteId = examSiteId;
	}

	public String getExamSiteName() {
		return ExamSiteName;
	}

	public void setExamSiteName(String examSiteName) {
		ExamSiteName = examSiteName;
	}

	public int getExamParentId() {
		return ExamParentId;
	}

	public void setExamParentId(int examParentId) {
		ExamParentId = examParentId;
	}

	public int getExamFrequency() {
		return ExamFrequency;
	}

	public void setExamFrequency(int examFrequency) {
		ExamFrequency = examFrequency;
	}
}
