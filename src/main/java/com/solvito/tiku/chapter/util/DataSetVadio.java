/*
 * Keeps chapter video downloads in a static map keyed by videoId; a LinkedHashMap keeps insertion
 * order, which the download screen uses when picking the next waiting item. All public methods
 * synchronize on the class. init loads the table, callers change entries in memory, and saveData
 * rewrites the whole table. The package-level load, save and finishedSize are shared with
 * DataSetHandout, which passes its own table and key choice.
 */
package com.solvito.tiku.chapter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.db.MyHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chapter video downloads, by videoId, in the order they were added. Changes live in memory
 * until saveData() writes the whole list to the database; init() reads it back.
 */
public class DataSetVadio {

	private static final int STATUS_FINISHED = 400;

	private static MyHelper sHelper;

	/**
	 * Starts empty so the getters work before init; init then replaces the map.
	 */
	private static Map<String, DownloadInfo> sDownloadInfos = new LinkedHashMap<String, DownloadInfo>();

	public static synchronized void init(Context context) {
		sHelper = new MyHelper(context.getApplicationContext());
		sDownloadInfos = load(sHelper, MyHelper.TABLE_DOWNLOAD_VADIO, false);
	}

	public static synchronized void saveData() {
		save(sHelper, MyHelper.TABLE_DOWNLOAD_VADIO, sDownloadInfos);
	}

	public static synchronized List<DownloadInfo> getDownloadInfos() {
		return new ArrayList<DownloadInfo>(sDownloadInfos.values());
	}

	public static synchronized DownloadInfo getDownloadInfo(String videoId) {
		return sDownloadInfos.get(videoId);
	}

	/** The status of the download, or -1 when there is none. */
	public static synchronized int getDownloadStateById(String videoId) {
		DownloadInfo downloadInfo = sDownloadInfos.get(videoId);
		// For example, an unknown videoId gives -1 rather than a null error, and a finished one
		// gives 400.
		return downloadInfo == null ? -1 : downloadInfo.getStatus();
	}

	/** Adds the download unless one with its videoId is listed already. */
	public static synchronized void addDownloadInfo(DownloadInfo downloadInfo) {
		// A second add with the same videoId is ignored and the first object stays.
		if (!sDownloadInfos.containsKey(downloadInfo.getVideoId())) {
			sDownloadInfos.put(downloadInfo.getVideoId(), downloadInfo);
		}
	}

	public static synchronized void removeDownloadInfo(String videoId) {
		sDownloadInfos.remove(videoId);
	}

	public static synchronized void updateDownloadInfo(DownloadInfo downloadInfo) {
		// Overwrites the entry for this videoId; if it was removed in the meantime, it is appended
		// again at the end.
		sDownloadInfos.put(downloadInfo.getVideoId(), downloadInfo);
	}

	/** Bytes of the finished downloads (chapterSize is in KB). */
	public static synchronized float getDownloadSize() {
		return finishedSize(sDownloadInfos);
	}

	static float finishedSize(Map<String, DownloadInfo> downloadInfos) {
		float size = 0;
		for (DownloadInfo downloadInfo : downloadInfos.values()) {
			if (downloadInfo.getStatus() == STATUS_FINISHED) {
				// Only status 400 counts, with KB turned into bytes, e.g. chapterSize 2048 adds
				// 2097152.
				size += downloadInfo.getChapterSize() * 1024;
			}
		}
		return size;
	}

	/** Reads a download table, keyed by handoutId or by videoId. */
	static Map<String, DownloadInfo> load(MyHelper helper, String table, boolean byHandoutId) {
		Map<String, DownloadInfo> downloadInfos = new LinkedHashMap<String, DownloadInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordering by _id brings rows back in the order save wrote them; a repeated key overwrites
		// the earlier object but keeps its first position.
		Cursor cursor = db.query(table, null, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				DownloadInfo downloadInfo = new DownloadInfo(
						cursor.getString(cursor.getColumnIndexOrThrow("videoId")),
						cursor.getInt(cursor.getColumnIndexOrThrow("progress")),
						cursor.getString(cursor.getColumnIndexOrThrow("progressText")),
						cursor.getInt(cursor.getColumnIndexOrThrow("status")),
						cursor.getString(cursor.getColumnIndexOrThrow("name")),
						cursor.getInt(cursor.getColumnIndexOrThrow("chapterCourseId")),
						cursor.getInt(cursor.getColumnIndexOrThrow("handoutId")),
						cursor.getString(cursor.getColumnIndexOrThrow("handoutURL")),
						cursor.getInt(cursor.getColumnIndexOrThrow("siteId")),
						cursor.getFloat(cursor.getColumnIndexOrThrow("chapterSize")),
						cursor.getInt(cursor.getColumnIndexOrThrow("parentSiteId")),
						cursor.getInt(cursor.getColumnIndexOrThrow("subjectId")),
						cursor.getLong(cursor.getColumnIndexOrThrow("createTime")));
				downloadInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				// Handout tables are keyed by handoutId and video tables by videoId, so the same
				// row layout serves both.
				downloadInfos.put(byHandoutId ? downloadInfo.getHandoutId() : downloadInfo.getVideoId(), downloadInfo);
			}
		} finally {
			cursor.close();
		}
		return downloadInfos;
	}

	/** Replaces the table's rows with the list, in its order. */
	static void save(MyHelper helper, String table, Map<String, DownloadInfo> downloadInfos) {
		// Before init, sHelper is null and nothing is written.
		if (helper == null) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and every insert commit together, so a failure partway leaves the old rows
		// instead of a half-written table.
		db.beginTransaction();
		try {
			// Every row is dropped and the map rewritten, so removals need no separate delete.
			db.delete(table, null, null);
			ContentValues values = new ContentValues();
			for (DownloadInfo downloadInfo : downloadInfos.values()) {
				values.clear();
				values.put("videoId", downloadInfo.getVideoId());
				values.put("progress", downloadInfo.getProgress());
				values.put("progressText", downloadInfo.getProgressText());
				values.put("status", downloadInfo.getStatus());
				values.put("name", downloadInfo.getName());
				values.put("chapterCourseId", downloadInfo.getChapterCourseId());
				values.put("handoutId", downloadInfo.getIntHandoutId());
				values.put("handoutURL", downloadInfo.getHandoutURL());
				values.put("siteId", downloadInfo.getSiteId());
				values.put("chapterSize", downloadInfo.getChapterSize());
				values.put("parentSiteId", downloadInfo.getParentSiteId());
				values.put("subjectId", downloadInfo.getSubjectId());
				values.put("createTime", downloadInfo.getCreateTime());
				// Rows get fresh ids on every save; the id from this insert is written back to the
				// object, and a failed insert gives -1.
				downloadInfo.setId((int) db.insert(table, null, values));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
