/*
 * Public fields locating a question by subject, paper and question IDs, names and order number.
 */
package com.solvito.tiku.info;

public class PersonalQuestionSourceInfo {
	public int subjectId;
	public int paperId;
	public int questionId;
	public String subjectName;
	public String paperName;
	public int orderNumber;
}
