/*
 * A mutable holder for shared material. The id links it to the questions that use it, and the
 * content and image list are stored exactly as given.
 */
package com.solvito.tiku.info;

import java.util.List;

/**
 * 材料题（共用题干）的材料：内容与图片，按 ContextId 存放在试卷 map 中。
 */
public class ContextQuestionsInfo {

	private int ContextId;
	private String FormatContent;
	/**
	 * The setter stores the caller's list reference without copying it; the field is null until
	 * set.
	 */
	private List<String> FormatImages;

	public int getContextId() {
		return ContextId;
	}

	public void setContextId(int contextId) {
		ContextId = contextId;
	}

	public String getFormatContent() {
		return FormatContent;
	}

	public void setFormatContent(String formatContent) {
		FormatContent = formatContent;
	}

	public List<String> getFormatImages() {
		return FormatImages;
	}

	public void setFormatImages(List<String> formatImages) {
		FormatImages = formatImages;
	}
}
