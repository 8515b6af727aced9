/*
 * Content provider over two tables of the MyHelper database, the downloaded papers and the
 * account. A UriMatcher maps each of the two URIs to its table, and every call resolves the table
 * first, so any other URI throws. Writes notify observers of the URI, and query registers its
 * cursor for those notifications so open lists can refresh.
 */
package com.solvito.tiku.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Downloaded papers and the remembered account, for ExamORM. The SQL of ExamORM passes through
 * unchanged as selection and order.
 */
public class ExamProvider extends ContentProvider {

	private static final String AUTHORITY = "com.solvito.shuiwu.examprovider";

	public static final Uri TABLE_EXAM_DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/" + MyHelper.TABLE_EXAM_DOWNLOAD);

	public static final Uri TABLE_ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + MyHelper.TABLE_ACCOUNT);

	/**
	 * Public and static, and only set in onCreate, so it is null until the provider has been
	 * created.
	 */
	public static MyHelper mOpenHelper;

	private static final int EXAM_DOWNLOAD = 1;
	private static final int ACCOUNT = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(AUTHORITY, MyHelper.TABLE_EXAM_DOWNLOAD, EXAM_DOWNLOAD);
		sUriMatcher.addURI(AUTHORITY, MyHelper.TABLE_ACCOUNT, ACCOUNT);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new MyHelper(getContext());
		return true;
	}

	private String getTable(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case EXAM_DOWNLOAD:
			return MyHelper.TABLE_EXAM_DOWNLOAD;
		case ACCOUNT:
			return MyHelper.TABLE_ACCOUNT;
		default:
			// Unknown URIs fail here, before any database access, for query, insert, update,
			// delete and getType alike.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Cursors registered here hear the notifyChange calls made by the write methods.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(getTable(uri), null, values);
		// SQLite returns -1 on failure; then null is returned and observers are not notified.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(getTable(uri), values, selection, selectionArgs);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(getTable(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// For example, the download URI gives "vnd.android.cursor.dir/vnd.tiku.exam_download".
		return "vnd.android.cursor.dir/vnd.tiku." + getTable(uri);
	}
}
