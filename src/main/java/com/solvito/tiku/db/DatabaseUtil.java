/*
 * Stores LiveVod records in one SQLite table of seven text columns and reads them back, keyed by
 * number, vodid, status or parentid. Each public method is synchronized on the instance, so calls
 * through one DatabaseUtil run one at a time. Each call opens a database handle from the helper,
 * runs one statement and closes the handle before returning, so no connection is held between
 * calls. Reads copy columns back into a new LiveVod by column name, using the same names that
 * Insert and the updates write.
 */
package com.solvito.tiku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvito.tiku.json.LiveVod;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {

	/**
	 * Supplies the readable and writable database handles; it is created once per DatabaseUtil and
	 * reused by every method.
	 */
	private MyHelper helper;

	public DatabaseUtil(Context context) {
		helper = new MyHelper(context);
	}

	//增加记录
	public synchronized boolean Insert(LiveVod video) {
		SQLiteDatabase sdb = helper.getWritableDatabase();
		String sql = "insert into "
				+ MyHelper.TABLE_NAME
				+ "(number,vodid,parentid,parentname,status,localPath,size) values (?,?,?,?,?,?,?)";
		try {
			// Each field goes through String.valueOf, so a null field is stored as the text "null"
			// rather than SQL NULL, and lookups for that row must match that text.
			sdb.execSQL(sql, new Object[] {
					String.valueOf(video.number), String.valueOf(video.vodid),
					String.valueOf(video.parentId), String.valueOf(video.parentName),
					String.valueOf(video.status),
					String.valueOf(video.localPath),
					String.valueOf(video.size) });
		} catch (SQLException e) {
			// Only SQLException is caught, and false is the only failure signal callers get; the
			// finally block still closes the handle.
			Log.e("err", "insert failed");
			return false;
		}
		finally{
			sdb.close();
		}
		return true;
	}

	//根据vodid更新记录
	public synchronized void UpdateVodId(LiveVod video,String vodid) {
		SQLiteDatabase sdb = helper.getWritableDatabase();
		// Every column, vodid included, is overwritten from video, while the vodid parameter only
		// picks which rows change, so passing the old id with a video holding a new one renames
		// the record. Unlike Insert, ContentValues stores a null field as SQL NULL.
		ContentValues values = new ContentValues();

		values.put("number", video.number);
		values.put("vodid", video.vodid);
		values.put("parentid", video.parentId);
		values.put("parentname", video.parentName);
		values.put("status", video.status);
		values.put("localPath", video.localPath);
		values.put("size", video.size);

		// Concatenating with empty strings turns a null vodid into the text "null". Every matching
		// row is updated, and no match changes nothing without an error.
		sdb.update(MyHelper.TABLE_NAME, values, "vodid=?", new String[] { "" + vodid
				+ "" });
		sdb.close();
	}
	//根据number更新记录
	public synchronized void UpdateNumber(LiveVod video,String number) {
		SQLiteDatabase sdb = helper.getWritableDatabase();
		// Works like UpdateVodId, but rows are chosen by the number parameter, and the number
		// column itself is rewritten from video.number.
		ContentValues values = new ContentValues();

		values.put("number", video.number);
		values.put("vodid", video.vodid);
		values.put("parentid", video.parentId);
		values.put("parentname", video.parentName);
		values.put("status", video.status);
		values.put("localPath", video.localPath);
		values.put("size", video.size);

		sdb.update(MyHelper.TABLE_NAME, values, "number=?", new String[] { ""+ number+ "" });
		sdb.close();
	}

	//根据vodid删除指定记录
	public synchronized void DeleteByVodId(String vodid) {
		SQLiteDatabase sdb = helper.getWritableDatabase();
		// Removes every row with this vodid; zero matches is not an error, and nothing is reported
		// back.
		sdb.delete(MyHelper.TABLE_NAME, "vodid=?", new String[] { "" + vodid + "" });
		sdb.close();
	}
	//根据number删除指定记录
	public synchronized void DeleteByNumber(String number) {
		SQLiteDatabase sdb = helper.getWritableDatabase();
		sdb.delete(MyHelper.TABLE_NAME, "number=?", new String[] { "" + number + "" });
		sdb.close();
	}

	//删除所有数据
	public synchronized void DeleteAll() {
		SQLiteDatabase sdb = helper.getWritableDatabase();
		// A null where clause deletes every row, but the table itself stays.
		sdb.delete(MyHelper.TABLE_NAME, null,
				null);
		sdb.close();
	}

	//根据vodid查询指定的数据
	public synchronized LiveVod queryByVodId(String vodid) {
		SQLiteDatabase sdb = helper.getReadableDatabase();
		LiveVod video = null;
		// Selects the seven columns by name so that getColumnIndex below finds each one. If
		// several rows share the vodid, only the first one the cursor returns is read, and no
		// ordering is requested.
		Cursor cursor = sdb.query(MyHelper.TABLE_NAME, new String[] {
				"number", "vodid", "parentid","parentname", "status", "localPath","size"},
				"vodid=?", new String[] { "" + vodid + "" }, null, null, null);
		// With no match the method returns null, so callers must check the result before using it.
		if (cursor.moveToNext()) {
			video = new LiveVod();
			video.number = cursor.getString(cursor.getColumnIndex("number"));
			video.vodid = cursor.getString(cursor.getColumnIndex("vodid"));
			video.parentId = cursor.getString(cursor.getColumnIndex("parentid"));
			video.parentName = cursor.getString(cursor.getColumnIndex("parentname"));
			video.status = cursor.getString(cursor.getColumnIndex("status"));		
			video.localPath = cursor.getString(cursor.getColumnIndex("localPath"));	
			video.size = cursor.getString(cursor.getColumnIndex("size"));	
		}
		if (cursor != null) {
			cursor.close();
		}
		// The cursor is closed before the database it reads from.
		sdb.close();
		return video;
	}
	//根据number查询指定的数据
	public synchronized LiveVod queryByNumber(String number) {
		SQLiteDatabase sdb = helper.getReadableDatabase();
		LiveVod video = null;
		// Same lookup as queryByVodId, keyed on number: it returns the first match or null.
		Cursor cursor = sdb.query(MyHelper.TABLE_NAME, new String[] {
				"number", "vodid", "parentid","parentname", "status", "localPath","size"},
				"number=?", new String[] { "" + number + "" }, null, null, null);
		if (cursor.moveToNext()) {
			video = new LiveVod();
			video.number = cursor.getString(cursor.getColumnIndex("number"));
			video.vodid = cursor.getString(cursor.getColumnIndex("vodid"));
			video.parentId = cursor.getString(cursor.getColumnIndex("parentid"));
			video.parentName = cursor.getString(cursor.getColumnIndex("parentname"));
			video.status = cursor.getString(cursor.getColumnIndex("status"));		
			video.localPath = cursor.getString(cursor.getColumnIndex("localPath"));	
			video.size = cursor.getString(cursor.getColumnIndex("size"));	
		}
		if (cursor != null) {
			cursor.close();
		}
		sdb.close();
		return video;
	}
	
	//根据状态查询指定的数据
	public synchronized LiveVod queryByState(String status) {
			SQLiteDatabase sdb = helper.getReadableDatabase();
			LiveVod video = null;
			// Returns one row even when many share the status. For example, with three rows of the
			// same status, only the first the cursor yields is returned.
			Cursor cursor = sdb.query(MyHelper.TABLE_NAME, new String[] {
					"number", "vodid", "parentid","parentname", "status", "localPath","size"},
					"status=?", new String[] { "" + status + "" }, null, null, null);
			if (cursor.moveToNext()) {
				video = new LiveVod();
				video.number = cursor.getString(cursor.getColumnIndex("number"));
				video.vodid = cursor.getString(cursor.getColumnIndex("vodid"));
				video.parentId = cursor.getString(cursor.getColumnIndex("parentid"));
				video.parentName = cursor.getString(cursor.getColumnIndex("parentname"));
				video.status = cursor.getString(cursor.getColumnIndex("status"));		
				video.localPath = cursor.getString(cursor.getColumnIndex("localPath"));	
				video.size = cursor.getString(cursor.getColumnIndex("size"));	
			}
			if (cursor != null) {
				cursor.close();
			}
			sdb.close();
			return video;
		}
	
	//根据父id查询指定数据
	public synchronized String queryById(String id) {
		SQLiteDatabase sdb = helper.getReadableDatabase();
		// Defaults to the empty string rather than null, so a missing parentid and a stored empty
		// name look the same to callers.
		String strname = "";
		// Only parentname is fetched, and the first row with this parentid supplies it.
		Cursor cursor = sdb.query(MyHelper.TABLE_NAME, new String[] { "parentname" },
				"parentid=?", new String[] { "" + id + "" }, null, null, null);
		if (cursor.moveToNext()) {
			strname = cursor.getString(cursor.getColumnIndex("parentname"));
		}
		if (cursor != null) {
			cursor.close();
		}
		sdb.close();
		return strname;
	}

	//查询所有数据
	public synchronized List<LiveVod> queryAll() {
		// The list starts empty, so an empty table gives an empty list, never null.
		List<LiveVod> list = new ArrayList<LiveVod>();
		SQLiteDatabase sdb = helper.getReadableDatabase();
		Cursor cursor = sdb.query(MyHelper.TABLE_NAME, new String[] { "number",
				"vodid", "parentid","parentname", "status", "localPath","size" },
				null, null, null, null, null);
		// Walks every row in cursor order and builds one LiveVod per row.
		while (cursor.moveToNext()) {
			LiveVod video = new LiveVod();
			video.number = cursor.getString(cursor.getColumnIndex("number"));
			video.vodid = cursor.getString(cursor.getColumnIndex("vodid"));
			video.parentId = cursor.getString(cursor.getColumnIndex("parentid"));
			video.parentName = cursor.getString(cursor.getColumnIndex("parentname"));
			video.status = cursor.getString(cursor.getColumnIndex("status"));		
			video.localPath = cursor.getString(cursor.getColumnIndex("localPath"));	
			video.size = cursor.getString(cursor.getColumnIndex("size"));	
			list.add(video);
		}
		cursor.close();
		sdb.close();
		return list;
	}

}
