package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.solvito.newer.tiku.colorUi.ColorUiInterface;
import com.solvito.newer.tiku.colorUi.ColorUiUtil;

/**
 * ListView whose background and divider may come from theme attributes (R.attr.x, day or night),
 * given in the layout as "?attr/x". The divider keeps its height across theme changes.
 */
public class ColorListView extends ListView implements ColorUiInterface {
	private int attrBackground = -1;
	private int attrDivider = -1;

	public ColorListView(Context context) {
		super(context);
	}

	public ColorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrBackground = ColorUiUtil.getAttr(attrs, "background");
		attrDivider = ColorUiUtil.getAttr(attrs, "divider");
	}

	@Override
	public void applyTheme() {
		if (attrBackground != -1) {
			ColorUiUtil.setBackground(this, attrBackground);
		}
		if (attrDivider != -1) {
			// setDivider resets the divider height to the new drawable's intrinsic height. The old
			// height is saved first and restored afterwards.
			int height = getDividerHeight();
			setDivider(ColorUiUtil.getDrawable(getContext(), attrDivider));
			setDividerHeight(height);
		}
	}
}
