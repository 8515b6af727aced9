// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;

import java.util.List;

/**
 * Stand-in for the Gensee SDK: looks up a recording (VOD) on a Gensee site. There is no site
 * here: a recording with a domain and a number is found and its vod id is its number
 * (onVodObject(number)); VODPlayer and VodDownLoader take that id. Without a domain or number:
 * onVodErr(-107); without a service type: onVodErr(-106). Answers come on the main thread.
 */
public class VodSite {

	public interface OnVodListener {
		void onVodObject(String vodId);

		void onVodErr(int errCode);

		void onVodDetail(VodObject vodObject);

		void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more);

		void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more);
	}

	private OnVodListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public VodSite(Context context) {
	}

	public void setVodListener(OnVodListener listener) {
		this.listener = listener;
	}

	public void getVodObject(final InitParam param) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (param == null || isEmpty(param.getDomain()) || isEmpty(param.getNumber())) {
					listener.onVodErr(-107);
				} else if (param.getServiceType() == null) {
					listener.onVodErr(-106);
				} else {
					listener.onVodObject(param.getNumber());
				}
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
