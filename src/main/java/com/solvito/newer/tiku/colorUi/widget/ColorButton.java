package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solvito.newer.tiku.colorUi.ColorUiInterface;
import com.solvito.newer.tiku.colorUi.ColorUiUtil;

/**
 * Button whose text colour and background may come from theme attributes (R.attr.x, day or night).
 * setBackgroundResource takes an attribute as well as a drawable.
 */
public class ColorButton extends Button implements ColorUiInterface {
	/**
	 * -1 means not a theme attribute; applyTheme then leaves that property as it is.
	 */
	private int attrBackground = -1;
	private int attrTextColor = -1;

	public ColorButton(Context context) {
		super(context);
	}

	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrBackground = ColorUiUtil.getAttr(attrs, "background");
		// A literal or @resource value gives -1, so it stays fixed across theme changes.
		attrTextColor = ColorUiUtil.getAttr(attrs, "textColor");
	}

	public ColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attrBackground = ColorUiUtil.getAttr(attrs, "background");
		attrTextColor = ColorUiUtil.getAttr(attrs, "textColor");
	}

	/** Text colour from an attribute (or a colour resource). */
	public void setTextColorResource(int id) {
		// Kept even for a plain colour resource; applyTheme then loads the same colour again.
		attrTextColor = id;
		setTextColor(ColorUiUtil.getColor(getContext(), id));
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
		if (attrTextColor != -1) {
			setTextColor(ColorUiUtil.getColor(getContext(), attrTextColor));
		}
	}
}
