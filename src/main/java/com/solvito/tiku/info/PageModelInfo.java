/*
 * Mutable paging state with four int fields, all 0 by default.
 */
package com.solvito.tiku.info;

/**
 * 分页信息。新建时 CurrentPageIndex 为 0，请求下一页时用 CurrentPageIndex + 1。
 */
public class PageModelInfo {

	private int CurrentPageIndex;
	private int PageCount;
	private int PageSize;
	/**
	 * Nothing here derives PageCount from TotalSum and PageSize, so all three keep whatever values
	 * were set.
	 */
	private int TotalSum;

	public int getCurrentPageIndex() {
		return CurrentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		CurrentPageIndex = currentPageIndex;
	}

	public int getPageCount() {
		return PageCount;
	}

	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public int getTotalSum() {
		return TotalSum;
	}

	public void setTotalSum(int totalSum) {
		TotalSum = totalSum;
	}
}
