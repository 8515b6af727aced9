/*
 * Plain holder of four strings with getters and setters; the date and hour stay as text exactly as
 * set, with no parsing or checking, and unset fields are null.
 */
package com.solvito.tiku.live.vod;

/**
 * 课程安排中的一节：开课日期、时段、节名与老师。
 */
public class CourseDateInfo {

	private String BeginDateStr;
	private String HourStr;
	private String SectionName;
	private String TeacherName;

	public String getBeginDateStr() {
		return BeginDateStr;
	}

	public void setBeginDateStr(String beginDateStr) {
		BeginDateStr = beginDateStr;
	}

	public String getHourStr() {
		return HourStr;
	}

	public void setHourStr(String hourStr) {
		HourStr = hourStr;
	}

	public String getSectionName() {
		return SectionName;
	}

	public void setSectionName(String sectionName) {
		SectionName = sectionName;
	}

	public String getTeacherName() {
		return TeacherName;
	}

	public void setTeacherName(String teacherName) {
		TeacherName = teacherName;
	}
}
