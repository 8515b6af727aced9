/*
 * A plain mutable holder for one community post or reply, filled through setters and read back
 * through getters. No setter checks its value, so each string stays null until set and both ints
 * default to 0.
 */
package com.solvito.tiku.info;

/**
 * 社区发帖或回帖的内容：标题、正文、可选的图片与语音文件（路径为 "" 表示没有）。
 */
public class AddPostInfo {

	private int TopicId;
	private String PostTitle;
	private String TopicSummary;
	private String NickName;
	/**
	 * The reply target's id and nickname stay null unless a caller sets them, like every string
	 * field here.
	 */
	private String ReplyUserId;
	private String ReplyUserNickName;
	/**
	 * Both file fields stay null until set, which is different from the "" that marks no
	 * attachment.
	 */
	private String ImageFile;
	private String VoiceFile;
	/**
	 * A plain int with no range check; it is 0 until set.
	 */
	private int AudioLen;

	public int getTopicId() {
		return TopicId;
	}

	public void setTopicId(int topicId) {
		TopicId = topicId;
	}

	public String getPostTitle() {
		return PostTitle;
	}

	public void setPostTitle(String postTitle) {
		PostTitle = postTitle;
	}

	public String getTopicSummary() {
		return TopicSummary;
	}

	public void setTopicSummary(String topicSummary) {
		TopicSummary = topicSummary;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getReplyUserId() {
		return ReplyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		ReplyUserId = replyUserId;
	}

	public String getReplyUserNickName() {
		return ReplyUserNickName;
	}

	public void setReplyUserNickName(String replyUserNickName) {
		ReplyUserNickName = replyUserNickName;
	}

	public String getImageFile() {
		return ImageFile;
	}

	public void setImageFile(String imageFile) {
		ImageFile = imageFile;
	}

	public String getVoiceFile() {
		return VoiceFile;
	}

	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}

	public int getAudioLen() {
		return AudioLen;
	}

	public void setAudioLen(int audioLen) {
		AudioLen = audioLen;
	}
}
