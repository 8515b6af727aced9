/*
 * Holds one course entry from the WebcastCourseList array, filled field by field by
 * AllLiveFragment's fetch task and passed whole to LiveCourseDetailActivity through a Bundle. Its
 * fields keep the JSON key names, and the class only stores values without checking them.
 */
package com.solvito.tiku.live.vod;

import java.io.Serializable;

public class AllLiveVodInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization from computing one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A value of 1 shows the recommend badge in the course list; any other value hides it.
	 */
	private int IsRecommend;
	private String WebcastCourseId;
	private int IsBuy;
	private String CourseName;
	private String Teachers;
	/**
	 * Filled from the JSON key "CoursePriceInt" and kept as text; the list prefixes it with a
	 * currency sign.
	 */
	private String CoursePrice;
	private String BeginCourseDateStr;
	/**
	 * A value of 1 makes the list show only the plain price, whatever SaleInfo holds.
	 */
	private int BuyState;
	private String EndCourseDateStr;
	private String EndSaleDateStr;
	private String BuyInfo;
	/**
	 * An empty string, which optString returns for a missing key, hides the sale text and the
	 * second price in the list.
	 */
	private String SaleInfo;
	private String CourseQuantityStr;

	public int getIsRecommend() {
		return IsRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		IsRecommend = isRecommend;
	}

	public String getWebcastCourseId() {
		return WebcastCourseId;
	}

	public void setWebcastCourseId(String webcastCourseId) {
		WebcastCourseId = webcastCourseId;
	}

	public int getIsBuy() {
		return IsBuy;
	}

	public void setIsBuy(int isBuy) {
		IsBuy = isBuy;
	}

	public String getCourseName() {
		return CourseName;
	}

	public void setCourseName(String courseName) {
		CourseName = courseName;
	}

	public String getTeachers() {
		return Teachers;
	}

	public void setTeachers(String teachers) {
		Teachers = teachers;
	}

	public String getCoursePrice() {
		return CoursePrice;
	}

	public void setCoursePrice(String coursePrice) {
		CoursePrice = coursePrice;
	}

	public String getBeginCourseDateStr() {
		return BeginCourseDateStr;
	}

	public void setBeginCourseDateStr(String beginCourseDateStr) {
		BeginCourseDateStr = beginCourseDateStr;
	}

	public int getBuyState() {
		return BuyState;
	}

	public void setBuyState(int buyState) {
		BuyState = buyState;
	}

	public String getEndCourseDateStr() {
		return EndCourseDateStr;
	}

	public void setEndCourseDateStr(String endCourseDateStr) {
		EndCourseDateStr = endCourseDateStr;
	}

	public String getEndSaleDateStr() {
		return EndSaleDateStr;
	}

	public void setEndSaleDateStr(String endSaleDateStr) {
		EndSaleDateStr = endSaleDateStr;
	}

	public String getBuyInfo() {
		return BuyInfo;
	}

	public void setBuyInfo(String buyInfo) {
		BuyInfo = buyInfo;
	}

	public String getSaleInfo() {
		return SaleInfo;
	}

	public void setSaleInfo(String saleInfo) {
		SaleInfo = saleInfo;
	}

	public String getCourseQuantityStr() {
		return CourseQuantityStr;
	}

	public void setCourseQuantityStr(String courseQuantityStr) {
		CourseQuantityStr = courseQuantityStr;
	}
}
