package com.solvito.tiku.img;

import android.widget.ImageView;

/**
 * Uploads a local picture (shown in the given view, if any) and reports to the listener.
 */
public interface ImgInterface {
	/**
	 * The result reaches the caller only through listener; the method itself returns nothing.
	 */
	void imgUpLoad(String url, String filePath, ImageView mIvPhoto, ImgListener listener);
}
