// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.callback;

import com.gensee.entity.QAMsg;

/**
 * Stand-in for the Gensee SDK: the question-and-answer events of a live room. A question the
 * viewer asks comes back here (unanswered, since the stand-in room has no teacher).
 */
public interface IQACallBack {
	void onQa(QAMsg msg);
}
