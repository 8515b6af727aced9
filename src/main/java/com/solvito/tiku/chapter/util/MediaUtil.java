package com.solvito.tiku.chapter.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Target files of the chapter downloads: videos in CCDownload/Chapter, handouts in
 * CCDownload/Handout on external storage (the folders Utils.getChapterDownloadSize measures).
 */
public class MediaUtil {

	private static final String VADIO_DIR = "CCDownload/Chapter";
	private static final String HANDOUT_DIR = "CCDownload/Handout";

	public static File createVadioFile(String videoId) {
		// The file name is the videoId plus ".mp4".
		return createFile(VADIO_DIR, videoId + ".mp4");
	}

	public static File createHandoutFile(String handoutId) {
		return createFile(HANDOUT_DIR, handoutId + ".html");
	}

	/** The file, made empty if new; null without storage or when it cannot be made. */
	private static File createFile(String dirName, String fileName) {
		// Null unless external storage is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.v("MediaUtil", "mkdirs failed: " + dir.getAbsolutePath());
			return null;
		}
		File file = new File(dir, fileName);
		try {
			if (!file.exists()) {
				// An existing file is returned as it is; only a missing one is created empty.
				file.createNewFile();
			}
		} catch (IOException e) {
			Log.v("MediaUtil", "createNewFile failed: " + e.getMessage());
			return null;
		}
		return file;
	}
}
