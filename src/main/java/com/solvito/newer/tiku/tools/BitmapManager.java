package com.solvito.newer.tiku.tools;

import com.solvito.shuiwu.R;

/**
 * The icons of the study grid, one per menu type (SlidingMenuContentInfo.getType()). Type 7, the
 * pre-exam sprint, is an animation (animation-list).
 */
public class BitmapManager {
	private static BitmapManager mInstance;

	/**
	 * The instance is created on the first call. It holds no state, so every caller gets the same
	 * answers.
	 */
	public static BitmapManager getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapManager();
		}
		return mInstance;
	}

	/** The drawable resource of the grid icon for this menu type; unknown types get a plain icon. */
	public int getNormaDrawable(int type) {
		// Types 13 to 15, negative types and types above 16 all get the default icon.
		switch (type) {
		case 0:
			return R.drawable.new_grid_zhenti;
		case 1:
			return R.drawable.new_grid_mokao;
		case 2:
			return R.drawable.new_grid_zhuanxiang;
		case 3:
			return R.drawable.new_grid_kuaisu;
		case 4:
			return R.drawable.new_grid_cuoti;
		case 5:
			return R.drawable.new_grid_biaozhun;
		case 6:
			return R.drawable.new_grid_tongbu;
		case 7:
			return R.drawable.new_grid_chongci;
		case 8:
			return R.drawable.new_grid_gaopin;
		case 9:
			return R.drawable.new_grid_lianxi;
		case 10:
			return R.drawable.new_grid_moni;
		case 11:
			return R.drawable.new_grid_dashuju;
		case 12:
			return R.drawable.new_grid_tifen;
		case 16:
			return R.drawable.new_grid_jinqi;
		default:
			return R.drawable.new_grid_default;
		}
	}
}
