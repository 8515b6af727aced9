package com.solvito.newer.tiku.colorUi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resolves the ids the code hands to the colorUi widgets. An id may be a theme attribute (R.attr.x,
 * looked up in the context's theme: day or night) or a plain resource (R.drawable.x, R.color.x).
 */
public class ColorUiUtil {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	/** The attribute id of a layout value written "?attr/x" for the android attribute name, else -1. */
	public static int getAttr(AttributeSet attrs, String name) {
		if (attrs == null) {
			return -1;
		}
		String value = attrs.getAttributeValue(ANDROID, name);
		// A compiled "?attr/x" reads back as "?" plus the attribute id in decimal. A literal or
		// "@..." value gives -1, so that value never follows the theme.
		if (value != null && value.startsWith("?")) {
			try {
				return Integer.parseInt(value.substring(1));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	public static boolean isAttr(Context context, int id) {
		// 0 is never a resource id, and asking for its type name would throw.
		if (id == 0) {
			return false;
		}
		try {
			return "attr".equals(context.getResources().getResourceTypeName(id));
		} catch (Exception e) {
			return false;
		}
	}

	/** The value of an attribute in the context's theme; a plain resource id gives its own value. */
	private static TypedValue resolve(Context context, int id) {
		TypedValue value = new TypedValue();
		if (isAttr(context, id)) {
			// resolveRefs true follows references, so resourceId is set when the attribute points
			// at a resource.
			context.getTheme().resolveAttribute(id, value, true);
		} else {
			context.getResources().getValue(id, value, true);
		}
		return value;
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int id) {
		TypedValue value = resolve(context, id);
		// An attribute holding a literal colour has no resource behind it, so it is wrapped in a
		// ColorDrawable.
		if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
				&& value.resourceId == 0) {
			return new ColorDrawable(value.data);
		}
		return context.getResources().getDrawable(value.resourceId);
	}

	@SuppressWarnings("deprecation")
	public static ColorStateList getColor(Context context, int id) {
		TypedValue value = resolve(context, id);
		if (value.resourceId != 0) {
			// A colour resource may be a selector, so it is loaded as a state list.
			return context.getResources().getColorStateList(value.resourceId);
		}
		return ColorStateList.valueOf(value.data);
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, int id) {
		view.setBackgroundDrawable(getDrawable(view.getContext(), id));
	}

	/** Applies the current theme again to every colorUi view under root. */
	public static void changeTheme(View root) {
		// The root is themed first, then its children, depth-first.
		if (root instanceof ColorUiInterface) {
			((ColorUiInterface) root).applyTheme();
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				changeTheme(group.getChildAt(i));
			}
		}
	}
}
