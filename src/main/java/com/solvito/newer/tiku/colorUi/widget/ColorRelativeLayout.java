package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solvito.newer.tiku.colorUi.ColorUiInterface;
import com.solvito.newer.tiku.colorUi.ColorUiUtil;

/**
 * RelativeLayout whose background may come from a theme attribute (R.attr.x, day or night).
 * setBackgroundResource takes an attribute as well as a drawable.
 */
public class ColorRelativeLayout extends RelativeLayout implements ColorUiInterface {
	/**
	 * -1 means not a theme attribute; applyTheme leaves the background alone.
	 */
	private int attrBackground = -1;

	public ColorRelativeLayout(Context context) {
		super(context);
	}

	public ColorRelativeLayout(Context context, AttributeSet attrs) {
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
