/*
 * Mutable data holder for one prize or payment result. It pairs a subject id and item id with
 * success and failure titles and messages, prize fields and an attached MyLiveInfo. Each accessor
 * reads or writes one field directly, with no checks or defaults beyond Java's zero and null.
 */
package com.solvito.tiku.info;

import com.solvito.tiku.live.vod.MyLiveInfo;

public class PraisePayInfo {

	/**
	 * Capitalised field names are kept as they are; setters can assign them without "this."
	 * because each parameter name differs in case.
	 */
	private int SubjectId;
	private int ItemId;
	private String FaultMsg;
	private String SuccessMsg;
	private int PrizeId;
	private int PrizeType;
	private String PrizeName;
	private int PrizeDays;
	private String PrizeTitle;
	private String FaultTitle;
	private String SuccessTitle;
	
	/**
	 * The setter stores the given object itself, so later changes made through either reference
	 * are seen by both.
	 */
	private MyLiveInfo myLiveInfo;

	public int getPrizeId() {
		return PrizeId;
	}

	public void setPrizeId(int prizeId) {
		PrizeId = prizeId;
	}

	public String getPrizeTitle() {
		return PrizeTitle;
	}

	public void setPrizeTitle(String prizeTitle) {
		PrizeTitle = prizeTitle;
	}

	public String getFaultTitle() {
		return FaultTitle;
	}

	public void setFaultTitle(String faultTitle) {
		FaultTitle = faultTitle;
	}

	public String getSuccessTitle() {
		return SuccessTitle;
	}

	public void setSuccessTitle(String successTitle) {
		SuccessTitle = successTitle;
	}

	public MyLiveInfo getMyLiveInfo() {
		return myLiveInfo;
	}

	public void setMyLiveInfo(MyLiveInfo myLiveInfo) {
		this.myLiveInfo = myLiveInfo;
	}

	public int getPrizeType() {
		return PrizeType;
	}

	public void setPrizeType(int prizeType) {
		PrizeType = prizeType;
	}

	public String getPrizeName() {
		return PrizeName;
	}

	public void setPrizeName(String prizeName) {
		PrizeName = prizeName;
	}

	public int getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	public int getItemId() {
		return ItemId;
	}

	public void setItemId(int itemId) {
		ItemId = itemId;
	}

	public String getFaultMsg() {
		return FaultMsg;
	}

	public void setFaultMsg(String faultMsg) {
		FaultMsg = faultMsg;
	}

	public String getSuccessMsg() {
		return SuccessMsg;
	}

	public void setSuccessMsg(String successMsg) {
		SuccessMsg = successMsg;
	}

	public int getPrizeDays() {
		return PrizeDays;
	}
	/**
	 * There is no range check, so zero or negative day counts are stored as given.
	 */
	public void setPrizeDays(int prizeDays) {
		PrizeDays = prizeDays;
	}

}
