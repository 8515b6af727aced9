/*
 * Mutable key/value option of a question, carrying the question's ID and type and two flags,
 * exclusion and selection. Both flags are false on construction, and every accessor reads or
 * writes its field unchanged.
 */
package com.solvito.tiku.info;

public class PaperQuestionKeyValueInfo {
	private int QuestionID;
	private String Key;
	private String Value;
	private int QuestionType;
	private boolean isExclusions;
	public boolean isExclusions() {
		return isExclusions;
	}
	public void setExclusions(boolean isExclusions) {
		this.isExclusions = isExclusions;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		Value = value;
	}
	public int getQuestionType() {
		return QuestionType;
	}
	public void setQuestionType(int questionType) {
		QuestionType = questionType;
	}
	public int getQuestionID() {
		return QuestionID;
	}
	public void setQuestionID(int questionID) {
		QuestionID = questionID;
	}
	private boolean isSlelected;
	public boolean isSlelected() {
		return isSlelected;
	}
	public void setSlelected(boolean isSlelected) {
		this.isSlelected = isSlelected;
	}
}
