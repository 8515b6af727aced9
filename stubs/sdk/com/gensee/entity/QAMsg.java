// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.entity;

/**
 * Stand-in for the Gensee SDK: one question of a live room's Q&A with its answer ("" while
 * unanswered) and the time it was asked (ms).
 */
public class QAMsg {
	private String question;
	private String questionOwner;
	private String answer;
	private String answerOwner;
	private long time;

	public QAMsg(String question, String questionOwner, String answer, String answerOwner, long time) {
		this.question = question;
		this.questionOwner = questionOwner;
		this.answer = answer;
		this.answerOwner = answerOwner;
		this.time = time;
	}

	public String getQuestion() {
		return question;
	}

	public String getQuestionOwner() {
		return questionOwner;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnswerOwner() {
		return answerOwner;
	}

	public long getTime() {
		return time;
	}
}
