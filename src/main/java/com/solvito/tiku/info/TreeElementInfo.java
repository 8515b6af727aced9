/*
 * Node type for an expandable tree list, built on SpecialExamLevelInfo. It adds tree links (parent
 * and child list), display flags (expanded, has-child, last-sibling), depth and sibling position,
 * and chapter, video and lecture fields. Each setter stores its value on its own, so a caller that
 * attaches a child list must also set the has-child flag and any parent links itself.
 */
package com.solvito.tiku.info;

public class TreeElementInfo extends SpecialExamLevelInfo implements java.io.Serializable
{

	private static final long serialVersionUID = 1L;

	private int position;
	private int level;
	/**
	 * The parent node is held by reference; the setter does not add this node to the parent's
	 * child list.
	 */
	private TreeElementInfo parent;
	private boolean isHasChild;
	private boolean isExpanded;
	/**
	 * This is null until setChildList is called. The getter returns the list itself, so changes to
	 * it alter this node's children.
	 */
	private java.util.List<TreeElementInfo> childList;
	private boolean isLastSibling;

	/**
	 * Reads IsUpload, which is declared further down the class; where a field is declared does not
	 * matter for method access.
	 */
	public int getIsUpload() {
		return IsUpload;
	}

	public void setIsUpload(int isUpload) {
		IsUpload = isUpload;
	}

	public String getLearncount() {
		return learncount;
	}

	public void setLearncount(String learncount) {
		this.learncount = learncount;
	}

	private float chapterSize;

	public float getChapterSize() {
		return chapterSize;
	}

	public void setChapterSize(float chapterSize) {
		this.chapterSize = chapterSize;
	}

	private int isGuide;
	private String learncount;

	public int getIsGuide()
	{
		return isGuide;
	}

	public void setIsGuide(int isGuide)
	{
		this.isGuide = isGuide;
	}

	private int ChapterCourseId;

	public int getChapterCourseId()
	{
		return ChapterCourseId;
	}

	public void setChapterCourseId(int chapterCourseId)
	{
		ChapterCourseId = chapterCourseId;
	}

	private String VideoId;

	public String getVideoId()
	{
		return VideoId;
	}

	public void setVideoId(String videoId)
	{
		VideoId = videoId;
	}

	private String LectureURL;

	public String getLectureURL()
	{
		return LectureURL;
	}

	public void setLectureURL(String lectureURL)
	{
		LectureURL = lectureURL;
	}

	private int LectureId;

	public int getLectureId()
	{
		return LectureId;
	}

	public void setLectureId(int LectureId)
	{
		this.LectureId = LectureId;
	}

	private boolean isSprint;
	private boolean isSprintFirst;

	public boolean isSprintFirst()
	{
		return isSprintFirst;
	}

	public void setSprintFirst(boolean isSprintFirst)
	{
		this.isSprintFirst = isSprintFirst;
	}

	public boolean isSprint()
	{
		return isSprint;
	}

	public void setSprint(boolean isSprint)
	{
		this.isSprint = isSprint;
	}

	/**
	 * The accessors below are overridden to use this public field. Reads and writes through them
	 * therefore land here, even when the node is held as a SpecialExamLevelInfo.
	 */
	public int SiteLevel;

	@Override
	public int getSiteLevel()
	{
		return SiteLevel;
	}

	@Override
	public void setSiteLevel(int siteLevel)
	{
		SiteLevel = siteLevel;
	}

	private int IsUpload;
	/**
	 * Static accessor for the serialization version constant, which is always 1.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public TreeElementInfo getParent()
	{
		return parent;
	}

	public void setParent(TreeElementInfo parent)
	{
		this.parent = parent;
	}

	public boolean isHasChild()
	{
		return isHasChild;
	}

	public void setHasChild(boolean isHasChild)
	{
		this.isHasChild = isHasChild;
	}

	public boolean isExpanded()
	{
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded)
	{
		this.isExpanded = isExpanded;
	}

	public java.util.List<TreeElementInfo> getChildList()
	{
		return childList;
	}

	public void setChildList(java.util.List<TreeElementInfo> childList)
	{
		this.childList = childList;
	}

	public boolean isLastSibling()
	{
		return isLastSibling;
	}

	public void setLastSibling(boolean isLastSibling)
	{
		this.isLastSibling = isLastSibling;
	}

}
