// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Gensee SDK: plays a recording given by vod id or by local file path (a path
 * starting with "/", which must exist). Nothing is decoded: a recording lasts DURATION ms, and
 * "playing" moves the position on the main thread, reporting onPosition every second and
 * onPlayStop at the end. play answers onInit(0, true, DURATION, no docs) then onVideoStart;
 * pause/resume/seekTo answer onPlayPause/onPlayResume/onSeek, or onError(2/3/5) when they do not
 * apply; stop halts silently; release also drops the listener.
 */
public class VODPlayer {

	public interface OnVodPlayListener {
		void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docs);

		void onPlayStop();

		void onPosition(int position);

		void onVideoSize(int position, int videoWidth, int videoHeight);

		void onPageSize(int position, int width, int height);

		void onSeek(int position);

		void onAudioLevel(int level);

		void onError(int errCode);

		void onPlayPause();

		void onPlayResume();

		void onCaching(boolean isCaching);

		void onChat(List<ChatMsg> chatMsgs);

		void onVideoStart();
	}

	public static final int DURATION = 120000;
	private static final int TICK = 1000;

	private Handler handler = new Handler(Looper.getMainLooper());
	private OnVodPlayListener listener;
	private GSVideoView videoView;
	private GSDocViewGx docView;
	private int position;
	// 0 not playing, 1 playing, 2 paused
	private int state;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			position = Math.min(position + TICK, DURATION);
			listener.onPosition(position);
			if (position >= DURATION) {
				state = 0;
				listener.onPlayStop();
			} else {
				handler.postDelayed(this, TICK);
			}
		}
	};

	public void setGSVideoView(GSVideoView videoView) {
		this.videoView = videoView;
	}

	public void setGSDocViewGx(GSDocViewGx docView) {
		this.docView = docView;
	}

	public boolean play(final String vodIdOrPath, final OnVodPlayListener listener, String extra) {
		stop();
		this.listener = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (vodIdOrPath == null || vodIdOrPath.length() == 0
						|| (vodIdOrPath.startsWith("/") && !new File(vodIdOrPath).exists())) {
					listener.onError(1);
					return;
				}
				position = 0;
				state = 1;
				listener.onInit(0, true, DURATION, new ArrayList<DocInfo>());
				listener.onVideoStart();
				handler.postDelayed(tick, TICK);
			}
		});
		return true;
	}

	public boolean pause() {
		if (state != 1) {
			return error(2);
		}
		state = 2;
		handler.removeCallbacks(tick);
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onPlayPause();
			}
		});
	}

	public boolean resume() {
		if (state != 2) {
			return error(3);
		}
		state = 1;
		handler.postDelayed(tick, TICK);
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onPlayResume();
			}
		});
	}

	public boolean seekTo(int ms) {
		if (state == 0) {
			return error(5);
		}
		position = Math.max(0, Math.min(ms, DURATION));
		final int pos = position;
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onSeek(pos);
			}
		});
	}

	public boolean stop() {
		state = 0;
		handler.removeCallbacks(tick);
		return true;
	}

	public void release() {
		stop();
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private boolean error(final int code) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onError(code);
			}
		});
		return false;
	}

	private boolean answer(final Runnable r) {
		if (listener == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					r.run();
				}
			}
		});
		return true;
	}
}
