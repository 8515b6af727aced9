/*
 * Opens "tiku.db" and creates its five tables on first use. The two chapter download tables come
 * from one createDownloadTable call each, so their columns match what DataSetVadio.load reads and
 * save writes. Any version change drops every table and recreates them empty.
 */
package com.solvito.tiku.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: replay downloads (TABLE_NAME, for DatabaseUtil), downloaded papers and the
 * remembered account (for ExamProvider), and the chapter video/handout download lists.
 */
public class MyHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "tiku.db";
	/**
	 * Raising this makes onUpgrade run, which discards every stored row in all tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME = "livevod";
	public static final String TABLE_EXAM_DOWNLOAD = "exam_download";
	public static final String TABLE_ACCOUNT = "account";
	public static final String TABLE_DOWNLOAD_VADIO = "download_vadio";
	public static final String TABLE_DOWNLOAD_HANDOUT = "download_handout";

	public MyHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " number TEXT, vodid TEXT, parentid TEXT, parentname TEXT, status TEXT, localPath TEXT, size TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_EXAM_DOWNLOAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " " + ExamORM.ExamDownloadColumns.PAPER_ID + " INTEGER,"
				+ " " + ExamORM.ExamDownloadColumns.PAPER_CONTENT + " TEXT,"
				+ " " + ExamORM.ExamDownloadColumns.USER_ID + " INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " " + ExamORM.AccountColumns.USER_NAME + " TEXT,"
				+ " " + ExamORM.AccountColumns.PASSWORD + " TEXT,"
				+ " " + ExamORM.AccountColumns.USER_ID + " INTEGER,"
				+ " " + ExamORM.AccountColumns.LAST_TIME + " INTEGER,"
				+ " " + ExamORM.AccountColumns.IS_AUTO_LOGIN + " INTEGER)");
		// Both download lists share one layout, so DataSetVadio.load and save can serve either
		// table.
		createDownloadTable(db, TABLE_DOWNLOAD_VADIO);
		createDownloadTable(db, TABLE_DOWNLOAD_HANDOUT);
	}

	private void createDownloadTable(SQLiteDatabase db, String table) {
		// Column names here must match the strings in DataSetVadio.load and save; load uses
		// getColumnIndexOrThrow, so a renamed column throws.
		db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " videoId TEXT, progress INTEGER, progressText TEXT, status INTEGER, name TEXT,"
				+ " chapterCourseId INTEGER, handoutId INTEGER, handoutURL TEXT, siteId INTEGER,"
				+ " chapterSize REAL, parentSiteId INTEGER, subjectId INTEGER, createTime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is attempted: every table, including the account and paper tables, is
		// dropped and rebuilt empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM_DOWNLOAD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_VADIO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_HANDOUT);
		onCreate(db);
	}
}
