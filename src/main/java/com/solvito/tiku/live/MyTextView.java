package com.solvito.tiku.live;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solvito.tiku.inter.MyTouch;

/**
 * A chat line: shows the message HTML and makes the sender's name in it tappable; a tap on the
 * name calls touch.down().
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRichText(String name, String html, final MyTouch touch) {
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		// A null or empty name gives -1, so nothing becomes tappable. Only the first place the
		// name occurs in the text is linked.
		int start = name == null || name.length() == 0 ? -1 : text.toString().indexOf(name);
		if (start >= 0) {
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					touch.down();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// keeps the name's own colour, without an underline
				}
			}, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without LinkMovementMethod the ClickableSpan would not receive taps.
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		setText(text);
	}
}
