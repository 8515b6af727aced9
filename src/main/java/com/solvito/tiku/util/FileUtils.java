package com.solvito.tiku.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * Files on external storage, named relative to its root.
 */
public class FileUtils {

	/**
	 * Ends with "/", so the dir and file names passed in are taken relative to the storage root.
	 */
	private String SDPATH;

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/**
	 * Writes the stream to dir/fileName; null when there is no stream or the write fails.
	 */
	public File write2SDFromInput(String dir, String fileName, InputStream input) {
		if (input == null) {
			return null;
		}
		File folder = new File(SDPATH + dir);
		// Result not checked: whether the folder already exists or can't be made, the write goes
		// ahead and fails in the second case.
		folder.mkdirs();
		File file = new File(folder, fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A half-written file is removed so that isFileExist does not report it.
			file.delete();
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/** Bytes as text, e.g. 2048000 gives "1.95M" and 204800 gives "200.00K". */
	public static String getFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + "M";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "G";
	}
}
