package com.solvito.tiku.img;

/**
 * Progress of an ImgInterface upload: started, failed with a reason, or done with the server's
 * reply and the stored picture's url.
 */
public interface ImgListener {
	void begin();

	void error(String msg);

	/**
	 * imageId holds the stored picture's url, not a number.
	 */
	void complete(String result, String imageId);
}
