/*
 * A plain data holder for one exam subject: the name, the numeric subject ID, the IsOption value
 * and the two selection flags each have a getter and a setter, with no logic between them.
 */
package com.solvito.newer.tiku.bean;

/**
 * 一个考试科目。IsOption 0 为必考、其余为可选；select 为用户已选，choice 为当前正在看的科目；
 * explain 的一项是分组说明行（显示 explainName），不是科目。
 */
public class ExamSubject {

	private String ExamName;
	private int SubjectID;
	private int IsOption;
	private boolean select;
	private boolean choice;

	public String getExamName() {
		return ExamName;
	}

	public void setExamName(String examName) {
		ExamName = examName;
	}

	public int getSubjectID() {
		return SubjectID;
	}

	public void setSubjectID(int subjectID) {
		SubjectID = subjectID;
	}

	public int getIsOption() {
		return IsOption;
	}

	public void setIsOption(int isOption) {
		IsOption = isOption;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}

	/**
	 * These two fields have getters but no setter in this class, so nothing here changes them from
	 * false and null.
	 */
	private boolean explain;
	private String explainName;

	public boolean isExplain() {
		return explain;
	}

	public String getExplainName() {
		return explainName;
	}
}
