/*
 * Keeps the theme attribute ids behind the background and the image, so applyTheme can resolve
 * them again from the current theme. The ids come from "?attr/x" layout values or from the
 * setters. A plain resource given to a setter clears the matching id, so a later theme change
 * leaves that value alone.
 */
package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solvito.newer.tiku.colorUi.ColorUiInterface;
import com.solvito.newer.tiku.colorUi.ColorUiUtil;

/**
 * ImageView whose image and background may come from theme attributes (R.attr.x, day or night).
 * An image set with setImageResource is kept through theme changes.
 */
public class ColorImageView extends ImageView implements ColorUiInterface {
	/**
	 * -1 means the value is not tied to an attribute, and applyTheme skips it.
	 */
	private int attrBackground = -1;
	private int attrSrc = -1;

	public ColorImageView(Context context) {
		super(context);
	}

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrBackground = ColorUiUtil.getAttr(attrs, "background");
		attrSrc = ColorUiUtil.getAttr(attrs, "src");
	}

	public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attrBackground = ColorUiUtil.getAttr(attrs, "background");
		attrSrc = ColorUiUtil.getAttr(attrs, "src");
	}

	/** Image from an attribute, or a drawable resource. */
	public void setImageRes(int id) {
		if (ColorUiUtil.isAttr(getContext(), id)) {
			attrSrc = id;
			// Sets the drawable without going through setImageResource, whose override would reset
			// attrSrc to -1 right after it was stored.
			super.setImageDrawable(ColorUiUtil.getDrawable(getContext(), id));
		} else {
			setImageResource(id);
		}
	}

	@Override
	public void setImageResource(int resId) {
		// Cleared first, so a theme change does not swap this fixed image back to an attribute
		// image.
		attrSrc = -1;
		super.setImageResource(resId);
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (ColorUiUtil.isAttr(getContext(), resid)) {
			attrBackground = resid;
			ColorUiUtil.setBackground(this, resid);
		} else {
			attrBackground = -1;
			super.setBackgroundResource(resid);
		}
	}

	@Override
	public void applyTheme() {
		if (attrBackground != -1) {
			ColorUiUtil.setBackground(this, attrBackground);
		}
		if (attrSrc != -1) {
			super.setImageDrawable(ColorUiUtil.getDrawable(getContext(), attrSrc));
		}
	}
}
