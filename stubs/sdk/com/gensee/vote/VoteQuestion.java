// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.vote;

import java.util.List;

/**
 * Stand-in for the Gensee SDK: one question of a vote; its type is "single", "multi" or "text".
 */
public class VoteQuestion {
	private String m_strText;
	private String m_strType;
	private List<VoteAnswer> m_answers;

	public VoteQuestion(String text, String type, List<VoteAnswer> answers) {
		this.m_strText = text;
		this.m_strType = type;
		this.m_answers = answers;
	}

	public String getM_strText() {
		return m_strText;
	}

	public String getM_strType() {
		return m_strType;
	}

	public List<VoteAnswer> getM_answers() {
		return m_answers;
	}
}
