// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.callback;

import com.gensee.card.Card;
import com.gensee.vote.VoteGroup;

/**
 * Stand-in for the Gensee SDK: the vote and answer-card events of a live room.
 */
public interface IVoteCallBack {
	void onVoteAdd(VoteGroup voteGroup);

	void onVoteDel(VoteGroup voteGroup);

	void onVotePublish(VoteGroup voteGroup);

	void onVotePublishResult(VoteGroup voteGroup);

	void onVoteSubmit(VoteGroup voteGroup);

	void onVoteDeadline(VoteGroup voteGroup);

	void onVoteJoinConfirm(boolean bRet);

	void onVotePostUrl(String url, long userId);

	void onCardPublish(Card card);

	void onCardResultPublish(int id, int total, int[] right, int[] counts);

	void onCardSubmit(long userId, int[] choices);

	void onCardEnd();
}
