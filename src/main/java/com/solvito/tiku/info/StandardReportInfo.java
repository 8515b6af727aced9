/*
 * Both sums start at 0, and StandardReportParser adds each top-level node's counts into them.
 */
package com.solvito.tiku.info;

/**
 * 章节树（能力评估报告）的汇总：所有顶层考点的题目总数与已做题数。
 */
public class StandardReportInfo {

	public int TotalQuestions;
	public int UserTotalQuestions;
}
