/*
 * Holds one course row parsed from the course-list JSON by MyLiveFragment. It is Serializable so
 * the adapter can pass it through a Bundle to ClassCourseListActivity.
 */
package com.solvito.tiku.live.vod;

import java.io.Serializable;

public class MyLiveInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String CourseId;
	private String CurseName;
	private String TeacherName;// 老师名字
	private String DataTime;// 时间
	/**
	 * Course state code; the adapter uses 1 to 4 for its icon and treats 3 and 4 specially on
	 * click.
	 */
	private int State;

	public String getCourseId() {
		return CourseId;
	}

	public void setCourseId(String courseId) {
		CourseId = courseId;
	}

	public String getCurseName() {
		return CurseName;
	}

	public void setCurseName(String curseName) {
		CurseName = curseName;
	}

	public String getTeacherName() {
		return TeacherName;
	}

	public void setTeacherName(String teacherName) {
		TeacherName = teacherName;
	}

	public String getDataTime() {
		return DataTime;
	}

	public void setDataTime(String dataTime) {
		DataTime = dataTime;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}
	
	
}
