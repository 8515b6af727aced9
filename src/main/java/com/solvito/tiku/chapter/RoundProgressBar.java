/*
 * Draws a track circle, then an arc over it from twelve o'clock whose sweep is progress/max of a
 * full turn, then the whole-number percentage centred inside. The setters only store their value
 * and redraw; onDraw works everything out from the current size.
 */
package com.solvito.tiku.chapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvito.newer.tiku.colorUi.ColorUiUtil;
import com.solvito.shuiwu.R;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, with the percentage
 * written in its middle.
 */
public class RoundProgressBar extends View {
	private int max = 100;
	private int progress = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/** A progress above max shows a full ring, one below 0 an empty one. */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float ringWidth = 4 * getResources().getDisplayMetrics().density;
		float size = Math.min(getWidth(), getHeight());
		// The radius is inset by the ring width so the stroke stays inside the view. A 100 px view
		// at density 2 gets a ring of 8 and a radius of 42, so the stroke reaches 46.
		float radius = size / 2f - ringWidth;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// For example, progress 30 with max 40 gives 0.75, a 270-degree sweep and "75%". A max of
		// 0 or less gives an empty ring.
		float fraction = max > 0 ? Math.max(0f, Math.min(1f, (float) progress / max)) : 0f;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringWidth);
		mPaint.setColor(resolveColor(R.attr.new_fenge_line));
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(resolveColor(R.attr.new_wenzi_cheng));
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, -90, 360 * fraction, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(radius * 0.6f);
		mPaint.setColor(resolveColor(R.attr.new_wenzi_shen));
		// The cast truncates, so 0.999 shows as 99% and only a full ring shows 100%.
		String text = (int) (fraction * 100) + "%";
		// The baseline is shifted by half of ascent plus descent so the text's middle sits on the
		// centre.
		canvas.drawText(text, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
	}

	private int resolveColor(int attr) {
		return ColorUiUtil.getColor(getContext(), attr).getDefaultColor();
	}
}
