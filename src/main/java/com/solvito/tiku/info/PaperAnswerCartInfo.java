/*
 * Serializable answer-sheet entry: a question ID, its positions in paper and item, and an int
 * answered flag.
 */
package com.solvito.tiku.info;

import java.io.Serializable;

public class PaperAnswerCartInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int qustionId;
	public int postionInPaper;
	public int postionInItem;
	public int isAnswered;
}
