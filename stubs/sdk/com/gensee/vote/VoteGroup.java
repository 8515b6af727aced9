// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.vote;

import java.util.List;

/**
 * Stand-in for the Gensee SDK: a vote published in a live room (a title and its questions).
 */
public class VoteGroup {
	private String m_strText;
	private List<VoteQuestion> m_questions;

	public VoteGroup(String text, List<VoteQuestion> questions) {
		this.m_strText = text;
		this.m_questions = questions;
	}

	public String getM_strText() {
		return m_strText;
	}

	public List<VoteQuestion> getM_questions() {
		return m_questions;
	}
}
