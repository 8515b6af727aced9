package com.solvito.tiku.view;

import android.content.Context;
import android.widget.ListView;

import com.solvito.newer.tiku.colorUi.ColorUiUtil;

/**
 * A ListView that is as tall as all its rows, so several of them can be stacked inside one
 * scrolling layout.
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// it can carry. With AT_MOST, ListView then measures every row, so its height is the sum
		// of the rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * Takes a colour attribute of the current theme (R.attr.*). The divider height goes back to the
	 * drawable's, so set it afterwards.
	 */
	public void setDividerColor(int attr) {
		setDivider(ColorUiUtil.getDrawable(getContext(), attr));
	}
}
