/*
 * The class keeps Object's toString, which is built from the identity hash code. The map key
 * therefore matches only this very instance, not an equal copy.
 */
package com.solvito.tiku.info;

/**
 * 试卷中的一道大题；它的小题列表以本对象的 toString() 为键存放在试卷 map 中。
 * 大题标题由服务器的大题信息给出，没有时为 null。
 */
public class PaperDaTiInfo {

	private int PaperId;
	private String QuestionTitle;

	public int getPaperId() {
		return PaperId;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public String getQuestionTitle() {
		return QuestionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		QuestionTitle = questionTitle;
	}
}
