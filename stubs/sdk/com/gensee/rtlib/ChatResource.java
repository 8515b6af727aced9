// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.rtlib;

import android.content.Context;

/**
 * Stand-in for the Gensee SDK: loads the live-chat emoji resources. The stand-in has none to
 * load.
 */
public class ChatResource {
	public static void initChatResource(Context context) {
	}
}
