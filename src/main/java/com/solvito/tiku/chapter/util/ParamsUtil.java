package com.solvito.tiku.chapter.util;

import java.text.DecimalFormat;

/**
 * Size text for the download lists, always with two decimals.
 */
public class ParamsUtil {

	/** Bytes as megabytes with two decimals, e.g. 5242880 gives "5.00". */
	public static String byteToM(double bytes) {
		return new DecimalFormat("0.00").format(bytes / 1024 / 1024);
	}

	/** Bytes as kilobytes with two decimals, e.g. 512000 gives "500.00". */
	public static String byteToKb(long bytes) {
		return new DecimalFormat("0.00").format(bytes / 1024.0);
	}
}
