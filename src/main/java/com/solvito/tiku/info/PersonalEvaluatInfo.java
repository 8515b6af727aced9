/*
 * Bean for one evaluation comment of the user, linking a video comment to its subject, exam site,
 * paper and question. It also holds the message text, a float star level and a preformatted date
 * string. Every accessor reads or writes its field unchanged.
 */
package com.solvito.tiku.info;

public class PersonalEvaluatInfo {
	/**
	 * Fields are package-private, so classes in this package can read and set them without going
	 * through the accessors.
	 */
	String CreateDateFormat;
	int ExamSiteId;
	int IsToll;
	String MsgContent;
	int OrderNumber;
	int PaperId;
	String PaperName;
	int QuestionId;
	/**
	 * StarLevel is a float, so a fractional rating such as 3.5 is kept as given; no range is
	 * checked.
	 */
	float StarLevel;
	int SubjectId;
	String SubjectName;
	String VId;
	int VideoCommentId;
	
	public int getSubjectId() {
		return SubjectId;
	}
	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}
	/**
	 * IsToll is an int flag that is 0 until set.
	 */
	public int getIsToll() {
		return IsToll;
	}
	public void setIsToll(int isToll) {
		IsToll = isToll;
	}
	public int getExamSiteId() {
		return ExamSiteId;
	}
	public void setExamSiteId(int examSiteId) {
		ExamSiteId = examSiteId;
	}
	public String getPaperName() {
		return PaperName;
	}
	public void setPaperName(String paperName) {
		PaperName = paperName;
	}
	public String getSubjectName() {
		return SubjectName;
	}
	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
	public int getOrderNumber() {
		return OrderNumber;
	}
	public void setOrderNumber(int orderNumber) {
		OrderNumber = orderNumber;
	}
	public int getPaperId() {
		return PaperId;
	}
	public void setPaperId(int paperId) {
		PaperId = paperId;
	}
	/**
	 * The accessors for VId are named getVId and setVId after the field's capitalisation.
	 */
	public String getVId() {
		return VId;
	}
	public void setVId(String vId) {
		VId = vId;
	}
	public int getVideoCommentId() {
		return VideoCommentId;
	}
	public void setVideoCommentId(int videoCommentId) {
		VideoCommentId = videoCommentId;
	}
	public int getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}
	public String getMsgContent() {
		return MsgContent;
	}
	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}
	public float getStarLevel() {
		return StarLevel;
	}
	public void setStarLevel(float starLevel) {
		StarLevel = starLevel;
	}
	public String getCreateDateFormat() {
		return CreateDateFormat;
	}
	public void setCreateDateFormat(String createDateFormat) {
		CreateDateFormat = createDateFormat;
	}
}
