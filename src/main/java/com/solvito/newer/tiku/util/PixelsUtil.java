/*
 * Converts dp to pixels by display density, rounding half up: 3 dp at density 1.5 gives 5.
 */
package com.solvito.newer.tiku.util;

import android.content.Context;

public class PixelsUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
