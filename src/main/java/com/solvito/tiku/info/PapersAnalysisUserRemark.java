/*
 * Serializable remark a user left on a question in a paper, holding the remark text, several IDs
 * and two lists filled from comma-separated strings.
 */
package com.solvito.tiku.info;

import java.io.Serializable;
import java.util.ArrayList;

public class PapersAnalysisUserRemark implements Serializable{
	private static final long serialVersionUID = 1L;
	private int PaperId;
	private String Remark;
	private int QuestionId;
	private int ReMarkId;
	/**
	 * Creates the list on first access, so it never returns null. The same instance comes back
	 * each time, so changes a caller makes to it persist.
	 */
	public ArrayList<String> getListUrls() {
		if (listUrls == null) {
			listUrls = new ArrayList<String>();
		}
		return listUrls;
	}
	public ArrayList<Integer> getListIds() {
		if (listIds == null) {
			listIds = new ArrayList<Integer>();
		}
		return listIds;
	}
	/**
	 * Clears the list and refills it with the comma-split parts of str, reusing the existing list;
	 * for example, "a,b" gives [a, b]. An empty string leaves the list empty instead of holding
	 * one empty entry. A null str throws at split before the list is touched.
	 */
	public void setListUrls(String str) {
		String[] strs = str.split(",");
		if (listUrls == null) {
			listUrls = new ArrayList<String>();
		}
		listUrls.clear();
		if (str.equals("")) {
			return;
		}
		for (int i = 0; i < strs.length; i++) {
			listUrls.add(strs[i]);
		}
	}
	/**
	 * Works like setListUrls, but each part goes through Integer.parseInt, so "3,7" gives [3, 7].
	 * A non-numeric or blank part, as in "3,,7", throws NumberFormatException after the list has
	 * been cleared and partly filled.
	 */
	public void setListIds(String str) {
		String[] strs = str.split(",");
		if (listIds == null) {
			listIds = new ArrayList<Integer>();
		}
		listIds.clear();
		if (str.equals("")) {
			return;
		}
		for (int i = 0; i < strs.length; i++) {
			listIds.add(Integer.parseInt(strs[i]));
		}
	}
	private ArrayList<String> listUrls;
	private ArrayList<Integer> listIds;
	public int getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}
	public int getReMarkId() {
		return ReMarkId;
	}
	public void setReMarkId(int reMarkId) {
		ReMarkId = reMarkId;
	}
	public int getUserExamPaperId() {
		return UserExamPaperId;
	}
	public void setUserExamPaperId(int userExamPaperId) {
		UserExamPaperId = userExamPaperId;
	}
	private int UserExamPaperId;
	public int getPaperId() {
		return PaperId;
	}
	public void setPaperId(int paperId) {
		PaperId = paperId;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
}
