// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;

/**
 * Stand-in for the Gensee SDK: looks up a live room from its InitParam. There is no Gensee site
 * here, so any room with a domain, a number and a service type is found: onInited gets the room
 * parameter (the viewer's name and id, read back by RtSimpleImpl.joinWithParam); otherwise
 * onErr(-107) (bad InitParam) or onErr(-106) (no service type). Answers come on the main thread.
 */
public class RtComp {

	public interface Callback {
		void onInited(String rtParam);

		void onErr(int errCode);
	}

	private Callback callback;
	private Handler handler = new Handler(Looper.getMainLooper());

	public RtComp(Context context, Callback callback) {
		this.callback = callback;
	}

	/** Every stand-in join is an attendee join, so there is nothing to switch. */
	public void setbAttendeeOnly(boolean attendeeOnly) {
	}

	public boolean initWithGensee(final InitParam param) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (param == null || isEmpty(param.getDomain()) || isEmpty(param.getNumber())) {
					callback.onErr(-107);
				} else if (param.getServiceType() == null) {
					callback.onErr(-106);
				} else {
					String nickName = param.getNickName() == null ? "" : param.getNickName();
					// A viewer without an id (the app sets none when its phone number is not a
					// number) gets 1.
					long userId = param.getUserId() != 0 ? param.getUserId() : 1;
					callback.onInited(new Uri.Builder()
							.appendQueryParameter("nickName", nickName)
							.appendQueryParameter("userId", "" + userId)
							.build().getEncodedQuery());
				}
			}
		});
		return true;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
