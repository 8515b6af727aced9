/*
 * Serializable bean for one question of a paper, holding content and images, answer statistics,
 * scoring, ordering and ID data, audio clip data and flags, all behind getters and setters. Most
 * accessors read or write a field unchanged. The exceptions are getFormatContent and
 * getRealPaperName, which pass the stored text through Utils.ToDBC, so the value read back can
 * differ from what was set. Difficulty, scores and audio start and end are stored as strings, and
 * nothing here parses them.
 */
package com.solvito.tiku.info;

import com.solvito.tiku.util.Utils;

import java.io.Serializable;
import java.util.List;

public class PaperXiaoTiInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String FormatContent;
	/**
	 * This field has no default, so getFormatImages returns null until set. The setter keeps the
	 * caller's list object, so later changes to that list show through.
	 */
	private List<String> FormatImages;
	private int AnswerCount;
	private int AnswerErrorCount;
	private int ContextQuestionId;
	/**
	 * DifficultyFactor, ErrorScore and QuestionScore are strings, so callers needing numbers must
	 * parse them themselves.
	 */
	private String DifficultyFactor;
	private String ErrorScore;
	/**
	 * IsFavor, IsRandom, IsRemark, IsToll and IsAudio are int flags defaulting to 0.
	 * IsDeDescription, IsAnswerCart and ErroAnalysis are booleans defaulting to false.
	 */
	private int IsFavor;
	private int IsRandom;
	private int IsRemark;
	private int OrderNumber;
	private int PaperId;
	private int QuestionId;
	private String QuestionScore;
	private int QuestionTypeId;
	/**
	 * RealOrderNumber, RealPaperId and RealQuestionId form a second set of identifiers beside
	 * OrderNumber, PaperId and QuestionId. Each is set and read on its own, and nothing here keeps
	 * the two sets in step.
	 */
	private int RealOrderNumber;
	private int RealPaperId;
	private String RealPaperName;
	private int RealQuestionId;
	private String QuestionTitle;
	private String QuestionDescription;
	private boolean IsDeDescription;
	private boolean IsAnswerCart;
	private boolean ErroAnalysis;
	private String ExamSiteName;
	private String Vid;
	private int IsToll;
	private int ExamPaperType;
	/**
	 * Audio is described by a URL plus start and end as strings, with IsAudio as the int flag.
	 */
	private String AudioUrl;
	private String AudioStart;
	private String AudioEnd;
	private int IsAudio;
	private String ShortTitle;
	public String getShortTitle() {
		return ShortTitle;
	}
	public void setShortTitle(String shortTitle) {
		ShortTitle = shortTitle;
	}
	public int getIsAudio() {
		return IsAudio;
	}
	public void setIsAudio(int isAudio) {
		IsAudio = isAudio;
	}
	public String getAudioEnd() {
		return AudioEnd;
	}
	public void setAudioEnd(String audioEnd) {
		AudioEnd = audioEnd;
	}
	public String getAudioStart() {
		return AudioStart;
	}
	public void setAudioStart(String audioStart) {
		AudioStart = audioStart;
	}
	public String getAudioUrl() {
		return AudioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}
	public int getExamPaperType() {
		return ExamPaperType;
	}
	public void setExamPaperType(int examPaperType) {
		ExamPaperType = examPaperType;
	}
	public int getIsToll() {
		return IsToll;
	}
	public void setIsToll(int isToll) {
		IsToll = isToll;
	}
	public String getVid() {
		return Vid;
	}
	public void setVid(String vid) {
		Vid = vid;
	}
	public String getExamSiteName() {
		return ExamSiteName;
	}
	public void setExamSiteName(String examSiteName) {
		ExamSiteName = examSiteName;
	}
	public boolean isErroAnalysis() {
		return ErroAnalysis;
	}
	public void setErroAnalysis(boolean erroAnalysis) {
		ErroAnalysis = erroAnalysis;
	}
	/**
	 * The boolean getters keep the field's Is prefix, which gives the names isIsAnswerCart and
	 * isIsDeDescription.
	 */
	public boolean isIsAnswerCart() {
		return IsAnswerCart;
	}
	public void setIsAnswerCart(boolean isAnswerCart) {
		IsAnswerCart = isAnswerCart;
	}
	public boolean isIsDeDescription() {
		return IsDeDescription;
	}
	public void setIsDeDescription(boolean isDeDescription) {
		IsDeDescription = isDeDescription;
	}
	public String getQuestionDescription() {
		return QuestionDescription;
	}
	public void setQuestionDescription(String questionDescription) {
		QuestionDescription = questionDescription;
	}
	public String getQuestionTitle() {
		return QuestionTitle;
	}
	public void setQuestionTitle(String questionTitle) {
		QuestionTitle = questionTitle;
	}
	public int getAnswerCount() {
		return AnswerCount;
	}
	public void setAnswerCount(int answerCount) {
		AnswerCount = answerCount;
	}
	public int getAnswerErrorCount() {
		return AnswerErrorCount;
	}
	public void setAnswerErrorCount(int answerErrorCount) {
		AnswerErrorCount = answerErrorCount;
	}
	public int getContextQuestionId() {
		return ContextQuestionId;
	}
	public void setContextQuestionId(int contextQuestionId) {
		ContextQuestionId = contextQuestionId;
	}
	public String getDifficultyFactor() {
		return DifficultyFactor;
	}
	public void setDifficultyFactor(String difficultyFactor) {
		DifficultyFactor = difficultyFactor;
	}
	public String getErrorScore() {
		return ErrorScore;
	}
	public void setErrorScore(String errorScore) {
		ErrorScore = errorScore;
	}
	/**
	 * Returns the content converted by Utils.ToDBC rather than the raw field. The setter stores
	 * unconverted text, so a get after a set may not equal the input.
	 */
	public String getFormatContent() {
		return Utils.ToDBC(FormatContent);
	}
	public void setFormatContent(String formatContent) {
		FormatContent = formatContent;
	}
	public List<String> getFormatImages() {
		return FormatImages;
	}
	public void setFormatImages(List<String> formatImages) {
		FormatImages = formatImages;
	}
	public int getIsFavor() {
		return IsFavor;
	}
	public void setIsFavor(int isFavor) {
		IsFavor = isFavor;
	}
	public int getIsRandom() {
		return IsRandom;
	}
	public void setIsRandom(int isRandom) {
		IsRandom = isRandom;
	}
	public int getIsRemark() {
		return IsRemark;
	}
	public void setIsRemark(int isRemark) {
		IsRemark = isRemark;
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
	public int getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}
	public String getQuestionScore() {
		return QuestionScore;
	}
	public void setQuestionScore(String questionScore) {
		QuestionScore = questionScore;
	}
	public int getQuestionTypeId() {
		return QuestionTypeId;
	}
	public void setQuestionTypeId(int questionTypeId) {
		QuestionTypeId = questionTypeId;
	}
	public int getRealOrderNumber() {
		return RealOrderNumber;
	}
	public void setRealOrderNumber(int realOrderNumber) {
		RealOrderNumber = realOrderNumber;
	}
	public int getRealPaperId() {
		return RealPaperId;
	}
	public void setRealPaperId(int realPaperId) {
		RealPaperId = realPaperId;
	}
	/**
	 * Like getFormatContent, this returns the name after Utils.ToDBC while the setter stores the
	 * raw text.
	 */
	public String getRealPaperName() {
		return Utils.ToDBC(RealPaperName);
	}
	public void setRealPaperName(String realPaperName) {
		RealPaperName = realPaperName;
	}
	public int getRealQuestionId() {
		return RealQuestionId;
	}
	public void setRealQuestionId(int realQuestionId) {
		RealQuestionId = realQuestionId;
	}
}
