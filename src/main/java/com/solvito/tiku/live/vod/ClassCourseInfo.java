/*
 * Serializable holder for one section of a course, filled by ClassCourseLiveParser from one entry
 * of the response's SectionList plus the shared top-level Domain. Each setter stores its argument
 * unchanged except setVideoSize, which converts megabytes to bytes on the way in, so getVideoSize
 * returns a byte count.
 */
package com.solvito.tiku.live.vod;

import java.io.Serializable;

public class ClassCourseInfo implements Serializable {

	/**
	 * A fixed serialization id keeps stored or transferred copies readable after field changes
	 * that Java serialization treats as compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the response's top level rather than the section entry, so all sections parsed
	 * from one response share the same value.
	 */
	private String Domain;
	/**
	 * Dates and times are kept as the raw strings from the response; when the parser fills them, a
	 * missing key yields an empty string rather than null.
	 */
	private String BeginDate;
	private String TeacherId;
	private String SectionName;
	private String SectionId;
	private String CourseName;
	private String EndDate;
	private String TeacherName;
	private String EvaluationVal;
	private long VideoSize;		//视频的大小（Byte）
	
	private String RoomNumber;
	private String JoinPassword;
	
	private String LectureUrl;
	private boolean IsLive;
	
	private String BackRoomNumber;
	private String vodPassword;
	private String SectionUrl;
	private String SectionTime;
	private String WebcastCourseId;
	private String EvaluationNum;
	/**
	 * Declared as float, but the parser fills it through optLong, so parsed values hold whole
	 * numbers only.
	 */
	private float StarNum;
	/**
	 * The parser sets this false when the section's DefauleShowVideo is 0 or absent, and true for
	 * any other number.
	 */
	private boolean defaultShowVedio;

	public boolean isDefaultShowVedio() {
		return defaultShowVedio;
	}

	public void setDefaultShowVedio(boolean defaultShowVedio) {
		this.defaultShowVedio = defaultShowVedio;
	}

	public String getVodPassword() {
		return vodPassword;
	}

	public void setVodPassword(String vodPassword) {
		this.vodPassword = vodPassword;
	}

	public String getBackRoomNumber() {
		return BackRoomNumber;
	}

	public void setBackRoomNumber(String backRoomNumber) {
		BackRoomNumber = backRoomNumber;
	}

	public boolean isIsLive() {
		return IsLive;
	}

	public void setIsLive(boolean isLive) {
		IsLive = isLive;
	}

	public float getStarNum() {
		return StarNum;
	}

	public void setStarNum(float starNum) {
		StarNum = starNum;
	}

	public String getEvaluationNum() {
		return EvaluationNum;
	}

	public void setEvaluationNum(String evaluationNum) {
		EvaluationNum = evaluationNum;
	}

	public String getDomain() {
		return Domain;
	}

	public void setDomain(String domain) {
		Domain = domain;
	}

	public String getSectionId() {
		return SectionId;
	}

	public void setSectionId(String sectionId) {
		SectionId = sectionId;
	}

	public String getSectionName() {
		return SectionName;
	}

	public void setSectionName(String sectionName) {
		SectionName = sectionName;
	}

	public String getWebcastCourseId() {
		return WebcastCourseId;
	}

	public void setWebcastCourseId(String webcastCourseId) {
		WebcastCourseId = webcastCourseId;
	}

	public String getCourseName() {
		return CourseName;
	}

	public void setCourseName(String courseName) {
		CourseName = courseName;
	}

	public String getBeginDate() {
		return BeginDate;
	}

	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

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

	public String getEvaluationVal() {
		return EvaluationVal;
	}

	public void setEvaluationVal(String evaluationVal) {
		EvaluationVal = evaluationVal;
	}

	public String getLectureUrl() {
		return LectureUrl;
	}

	public void setLectureUrl(String lectureUrl) {
		LectureUrl = lectureUrl;
	}

	public long getVideoSize() {
		return VideoSize;
	}

	public void setVideoSize(long videoSize) {
		// The argument is in megabytes and is stored in bytes: 3 becomes 3 × 1024 × 1024 =
		// 3145728. Passing getVideoSize's result back in would multiply a second time, and
		// arguments above Long.MAX_VALUE / 1048576 overflow the long.
		VideoSize = videoSize * 1024 * 1024;	//单位::M
	}

	public String getRoomNumber() {
		return RoomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		RoomNumber = roomNumber;
	}

	public String getJoinPassword() {
		return JoinPassword;
	}

	public void setJoinPassword(String joinPassword) {
		JoinPassword = joinPassword;
	}

	public String getSectionUrl() {
		return SectionUrl;
	}

	public void setSectionUrl(String sectionUrl) {
		SectionUrl = sectionUrl;
	}

	public String getSectionTime() {
		return SectionTime;
	}

	public void setSectionTime(String sectionTime) {
		SectionTime = sectionTime;
	}

}
