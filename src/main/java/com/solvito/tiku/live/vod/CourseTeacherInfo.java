/*
 * Plain holder for one teacher's fields with getters and setters; nothing is checked or converted.
 * The score text in StarValue and the count in StarQuantity are stored separately, and nothing
 * here keeps them consistent.
 */
package com.solvito.tiku.live.vod;

/**
 * 课程的一位老师：介绍、头像、评分（StarValue 显示的分数，StarQuantity 星数）。
 */
public class CourseTeacherInfo {

	private String TeacherId;
	private String TeacherName;
	private String TeacherTitle;
	private String TeacherIntro;
	private String TeacherUrl;
	private String StarValue;
	/**
	 * A long that defaults to zero when never set, while every other field defaults to null.
	 */
	private long StarQuantity;

	public String getTeacherId() {
		return TeacherId;
	}

	public void setTeacherId(String teacherId) {
		TeacherId = teacherId;
	}

	public String getTeacherName() {
		return TeacherName;
	}

	public void setTeacherName(String teacherName) {
		TeacherName = teacherName;
	}

	public String getTeacherTitle() {
		return TeacherTitle;
	}

	public void setTeacherTitle(String teacherTitle) {
		TeacherTitle = teacherTitle;
	}

	public String getTeacherIntro() {
		return TeacherIntro;
	}

	public void setTeacherIntro(String teacherIntro) {
		TeacherIntro = teacherIntro;
	}

	public String getTeacherUrl() {
		return TeacherUrl;
	}

	public void setTeacherUrl(String teacherUrl) {
		TeacherUrl = teacherUrl;
	}

	public String getStarValue() {
		return StarValue;
	}

	public void setStarValue(String starValue) {
		StarValue = starValue;
	}

	public long getStarQuantity() {
		return StarQuantity;
	}

	public void setStarQuantity(long starQuantity) {
		StarQuantity = starQuantity;
	}
}
