// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gensee.pdu.GSDocView;

/**
 * Stand-in for the Gensee SDK: the slide view the app's layouts use (a GSDocView).
 */
public class GSDocViewGx extends GSDocView {
	public GSDocViewGx(Context context) {
		super(context);
	}

	public GSDocViewGx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
