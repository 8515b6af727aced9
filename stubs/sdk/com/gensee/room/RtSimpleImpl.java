// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.room;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

/**
 * Stand-in for the Gensee SDK: the live-room session a screen subclasses to receive the room's
 * events. The stand-in room is joined alone: joinWithParam answers (on the main thread) that the
 * viewer joined (onJoin, onRoomJoin(0, self), onRoomUserJoin(self)), that the microphone is usable
 * and that the room is live (onRoomPublish). leave answers onRoomLeave(0); RtSdk.release then
 * answers onRelease(0). There is no teacher, so no roll call, lottery, broadcast or mic change
 * ever arrives.
 */
public abstract class RtSimpleImpl {
	private Handler handler = new Handler(Looper.getMainLooper());
	private RtSdk rtSdk = new RtSdk(this);
	private GSVideoView videoView;
	private GSDocViewGx docView;
	private Runnable pendingJoin;
	private boolean joined;

	public RtSdk getRtSdk() {
		return rtSdk;
	}

	public void setVideoView(GSVideoView videoView) {
		this.videoView = videoView;
	}

	public void setGSDocViewGx(GSDocViewGx docView) {
		this.docView = docView;
	}

	public boolean joinWithParam(String userData, String rtParam) {
		Uri uri = Uri.parse("rt://room?" + rtParam);
		long userId = 1;
		try {
			userId = Long.parseLong(uri.getQueryParameter("userId"));
		} catch (Exception e) {
			// a room parameter without an id keeps 1, as RtComp gives
		}
		final UserInfo self = new UserInfo(userId, uri.getQueryParameter("nickName"));
		pendingJoin = new Runnable() {
			@Override
			public void run() {
				pendingJoin = null;
				joined = true;
				rtSdk.self = self;
				RTRoom.getIns().userId = self.getId();
				onJoin(true);
				onRoomJoin(0, self);
				onRoomUserJoin(self);
				onAudioMicAvailable(true);
				onRoomPublish(State.LIVE);
			}
		};
		handler.post(pendingJoin);
		return true;
	}

	public boolean leave(boolean endRoom) {
		if (pendingJoin != null) {
			handler.removeCallbacks(pendingJoin);
			pendingJoin = null;
		}
		if (!joined) {
			return false;
		}
		joined = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				onRoomLeave(0);
			}
		});
		return true;
	}

	void post(Runnable r) {
		handler.post(r);
	}

	/** reason 0: left, 1: kicked out, 2: time over, 3: room closed. */
	protected abstract void onRelease(int reason);

	protected abstract void onVideoStart();

	protected abstract void onVideoEnd();

	public abstract void onJoin(boolean bIsJoin);

	public abstract void onChatMode(int nChatMode);

	public abstract void onAudioMicAvailable(boolean bIsMicAvailable);

	public abstract void onAudioMicClosed();

	public abstract void onAudioMicOpened();

	public abstract Context onGetContext();

	public void onRoomRollcallAck(long userId) {
	}

	public void onRoomRollcall(int timeout) {
	}

	/** state 1: draw started, 2: winners (names separated by CRLF), 3: draw ended. */
	public void onLottery(byte state, String userList) {
	}

	public void onRoomUserUpdate(UserInfo userInfo) {
	}

	public void onRoomBroadcastMsg(String msg) {
	}

	public void onRoomUserJoin(UserInfo userInfo) {
	}

	public void onRoomUserLeave(UserInfo userInfo) {
	}

	public void onRoomLeave(int reason) {
	}

	/** retCode 0: joined; 1 to 6: refused. */
	public void onRoomJoin(int retCode, UserInfo self) {
	}

	public void onRoomPublish(State state) {
	}
}
