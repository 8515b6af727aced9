/*
 * A mutable node for the report tree. The first group of fields holds one chapter's statistics,
 * and the second holds display state, with parent and childList linking nodes both ways. Nothing
 * here keeps the links, level, isHasChild or isLastSibling consistent with each other; whoever
 * builds the tree sets each of them.
 */
package com.solvito.tiku.info;

import java.util.List;

/**
 * 练习报告中按章节分组的答题统计，三层树的一个节点。
 * level 从 0 起为显示层级，SiteLevel 从 1 起为章节层级。
 */
public class TreeElementReportExamInfo {

	private String ExerciseName;
	private int TotalCount;
	private int AnswerCount;
	/**
	 * Nothing enforces right ≤ answered ≤ total. For example, 8 right with 10 answered out of 20
	 * means 40% of the whole chapter is right.
	 */
	private int RightQuestions;
	private int AnswerDuration;
	private int SiteLevel;

	public String getExerciseName() {
		return ExerciseName;
	}

	public void setExerciseName(String exerciseName) {
		ExerciseName = exerciseName;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public int getAnswerCount() {
		return AnswerCount;
	}

	public void setAnswerCount(int answerCount) {
		AnswerCount = answerCount;
	}

	public int getRightQuestions() {
		return RightQuestions;
	}

	public void setRightQuestions(int rightQuestions) {
		RightQuestions = rightQuestions;
	}

	public int getAnswerDuration() {
		return AnswerDuration;
	}

	public void setAnswerDuration(int answerDuration) {
		AnswerDuration = answerDuration;
	}

	public int getSiteLevel() {
		return SiteLevel;
	}

	public void setSiteLevel(int siteLevel) {
		SiteLevel = siteLevel;
	}

	private int level;
	private int position;
	/**
	 * Starts as false, so a new node counts as collapsed until a caller sets it.
	 */
	private boolean isExpanded;
	private boolean isHasChild;
	private boolean isLastSibling;
	private TreeElementReportExamInfo parent;
	/**
	 * childList is null until set, so code walking the tree has to handle null as well as an empty
	 * list.
	 */
	private List<TreeElementReportExamInfo> childList;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isHasChild() {
		return isHasChild;
	}

	public void setHasChild(boolean isHasChild) {
		this.isHasChild = isHasChild;
	}

	public boolean isLastSibling() {
		return isLastSibling;
	}

	public void setLastSibling(boolean isLastSibling) {
		this.isLastSibling = isLastSibling;
	}

	public TreeElementReportExamInfo getParent() {
		return parent;
	}

	public void setParent(TreeElementReportExamInfo parent) {
		this.parent = parent;
	}

	public List<TreeElementReportExamInfo> getChildList() {
		return childList;
	}

	public void setChildList(List<TreeElementReportExamInfo> childList) {
		this.childList = childList;
	}
}
