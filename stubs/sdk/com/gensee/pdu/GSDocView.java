// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Gensee SDK: the view a live room or recording shows its slides in. The
 * stand-in has no slides; it keeps the show mode (1 = fill, 0 = adapt) and reports single and
 * double taps to its listener.
 */
public class GSDocView extends View {

	public interface OnDocViewEventListener {
		boolean onDoubleClicked(GSDocView docView);

		boolean onSingleClicked(GSDocView docView);

		boolean onEndHDirection(GSDocView docView, int type);
	}

	private int showMode;
	private OnDocViewEventListener listener;
	private GestureDetector detector;

	public GSDocView(Context context) {
		this(context, null);
	}

	public GSDocView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return listener != null && listener.onSingleClicked(GSDocView.this);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return listener != null && listener.onDoubleClicked(GSDocView.this);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
		this.listener = listener;
	}

	public void showFillView() {
		showMode = 1;
	}

	public void showAdaptView() {
		showMode = 0;
	}

	public int getShowMode() {
		return showMode;
	}
}
