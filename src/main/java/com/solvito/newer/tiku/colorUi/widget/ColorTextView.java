package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvito.newer.tiku.colorUi.ColorUiInterface;
import com.solvito.newer.tiku.colorUi.ColorUiUtil;

/**
 * TextView whose text colour, background and right drawable may come from theme attributes
 * (R.attr.x, day or night), given in the layout as "?attr/x" or by the setters below.
 */
public class ColorTextView extends TextView implements ColorUiInterface {
	private int attrBackground = -1;
	private int attrTextColor = -1;
	/**
	 * Set only through setDrawRight; a drawableRight in the layout is not followed.
	 */
	private int attrDrawRight = -1;

	public ColorTextView(Context context) {
		super(context);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrBackground = ColorUiUtil.getAttr(attrs, "background");
		attrTextColor = ColorUiUtil.getAttr(attrs, "textColor");
	}

	public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attrBackground = ColorUiUtil.getAttr(attrs, "background");
		attrTextColor = ColorUiUtil.getAttr(attrs, "textColor");
	}

	/** Text colour from an attribute (or a colour resource). */
	public void setColorResource(int id) {
		attrTextColor = id;
		setTextColor(ColorUiUtil.getColor(getContext(), id));
	}

	/** Background from an attribute (or a drawable/colour resource). */
	public void setBackResource(int id) {
		// Stored unchecked, so a plain resource id is also applied again on every theme change.
		attrBackground = id;
		ColorUiUtil.setBackground(this, id);
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (ColorUiUtil.isAttr(getContext(), resid)) {
			setBackResource(resid);
		} else {
			attrBackground = -1;
			super.setBackgroundResource(resid);
		}
	}

	/** Drawable on the right of the text from an attribute; -1 removes it. */
	public void setDrawRight(int id) {
		attrDrawRight = id;
		Drawable right = null;
		// -1 means no drawable; any other id must resolve.
		if (id != -1) {
			right = ColorUiUtil.getDrawable(getContext(), id);
		}
		Drawable[] drawables = getCompoundDrawables();
		if (right != null) {
			// setCompoundDrawables draws nothing without bounds; these give the drawable its
			// natural size.
			right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
		}
		// Left, top and bottom drawables are kept; only the right one is replaced.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public void applyTheme() {
		if (attrBackground != -1) {
			ColorUiUtil.setBackground(this, attrBackground);
		}
		if (attrTextColor != -1) {
			setTextColor(ColorUiUtil.getColor(getContext(), attrTextColor));
		}
		if (attrDrawRight != -1) {
			// Resolves the attribute again in the current theme.
			setDrawRight(attrDrawRight);
		}
	}
}
