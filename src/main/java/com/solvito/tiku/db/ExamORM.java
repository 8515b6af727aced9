/*
 * Wraps a content provider's exam-download and account tables behind one process-wide instance.
 * Downloaded papers are stored under a paper id plus a user key built as userId_subjectId_areaId,
 * where the area id becomes 1 whenever VersionConfig.getGWyuanState() is false. The insert, the
 * single query and the list query each rebuild that key the same way, so a row is found again only
 * under the key it was written with. papersDownloaded acts as a cheap pre-check for the insert and
 * the single query. The account side writes one account row and reads back the most recent one. A
 * background HandlerThread is started when the class loads, and its Handler is public.
 */
package com.solvito.tiku.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.PaperDownloadIdInfo;

import java.util.ArrayList;
import java.util.List;

public class ExamORM
{
	private static final String TAG = ExamORM.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and kept for the life of the process, together with
	 * the first Context passed in.
	 */
	private static ExamORM mExamORM = null;
	
	private static final HandlerThread sWorkerThread =
        new HandlerThread("exam-orm");
	
	private Context mContext;
	
	static 
	{
        // Runs after sWorkerThread is assigned and before sWorker below, because textual order
        // sets static initialization order. getLooper only returns a usable looper once the thread
        // has been started.
        sWorkerThread.start();
    }
	
	public static final Handler sWorker = new Handler(sWorkerThread.getLooper());
	
	public static final class AccountColumns
    {
		public static final String USER_NAME = "user_name";
		
        public static final String PASSWORD = "password";
        
        public static final String USER_ID = "user_id";
        
        public static final String LAST_TIME = "last_time";
        
        public static final String IS_AUTO_LOGIN = "is_auto_login";
    }
	
	/**
	 * Column order here is the order of the columns in every account cursor. Values are read by
	 * name through getColumnIndexOrThrow, so reordering is harmless.
	 */
	public static final String[] ACCOUNT_PROJECTION = new String[] { AccountColumns.USER_NAME, AccountColumns.PASSWORD, AccountColumns.USER_ID ,
		AccountColumns.LAST_TIME,AccountColumns.IS_AUTO_LOGIN };
	
	public static final class ExamDownloadColumns {
		
		public static final String PAPER_ID = "paper_id";
		public static final String PAPER_CONTENT = "paper_content";
		public static final String USER_ID = "user_id";
        
    }
	
	public static final String[] EAXMDOWNLOAD_PROJECTION = new String[] {
    	ExamDownloadColumns.PAPER_ID, ExamDownloadColumns.PAPER_CONTENT,ExamDownloadColumns.USER_ID };
	
	private ExamORM(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Synchronized so that two threads racing on the first call still build a single instance. On
	 * later calls the context argument is ignored.
	 */
	public static synchronized ExamORM getInstance(Context context)
    {
        if (mExamORM == null)
        {
        	mExamORM = new ExamORM(context);
        }
        return mExamORM;
    }
	
	/**
	 * Stores a downloaded paper, replacing the user's earlier copy, under a key
	 * made of the user id, subject id and area id.
	 */
	public void insertExamDownload(int AraeID, int paperId, String examDownloadContent)
	{
		ContentResolver cr = mContext.getContentResolver();
		
		try
		{
			// When the state flag is false, every area shares key slot 1. For example, userId 42
			// and subjectId 3 with area 5 give "42_3_5", or "42_3_1" when the flag is false.
			if(!VersionConfig.getGWyuanState())
			{
				AraeID = 1;
			}
			
			String userKey = ExamApplication.getAccountInfo().userId + "_" + ExamApplication.getAccountInfo().subjectId + "_" + AraeID;
			// The existence check matches the paper id under any user key. The delete below then
			// removes only the row stored under this user's key, so other users' copies are left
			// alone.
			boolean isDownloaded = this.papersDownloaded(paperId);
			
			if(isDownloaded)
			{
				// The paper id is an int and is concatenated directly into the SQL. The user key
				// string is bound as a selection argument.
				String where = ExamDownloadColumns.PAPER_ID + " = " + paperId + " AND " + ExamDownloadColumns.USER_ID + " = ?";
				cr.delete(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, where, new String[] { userKey });
			}
			
			// The logged value is the product of subjectId and area, for example 3 * 5 = 15, not
			// the key itself.
			Log.v("ExamORMKey", "insertExamDownload---> " +" :paperId = " + paperId + " ,userKey = " + userKey + ",AreaID*subjectId = " + ExamApplication.getAccountInfo().subjectId*AraeID);
			ContentValues values = new ContentValues();
			values.put(ExamDownloadColumns.PAPER_ID, paperId);
			values.put(ExamDownloadColumns.PAPER_CONTENT, examDownloadContent);	
			values.put(ExamDownloadColumns.USER_ID, userKey);
			
			// The returned Uri is used only for logging.
			Uri uri = cr.insert(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, values);//插入
			Log.v("ExamORMKey", "insertExamDownload---> " +" :uri = " + uri);
			values.clear();
			
		}
		catch (Exception e)
		{
			
		}
		
	}
	
	/**
	 * Returns the stored content of a downloaded paper for the current user,
	 * or null if it is missing.
	 */
	public String queryPapersJson(int paperId,int AraeID)
	{
		// Returns null early when no user has this paper, which skips building the key and
		// querying.
		boolean isDownloaded = this.papersDownloaded(paperId);
		String strPaperJson = null;
		
		if(!isDownloaded)
		{
			return null;
		}
		
		Cursor cursor = null;
		ContentResolver cr = mContext.getContentResolver();
		
		try
		{
			if(!VersionConfig.getGWyuanState())
			{
				AraeID = 1;
			}
			
			String userKey = ExamApplication.getAccountInfo().userId + "_" + ExamApplication.getAccountInfo().subjectId + "_" + AraeID;
			String where = ExamDownloadColumns.PAPER_ID + " = " + paperId + " AND " + ExamDownloadColumns.USER_ID + " = ?"; 
			
			cursor = cr.query(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, EAXMDOWNLOAD_PROJECTION, where , new String[] { userKey }, null);
			
			// Moves to the first matching row. If no row matches this user's key, getString throws
			// and the catch leaves the result null.
			cursor.moveToNext();
			strPaperJson = cursor.getString(cursor.getColumnIndexOrThrow(ExamDownloadColumns.PAPER_CONTENT));
			
		}
		catch (Exception e)
		{
		} 
		finally
		{
			this.closeCursor(cursor);
		}
		
		return strPaperJson;
	}
	
	public List<PaperDownloadIdInfo> queryAllPapers() 
	{

		Cursor cursor = null;
		ContentResolver cr = mContext.getContentResolver();

		List<PaperDownloadIdInfo> paperDownloadIdInfos = new ArrayList<PaperDownloadIdInfo>();

		try {

			// The area comes from the application state rather than from a parameter, so the list
			// always reflects the current selection.
			int AraeID = ExamApplication.getExamAreaId();
			if(!VersionConfig.getGWyuanState())
			{
				AraeID = 1;
			}
			
			String userKey = ExamApplication.getAccountInfo().userId + "_" + ExamApplication.getAccountInfo().subjectId + "_" + AraeID;

			String where = ExamDownloadColumns.USER_ID + " = ?" ;
			Log.v("ExamORMKey", "queryAllPapers -->" + ": where = " + where + ",userID = " + ExamApplication.getAccountInfo().userId + ",AreaID*subjectId = " + ExamApplication.getAccountInfo().subjectId*AraeID);
			cursor = cr.query(ExamProvider.TABLE_EXAM_DOWNLOAD_URI,EAXMDOWNLOAD_PROJECTION, where, new String[] { userKey }, null);

			// The count check comes first because the do-while reads a row before testing
			// moveToNext.
			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

				do
				{
					PaperDownloadIdInfo paperDownloadIdInfo = new PaperDownloadIdInfo();	
					
					paperDownloadIdInfo.setPaperId(cursor.getInt(cursor.getColumnIndexOrThrow(ExamDownloadColumns.PAPER_ID)));
					// The subject id is taken from the current account, not from the row. This
					// matches every row returned, since the key already fixes the subject.
					paperDownloadIdInfo.setSubjectId(ExamApplication.getAccountInfo().subjectId);
					 
					paperDownloadIdInfos.add(paperDownloadIdInfo);

				} 
				while (cursor.moveToNext());
			}
		} 
		catch (Exception e) 
		{
		} 
		finally
		{
			this.closeCursor(cursor);
		}

		return paperDownloadIdInfos;
	}
	
	public boolean papersDownloaded(int paperId)
	{
		ContentResolver cr = mContext.getContentResolver();
		
		// There is no user filter, so this returns true if any user key holds the paper.
		String where = ExamDownloadColumns.PAPER_ID + " = " + paperId;
		
		Cursor cursor = cr.query(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, EAXMDOWNLOAD_PROJECTION,where, null, null);
		boolean result = cursor != null && cursor.getCount() > 0;
		closeCursor(cursor);

		return  result;
	}
	
	
	
	/**
	 * Replaces the stored account with the given one. Its password is not stored.
	 */
	public void insertOrUpdateAccount(AccountInfo account, long lastTime,int isAutoLogin)
	{
		Cursor cursor = null;
		ContentResolver cr = mContext.getContentResolver();
		
		try
		{
			// sqlEscapeString quotes the name for SQL. String.valueOf turns a null name into the
			// text "null".
			String where = AccountColumns.USER_NAME + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(account.userName));
			
			// Every account row is removed before the lookup below. As a result, the table ends up
			// holding only the values written here.
			cr.delete(ExamProvider.TABLE_ACCOUNT_URI, null , null);
			
			cursor = cr.query(ExamProvider.TABLE_ACCOUNT_URI, ACCOUNT_PROJECTION , where, null, null);
			
			ContentValues values = new ContentValues();
			values.put(AccountColumns.USER_NAME, account.userName);
			values.put(AccountColumns.LAST_TIME, lastTime);
			values.put(AccountColumns.IS_AUTO_LOGIN, isAutoLogin);
			values.put(AccountColumns.USER_ID, account.userId);
			
			// Updates a row with the same user name if one is still present, and inserts one
			// otherwise.
			if(cursor != null && cursor.getCount() > 0)
			{
				cr.update(ExamProvider.TABLE_ACCOUNT_URI, values , where, null);
			}
			else 
			{
				cr.insert(ExamProvider.TABLE_ACCOUNT_URI, values);//插入
			}
			values.clear();
		}
		finally
		{
			closeCursor(cursor);
		}
		
	}
	
	public AccountInfo queryLastUser()
	{
		AccountInfo account = null;
		Cursor cursor = null;
		ContentResolver cr = mContext.getContentResolver();
		
		try
		{
			// Sorting by LAST_TIME descending means moveToFirst picks the most recently saved
			// account.
			String orderBy = AccountColumns.LAST_TIME + " DESC";
			
			cursor = cr.query(ExamProvider.TABLE_ACCOUNT_URI, ACCOUNT_PROJECTION , null, null, orderBy);
			
			if(cursor != null && cursor.getCount() > 0)
			{
				account = new AccountInfo();
				cursor.moveToFirst();
				account.userId = cursor.getInt(cursor.getColumnIndexOrThrow(AccountColumns.USER_ID));
				account.userName = cursor.getString(cursor.getColumnIndexOrThrow(AccountColumns.USER_NAME));
				account.password = cursor.getString(cursor.getColumnIndexOrThrow(AccountColumns.PASSWORD));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeCursor(cursor);
		}
		
		return account;
	}
	
	/**
	 * The null and closed checks let finally blocks call this even when a query threw before the
	 * cursor was assigned.
	 */
	public void closeCursor(Cursor cursor)
	{
		if(cursor!=null && !cursor.isClosed())
		{
			cursor.close();
		}
	}
	
	public void clearCache()
	{
		ContentResolver cr = mContext.getContentResolver();
		
        // The provider's delete runs inside a transaction on the helper's database. endTransaction
        // commits only if setTransactionSuccessful was reached, and otherwise rolls back.
        final SQLiteDatabase db = ExamProvider.mOpenHelper.getReadableDatabase();
        db.beginTransaction();
        
        try
        {
            cr.delete(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, null, null);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
		}
        finally
        {
        	db.endTransaction();
        }
	}
	
}
