package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solvito.newer.tiku.colorUi.ColorUiInterface;
import com.solvito.newer.tiku.colorUi.ColorUiUtil;

/**
 * LinearLayout whose background may come from a theme attribute (R.attr.x, day or night).
 * setBackgroundResource takes an attribute as well as a drawable.
 */
public class ColorLinearLayout extends LinearLayout implements ColorUiInterface {
	/**
	 * -1 means not a theme attribute; applyTheme leaves the background alone.
	 */
	private int attrBackground = -1;

	public ColorLinearLayout(Context context) {
		super(context);
	}

	public ColorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrBackground = ColorUiUtil.getAttr(attrs, "background");
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (ColorUiUtil.isAttr(getContext(), resid)) {
			attrBackground = resid;
			ColorUiUtil.setBackground(this, resid);
		} else {
			// A plain drawable stops following the theme.
			attrBackground = -1;
			super.setBackgroundResource(resid);
		}
	}

	@Override
	public void applyTheme() {
		if (attrBackground != -1) {
			ColorUiUtil.setBackground(this, attrBackground);
		}
	}
}
