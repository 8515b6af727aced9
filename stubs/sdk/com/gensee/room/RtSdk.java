// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.room;

import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IQACallBack;
import com.gensee.callback.IVoteCallBack;
import com.gensee.entity.QAMsg;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.vote.VoteGroup;

/**
 * Stand-in for the Gensee SDK: the requests a viewer sends to the live room. In the stand-in
 * room the viewer is alone, so what is sent comes straight back to the viewer's own callbacks
 * on the main thread: a public chat to onChatWithPublic, a private chat to onChatToPersion, a
 * question to onQa (unanswered), a submitted vote to onVoteSubmit and then onVotePublishResult
 * (the result of a vote only the viewer answered). Each request answers its OnTaskRet (may be
 * null); requests before the join is done answer false. There is no audio: the speaker, mic,
 * hand-up and roll-call requests only answer.
 */
public class RtSdk {
	private RtSimpleImpl room;
	UserInfo self;
	private IChatCallBack chatCallback;
	private IVoteCallBack voteCallback;
	private IQACallBack qaCallback;

	RtSdk(RtSimpleImpl room) {
		this.room = room;
	}

	public UserInfo getSelfUserInfo() {
		return self;
	}

	public void setChatCallback(IChatCallBack callback) {
		this.chatCallback = callback;
	}

	public void setVoteCallback(IVoteCallBack callback) {
		this.voteCallback = callback;
	}

	public void setQACallback(IQACallBack callback) {
		this.qaCallback = callback;
	}

	public boolean chatWithPublic(final String text, final String rich, OnTaskRet ret) {
		if (self == null) {
			return answer(ret, false);
		}
		room.post(new Runnable() {
			@Override
			public void run() {
				if (chatCallback != null) {
					chatCallback.onChatWithPublic(self, text, rich);
				}
			}
		});
		return answer(ret, true);
	}

	public boolean chatWithPersion(final String text, final String rich, final long userId, OnTaskRet ret) {
		if (self == null) {
			return answer(ret, false);
		}
		room.post(new Runnable() {
			@Override
			public void run() {
				if (chatCallback != null) {
					chatCallback.onChatToPersion(userId, text, rich);
				}
			}
		});
		return answer(ret, true);
	}

	public boolean qaAddQuestion(final String question, OnTaskRet ret) {
		if (self == null) {
			return answer(ret, false);
		}
		room.post(new Runnable() {
			@Override
			public void run() {
				if (qaCallback != null) {
					qaCallback.onQa(new QAMsg(question, self.getName(), "", "", System.currentTimeMillis()));
				}
			}
		});
		return answer(ret, true);
	}

	public boolean voteSubmit(final VoteGroup group, OnTaskRet ret) {
		if (self == null || group == null) {
			return answer(ret, false);
		}
		room.post(new Runnable() {
			@Override
			public void run() {
				if (voteCallback != null) {
					voteCallback.onVoteSubmit(group);
					voteCallback.onVotePublishResult(group);
				}
			}
		});
		return answer(ret, true);
	}

	public boolean roomHandup(String data, OnTaskRet ret) {
		return answer(ret, self != null);
	}

	public boolean roomHanddown(boolean bRet, OnTaskRet ret) {
		return answer(ret, self != null);
	}

	public boolean roomRollcallAck(OnTaskRet ret) {
		return answer(ret, self != null);
	}

	public boolean audioCloseMic(OnTaskRet ret) {
		return answer(ret, true);
	}

	public boolean audioOpenSpeaker(OnTaskRet ret) {
		return answer(ret, true);
	}

	public boolean audioCloseSpeaker(OnTaskRet ret) {
		return answer(ret, true);
	}

	/** Ends the session: answers ret, then the room's onRelease(0). */
	public boolean release(OnTaskRet ret) {
		room.post(new Runnable() {
			@Override
			public void run() {
				room.onRelease(0);
			}
		});
		return answer(ret, true);
	}

	private boolean answer(final OnTaskRet ret, final boolean ok) {
		if (ret != null) {
			room.post(new Runnable() {
				@Override
				public void run() {
					ret.onTaskRet(ok, 0, ok ? "" : "未加入直播间");
				}
			});
		}
		return ok;
	}
}
