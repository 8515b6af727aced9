/*
 * Keeps per-user playback positions for offline video in a local SQLite table, and lets them be
 * read back and removed after upload. init must run first, since every other method uses the
 * static helper it creates. insertofflineData keeps one row per userId, siteId and subjectId by
 * deleting before inserting. The read and delete methods filter by the userId of
 * ExamApplication.getAccountInfo() instead. Each method opens the database, does its work and
 * closes it, and all are synchronized on the class, so callers on several threads run one at a
 * time.
 */
package com.solvito.tiku.chapter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvito.newer.tiku.ExamApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 播放记录的本地保存，本地视频播放上传服务器
 */
public class DataOfflinePlayer {
	
	private static SQLiteOpenHelper sqLiteOpenHelper ;
	private static final String  DataOffLine = "dataofflineplayer";
	/**
	 * 初始化本地管理表
	 */
	 
	public static void init(Context context){
		// onCreate runs only when the database file does not yet exist, and onUpgrade does
		// nothing, so the table is created once and never altered.
		sqLiteOpenHelper = new SQLiteOpenHelper(context, "offlinePlayer", null, 1) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) {
				String sql = "CREATE TABLE IF NOT EXISTS "+ DataOffLine+"(id INTEGER PRIMARY KEY AUTOINCREMENT" +
						", userId INTEGER" +
						", siteId INTEGER"+
						", subjectId INTEGER" +
						", currentPosition INTEGER" +
						", chapterCourseId INTEGER)";
				db.execSQL(sql);
			}
		};
	}
	/**
	 * 插入数据
	 */
	public static synchronized void insertofflineData(OfflinePlayerInfo offlinePlayerInfo){
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		// The delete and insert share one transaction: if anything throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back the delete too,
		// leaving the old row in place.
		db.beginTransaction();
		try{
			final String where = "userId = " +offlinePlayerInfo.getUserId()
					+" AND siteId = "+offlinePlayerInfo.getSiteId()
					+" AND subjectId = "+offlinePlayerInfo.getSubjectId(); 
			Log.v("DataOfflinePlayer", "where = "+where);
			// Removing the row for the same user, site and subject first makes a repeat save
			// replace the stored position, e.g. saving 120 then 300 leaves one row holding 300.
			db.delete(DataOffLine, where, null);
			
			ContentValues values = new ContentValues();
				values.put("userId",offlinePlayerInfo.getUserId());
				values.put("siteId",offlinePlayerInfo.getSiteId());
				values.put("subjectId",offlinePlayerInfo.getSubjectId());
				values.put("currentPosition",offlinePlayerInfo.getCurrentPosition());
				values.put("chapterCourseId",offlinePlayerInfo.getChapterCourseId());
				db.insert(DataOffLine, null, values);
				db.setTransactionSuccessful();
		}catch(Exception e){
			Log.v("DataOfflinePlayer",e.getMessage());
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 获取表中的所有数据
	 */
	public static synchronized List<OfflinePlayerInfo> getAllDataOfflinePlayer(){
			SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
			Cursor cursor = null;
			try{
				// Filters by the current account's user and subject only, so rows for every site
				// of that subject are returned.
				String where = "userId = " +ExamApplication.getAccountInfo().userId +
						" AND subjectId = "+ExamApplication.getAccountInfo().subjectId;
				String sql = "SELECT * FROM " + DataOffLine;
				sql+= " where "+where;
				Log.v("DataOfflinePlayer", "where = "+sql);
				cursor = db.rawQuery(sql, null);
				Log.v("DataOfflinePlayer", "cursor = "+cursor);
				List<OfflinePlayerInfo> list = new ArrayList<OfflinePlayerInfo>();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// A row that fails to map is logged and skipped, so one bad row does not lose
					// the rest.
					try{
						OfflinePlayerInfo offlinePlayerInfo = buildOfflinePlayerInfo(cursor);
						list.add(offlinePlayerInfo);
					}catch(Exception e){
						Log.v("DataOfflinePlayer",".moveTo = "+e.getMessage());
					}
					cursor.moveToNext();
				}
				// The finally block closes the cursor and database before this list reaches the
				// caller; the list already holds new objects filled from the cursor.
				return list;
			}catch(Exception e){
				Log.v("DataOfflinePlayer",e.getMessage());
			}finally{
				if (cursor != null) cursor.close();
				db.close();
			}
			// Reached only when the query or the account lookup throws; callers must tell this
			// null apart from an empty list.
			return null;
	}

	/**
	 * 删除数据
	 */
	public static synchronized void delOfflineData(OfflinePlayerInfo offlinePlayerInfo){
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		try{
			// Uses the current account's userId, not the one stored in offlinePlayerInfo, so the
			// row removed is that user's row for the given site and subject.
			final String where = "userId = " +ExamApplication.getAccountInfo().userId
					+" AND siteId = "+offlinePlayerInfo.getSiteId()
					+" AND subjectId = "+offlinePlayerInfo.getSubjectId();
			Log.v("DataOfflinePlayer", "where = "+where);
			db.delete(DataOffLine, where, null);
		}catch(Exception e){
			Log.v("DataOfflinePlayer",e.getMessage());
		}finally{
			db.close();
		}
}
	/**
	 * Copies the five data columns by name; the id column is not read.
	 */
	private static OfflinePlayerInfo buildOfflinePlayerInfo(Cursor cursor) {
		OfflinePlayerInfo offlinePlayerInfo = new OfflinePlayerInfo();
		offlinePlayerInfo.setChapterCourseId(cursor.getInt(cursor.getColumnIndex("chapterCourseId")));
		offlinePlayerInfo.setCurrentPosition(cursor.getInt(cursor.getColumnIndex("currentPosition")));
		offlinePlayerInfo.setSiteId(cursor.getInt(cursor.getColumnIndex("siteId")));
		offlinePlayerInfo.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectId")));
		offlinePlayerInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
		return offlinePlayerInfo;
	}
}
