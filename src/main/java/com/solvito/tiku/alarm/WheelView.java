package com.solvito.tiku.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvito.newer.tiku.colorUi.ColorUiUtil;
import com.solvito.shuiwu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the current item sits in the middle between two lines, with
 * (visible items - 1) / 2 neighbours above and below. Dragging turns the wheel one item per item
 * height; a cyclic wheel wraps from the last item to the first. Every change of the current item
 * is reported to the changing listeners.
 */
public class WheelView extends View {
	/** Text size of the items, in pixels. */
	public int TEXT_SIZE;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private String label = "";
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastY;
	private float mScrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 18 sp in pixels, so the wheel follows the user's font size setting.
		TEXT_SIZE = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public NumericWheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps from either side: with 24 items, -1 becomes 23 and 25 becomes 1.
			index = ((index % count) + count) % count;
		}
		// Listeners hear only real changes; setting the current index again is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// 1.5 times the text size, giving room between rows: 54 px text makes 81 px rows.
		return TEXT_SIZE * 3 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(TEXT_SIZE);
		// Wide enough for four digits plus the label, which follows only the middle item.
		int width = (int) mPaint.measureText("0000" + label) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		mPaint.setTextSize(TEXT_SIZE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(resolveColor(R.attr.new_fenge_line));
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);

		int count = adapter.getItemsCount();
		// One row beyond the visible ones on each side, so rows slide in while dragging: 5 visible
		// items draw from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			// On a non-cyclic wheel an index past either end gets null from the adapter and is
			// skipped.
			if (isCyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			mPaint.setColor(resolveColor(i == 0 ? R.attr.new_wenzi_shen : R.attr.new_wenzi_qian));
			// The drag offset moves every row with the finger until it is traded for an item
			// change.
			float y = centerY + i * itemHeight + mScrollOffset;
			// the baseline that puts the text's middle on y
			float baseline = y - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(i == 0 ? text + label : text, centerX, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// dragging down by one item height brings the item above into the middle
			while (mScrollOffset > itemHeight / 2f && (isCyclic || currentItem > 0)) {
				mScrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// Dragging up by one item height brings the item below into the middle. On a
			// non-cyclic wheel both loops stop at the ends and the offset just grows.
			while (mScrollOffset < -itemHeight / 2f && (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
				mScrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the wheel snaps to the current item; there is no fling.
			mScrollOffset = 0;
			invalidate();
			break;
		}
		// Taking the down event is what delivers the following moves.
		return true;
	}

	private int resolveColor(int attr) {
		return ColorUiUtil.getColor(getContext(), attr).getDefaultColor();
	}
}
