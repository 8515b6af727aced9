// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.vote;

/**
 * Stand-in for the Gensee SDK: one option of a vote question and whether the viewer chose it.
 */
public class VoteAnswer {
	private String m_strText;
	private boolean m_bChoose;

	public VoteAnswer(String text) {
		this.m_strText = text;
	}

	public String getM_strText() {
		return m_strText;
	}

	public boolean isM_bChoose() {
		return m_bChoose;
	}

	public void setM_bChoose(boolean choose) {
		this.m_bChoose = choose;
	}
}
