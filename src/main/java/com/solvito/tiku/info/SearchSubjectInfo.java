/*
 * Holds one search hit for a question: its paper, question ids and type, order number, title,
 * content and a date string. Each accessor reads or writes a single field with no validation, and
 * int fields stay 0 until they are set.
 */
package com.solvito.tiku.info;

public class SearchSubjectInfo {
	
	private int ExamSiteId;
	private String QuestionTitle;
	private int PaperId;
	private String QuestionContent;
	/**
	 * Kept as raw text; neither the setter nor the getter parses or checks its format.
	 */
	private String Date;
	private String PaperName;
	private int QuestionId;
	private int QuestionTypeId;
	private int OrderNumber;
	private int BasicQuestionId;
	public int getExamSiteId() {
		return ExamSiteId;
	}
	public void setExamSiteId(int examSiteId) {
		ExamSiteId = examSiteId;
	}
	public String getQuestionTitle() {
		return QuestionTitle;
	}
	public void setQuestionTitle(String questionTitle) {
		// This is the only setter that writes through "this."; it reaches the same kind of field
		// as the bare assignments elsewhere, because the parameter name differs in case.
		this.QuestionTitle = questionTitle;
	}
	public int getPaperId() {
		return PaperId;
	}
	public void setPaperId(int paperId) {
		PaperId = paperId;
	}
	public String getQuestionContent() {
		return QuestionContent;
	}
	public void setQuestionContent(String questionContent) {
		QuestionContent = questionContent;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getPaperName() {
		return PaperName;
	}
	public void setPaperName(String paperName) {
		PaperName = paperName;
	}
	public int getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}
	public int getQuestionTypeId() {
		return QuestionTypeId;
	}
	public void setQuestionTypeId(int questionTypeId) {
		QuestionTypeId = questionTypeId;
	}
	public int getOrderNumber() {
		return OrderNumber;
	}
	public void setOrderNumber(int orderNumber) {
		OrderNumber = orderNumber;
	}
	public int getBasicQuestionId() {
		return BasicQuestionId;
	}
	public void setBasicQuestionId(int basicQuestionId) {
		BasicQuestionId = basicQuestionId;
	}
	
	
}
