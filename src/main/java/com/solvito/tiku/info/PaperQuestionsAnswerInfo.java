/*
 * A mutable holder for a question's answer data. Both lists are stored by the reference passed to
 * the setter, and every field is null until set.
 */
package com.solvito.tiku.info;

import java.util.List;

/**
 * 小题的答案与解析：正确答案列表、解析文字与图片、解析视频。
 */
public class PaperQuestionsAnswerInfo {

	/**
	 * This is a list, so one question can carry more than one correct answer, for example two
	 * right options in a multiple-choice item.
	 */
	private List<String> AnswerArray;
	private String FormatContent;
	private List<String> FormatImages;
	/**
	 * VideoSrc and VId are separate strings, and nothing here ties one to the other.
	 */
	private String VideoSrc;
	private String VId;

	public List<String> getAnswerArray() {
		return AnswerArray;
	}

	public void setAnswerArray(List<String> answerArray) {
		AnswerArray = answerArray;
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

	public String getVideoSrc() {
		return VideoSrc;
	}

	public void setVideoSrc(String videoSrc) {
		VideoSrc = videoSrc;
	}

	public String getVId() {
		return VId;
	}

	public void setVId(String vId) {
		VId = vId;
	}
}
