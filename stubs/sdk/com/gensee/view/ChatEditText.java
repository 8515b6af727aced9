// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the Gensee SDK: the chat input of a live room. An emoji is inserted as its text
 * name at the cursor (the flag is not used); the chat text and the rich text are both the text
 * typed.
 */
public class ChatEditText extends EditText {
	public ChatEditText(Context context) {
		super(context);
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getChatText() {
		return getText().toString();
	}

	public String getRichText() {
		return getText().toString();
	}

	public void insertAvatar(String avatar, int flag) {
		int start = Math.max(getSelectionStart(), 0);
		getText().insert(start, avatar);
	}
}
