/*
 * Keeps chapter handout downloads in a static map keyed by handoutId, in insertion order, reusing
 * DataSetVadio's load, save and size code on its own table. Changes stay in memory until saveData;
 * init must run first, since save does nothing while sHelper is null.
 */
package com.solvito.tiku.chapter.util;

import android.content.Context;

import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.db.MyHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chapter handout downloads, by handoutId, kept like DataSetVadio keeps the videos.
 */
public class DataSetHandout {

	private static MyHelper sHelper;

	private static Map<String, DownloadInfo> sDownloadInfos = new LinkedHashMap<String, DownloadInfo>();

	public static synchronized void init(Context context) {
		sHelper = new MyHelper(context.getApplicationContext());
		// Replaces the whole map with the table's rows ordered by _id, so a second init drops
		// unsaved changes.
		sDownloadInfos = DataSetVadio.load(sHelper, MyHelper.TABLE_DOWNLOAD_HANDOUT, true);
	}

	public static synchronized void saveData() {
		DataSetVadio.save(sHelper, MyHelper.TABLE_DOWNLOAD_HANDOUT, sDownloadInfos);
	}

	public static synchronized List<DownloadInfo> getDownloadInfos() {
		// A new list, so callers can loop while the map changes, though the DownloadInfo objects
		// themselves are shared.
		return new ArrayList<DownloadInfo>(sDownloadInfos.values());
	}

	public static synchronized DownloadInfo getDownloadInfo(String handoutId) {
		return sDownloadInfos.get(handoutId);
	}

	/** Adds the download unless one with its handoutId is listed already. */
	public static synchronized void addDownloadInfo(DownloadInfo downloadInfo) {
		// A duplicate keeps the first object; use updateDownloadInfo to replace it.
		if (!sDownloadInfos.containsKey(downloadInfo.getHandoutId())) {
			sDownloadInfos.put(downloadInfo.getHandoutId(), downloadInfo);
		}
	}

	public static synchronized void removeDownloadInfo(String handoutId) {
		sDownloadInfos.remove(handoutId);
	}

	public static synchronized void updateDownloadInfo(DownloadInfo downloadInfo) {
		// Replaces an existing entry in place, keeping its position, or appends a new one.
		sDownloadInfos.put(downloadInfo.getHandoutId(), downloadInfo);
	}

	/** Bytes of the finished downloads. */
	public static synchronized float getDownloadSize() {
		return DataSetVadio.finishedSize(sDownloadInfos);
	}
}
