/*
 * A mutable holder for one comparison row. Both star counts are stored as given, with no range
 * check and no stored difference between them.
 */
package com.solvito.tiku.info;

/**
 * 一项能力在前后两次测评中的星级对比。IsLastSliding 为 false 的是列表最后一项。
 */
public class CapabilityReportCompareInfo {

	private String CapabilityName;
	private int BeforeStarCount;
	private int CurrentStarCount;
	/**
	 * This field defaults to false, so a new item reads as the last one until it is set to true.
	 */
	private boolean IsLastSliding;

	public String getCapabilityName() {
		return CapabilityName;
	}

	public void setCapabilityName(String capabilityName) {
		CapabilityName = capabilityName;
	}

	public int getBeforeStarCount() {
		return BeforeStarCount;
	}

	public void setBeforeStarCount(int beforeStarCount) {
		BeforeStarCount = beforeStarCount;
	}

	public int getCurrentStarCount() {
		return CurrentStarCount;
	}

	public void setCurrentStarCount(int currentStarCount) {
		CurrentStarCount = currentStarCount;
	}

	/**
	 * The getter keeps the doubled "Is" prefix from the field name, so callers use
	 * isIsLastSliding.
	 */
	public boolean isIsLastSliding() {
		return IsLastSliding;
	}

	public void setIsLastSliding(boolean isLastSliding) {
		IsLastSliding = isLastSliding;
	}
}
