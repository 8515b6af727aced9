/*
 * NoteTopicParser.parserList fills these nodes. It sets level and SiteLevel together, links parent
 * and childList, and derives isHasChild from a non-empty childList. isExpanded is left at its
 * default of false.
 */
package com.solvito.tiku.info;

import java.util.List;

/**
 * 错题本/笔记本按考点分组的一个节点：考点、该考点下的错题（笔记）数、购买状态，
 * 以及显示树用的层级、展开状态与上下级。level 从 0 起，SiteLevel 从 1 起。
 */
public class NoteTreeElementInfo {

	public int ExamSiteId;
	public String ExamSiteName;
	public int QuestionCount;
	/** 1 已购买，0 未购买，-1 需续费 */
	public int BuyState;
	public int SiteLevel;
	public int level;
	public boolean isExpanded;
	public boolean isHasChild;
	public NoteTreeElementInfo parent;
	public List<NoteTreeElementInfo> childList;
}
