/*
 * Stores and reads download records in the "download" table of a local SQLite database through one
 * shared instance. The instance methods wrap their work in openDatabase and closeDatabase. These
 * share a reference count, so the writable handle comes from the helper on the first open and is
 * closed when the count falls back to zero. Reads query newest first and copy cursor columns by
 * position into DownLoadInfo objects, either inline or through setInfo, which follows queryArray's
 * column order. Writes build ContentValues with setValues or updateValues. The two static methods
 * work on a database the caller passes in rather than the shared handle.
 */
package com.dy.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownLoadSqlUtil {
	
	private static final String DB_NAME = "cdown.db";
	
	private static final int DB_VERSION = 1;
	
	private static DownLoadSqlUtil instance;
	
	private static final Logger L = LoggerFactory.getLogger(DownLoadSqlUtil.class);

	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; db is only kept open while
	 * this is above zero.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	
	private DownLoadSQLiteHelper dbHelper;
	
	/**
	 * Set by the first open and handed back to every nested open until the count returns to zero.
	 */
	private SQLiteDatabase db;
	
	/*查询*/
	private String[] queryArray = {"downloadId", "time", "status", "progress", "url", "localUrl", "isShowOnUi", "title"};
	
	/* 构造函数 */
	private DownLoadSqlUtil(Context context) {
		if (dbHelper == null) {
			dbHelper = new DownLoadSQLiteHelper(context, DB_NAME, null, DB_VERSION);
		}
	}
	
	/*
	 * 单例
	 */
	public static synchronized DownLoadSqlUtil getInstance(Context context) {
		// The lock is on the class, so concurrent first calls build only one instance; the context
		// from the first call is the one the helper keeps.
		if (instance == null) {
			instance = new DownLoadSqlUtil(context);
		}
		return instance;
	}
	
	/*
	 * 打开数据库 连接数量为0，打开数据库
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// Example: the first caller moves the count from 0 to 1 and fetches the handle; a nested
		// caller moves it from 1 to 2 and gets the same db.
		if (mOpenCounter.incrementAndGet() == 1) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}
	
	/*
	 * 关闭数据库
	 */
	public synchronized void closeDatabase() {
		// Each call must pair with one earlier openDatabase; going from 2 to 1 keeps the handle,
		// and only going from 1 to 0 closes the database and the helper.
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			db.close();
			dbHelper.close();
		}
	}

    /*
	 * 获取所有数据库名称
	 */
	public synchronized static String[] getAllDBName(Context context){
    	return context.databaseList();
	}

	/*
	 * 修改sqlite数据库的名称
	 */
	public synchronized static void renameDB(Context context, String oldName, String newName){
		// Both names resolve inside the app's database directory, so the file is moved there
		// without any SQL.
		File oldFile = context.getDatabasePath(oldName);
		File renameFile = context.getDatabasePath(newName);
		oldFile.renameTo(renameFile);
	}

	/*
	 * 修改表的名称
	 */
	public synchronized void renameTable(String oldTable, String newTable){
		// Opening first guarantees db is set even when no other caller currently holds the
		// database.
		openDatabase();
		db.execSQL("alter table "+oldTable+" rename to  "+newTable+";");
		closeDatabase();
	}

	/*
	* 在已有的表中添加一列
	*/
	public synchronized void addOneColumn(String tableName, String columnName, String sqlType){
		openDatabase();
		db.execSQL("alter table  "+ tableName +" add column "+ columnName + sqlType+" ;");
		closeDatabase();
	}

	/*
	* 获取所有的表名
	*
	*/
	public synchronized void getAllTableName(){
		openDatabase();
		db.rawQuery("select name from sqlite_master where type='table' order by name",null);
		closeDatabase();
	}
	/*
	 * 获取所有下载的数据
	 */
	public synchronized static List<DownLoadInfo> getAllDownInfo(SQLiteDatabase db)
	{
		// The list is created before the query, so an exception partway through returns the rows
		// read so far, and an empty table gives an empty list.
		List<DownLoadInfo> list = null;
		try {
			list = new ArrayList<DownLoadInfo>();
			Cursor cursor = db.query("download", null, null, null, null, null, "time DESC");
			cursor.moveToFirst();
			// Reading stops at the first row whose first column is zero or less; the indexes
			// assume the table's column order matches the insert statement below, _id first and
			// other last.
			while (!cursor.isAfterLast() && cursor.getInt(0) > 0) {
				DownLoadInfo downLoadInfo = new DownLoadInfo();
				downLoadInfo.set_id(cursor.getLong(0));
				downLoadInfo.setDownLoadId(cursor.getString(1));
				downLoadInfo.setUserId(cursor.getString(2));
				downLoadInfo.setTitle(cursor.getString(3));
				downLoadInfo.setContent(cursor.getString(4));
				downLoadInfo.setTime(cursor.getLong(5));
				downLoadInfo.setType(cursor.getInt(6));
				downLoadInfo.setStatus(cursor.getInt(7));
				downLoadInfo.setProgress(cursor.getString(8));
				downLoadInfo.setUrl(cursor.getString(9));
				downLoadInfo.setLocalUrl(cursor.getString(10));
				downLoadInfo.setSize(cursor.getInt(11));
				downLoadInfo.setIsShowOnUi(cursor.getInt(12));
				downLoadInfo.setOther(cursor.getString(13));
				list.add(downLoadInfo);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 批量插入下载数据
	 */
	public synchronized static void insertAllInfo(SQLiteDatabase db,List<DownLoadInfo> list)
	{
		db.beginTransaction();
		try {
			String insert = "insert into download"
					+ "(_id,downloadId,userId,title,content,time,type,status,progress,url,localUrl,size,isShowOnUi,other)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            DownLoadInfo info ;
            // Compiled once and reused for every element; each bind replaces the value from the
            // previous row at the same index.
            SQLiteStatement stat = db.compileStatement(insert);
			for (int i = 0; i < list.size(); i++) {
				info = list.get(i);
                stat.bindLong(1, info.get_id());
				// bindString rejects null, so missing text fields are stored as empty strings.
				stat.bindString(2, info.getDownLoadId() == null ? "" : info.getDownLoadId());
				stat.bindString(3, info.getUserId() == null ? "" : info.getUserId());
				stat.bindString(4, info.getTitle() == null ? "" : info.getTitle());
				stat.bindString(5, info.getContent() == null ? "" : info.getContent());
				stat.bindLong(6, info.getTime());
				stat.bindLong(7, info.getType());
				stat.bindLong(8, info.getStatus());
				stat.bindString(9, info.getProgress() == null ? "" : info.getProgress());
				stat.bindString(10, info.getUrl() == null ? "" : info.getUrl());
				stat.bindString(11, info.getLocalUrl() == null ? "" : info.getLocalUrl());
				stat.bindLong(12, info.getSize());
				stat.bindLong(13, info.getIsShowOnUi());
				stat.bindString(14, info.getOther() == null ? "" : info.getOther());
                stat.executeInsert();
			}
            // Reached only if every insert in the loop succeeded.
            db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A failed insert rolls the whole batch back; the transaction always ends.
			db.endTransaction();
		}
	}
	
	/*
	 * 获取下载信息
	 */
	public synchronized DownLoadInfo getDownLoadInfo(String url,int status)
	{
		// Null and empty url are both refused with the same exception before the database is
		// opened.
		if (url == null || "".equals(url)) {
			throw new NullPointerException("url is null");
		}
		openDatabase();
		String[] cols = {"downloadId", "localUrl", "time"};
		String selection = "";
		String[] selectionArgs = null;
		// A status of 0 matches any status. Example: ("u", 0) filters on url alone, while ("u", 2)
		// also requires status "2".
		if (status == 0) {
			selection = "url=?";
			selectionArgs = new String[]{url};
		} else {
			selection = "url=? And status=?";
			selectionArgs = new String[]{url, String.valueOf(status)};
		}
		DownLoadInfo downloadInfo = null;
		try {
			Cursor cursor = db.query("download", cols, selection, selectionArgs, null, null, "time DESC");
			cursor.moveToFirst();
			// Each row replaces downloadInfo, and rows come newest first, so the oldest matching
			// record is returned; the result is null when nothing matches or the query fails.
			while (!cursor.isAfterLast() && cursor.getString(0) != null) {
				downloadInfo = new DownLoadInfo();
				downloadInfo.setDownLoadId(cursor.getString(0));
				downloadInfo.setLocalUrl(cursor.getString(1));
				downloadInfo.setTime(cursor.getLong(2));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The catch swallows failures, so this close is always reached and keeps the open count
		// balanced.
		closeDatabase();
		return downloadInfo;
	}
	
	/*
	 * 获取下载信息
	 */
	public synchronized DownLoadInfo getDownLoadInfo(String localUrl, boolean flag)
	{
		if (localUrl == null || "".equals(localUrl)) {
			throw new NullPointerException("localUrl is null");
		}
		openDatabase();
		String[] cols = {"downloadId", "url", "time", "status"};
		String selection = "localUrl=?";
		String[] selectionArgs = new String[]{localUrl};
		DownLoadInfo downloadInfo = null;
		try {
			Cursor cursor = db.query("download", cols, selection, selectionArgs, null, null, "time DESC");
			cursor.moveToFirst();
			// As in the url lookup, the last row read, which is the oldest by time, is the one
			// returned, and localUrl is filled from the argument rather than from the cursor.
			while (!cursor.isAfterLast()  && cursor.getString(0) != null) {
				downloadInfo = new DownLoadInfo();
				downloadInfo.setDownLoadId(cursor.getString(0));
				downloadInfo.setUrl(cursor.getString(1));
				downloadInfo.setTime(cursor.getLong(2));
				downloadInfo.setStatus(cursor.getInt(3));
				downloadInfo.setLocalUrl(localUrl);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();
		return downloadInfo;
	}
	
	/*
	 * 获取下载信息
	 */
	public synchronized String getDownLoadInfo(String url, String localUrl)
	{
		String downLoadId = null;
		// Null or empty arguments return null without opening the database, so the counter is
		// untouched.
		if (url == null || localUrl == null || "".equals(url) || "".equals(localUrl)) {
			return downLoadId;
		}

		openDatabase();
		String[] cols = {"downloadId"};
		String selection = "url=? And localUrl=?";
		String[] selectionArgs = {url, localUrl};
		try {
			Cursor cursor = db.query("download", cols, selection, selectionArgs, null, null, "time DESC");
			cursor.moveToFirst();
			// Keeps overwriting downLoadId, so the oldest record matching both url and localUrl
			// wins.
			while (!cursor.isAfterLast() && cursor.getString(0) != null ) {
				downLoadId = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();
		return downLoadId;
	}
	
	/*
	 *根据userId获取下载
	 */
	public synchronized List<DownLoadInfo> getAllDownLoadInfo(long userId)
	{
		List<DownLoadInfo> downLoadList = null;
		openDatabase();
		// Only -123456 or a positive userId is queried; any other value logs and returns null
		// rather than an empty list. Example: 0 gives null, while 5 gives a possibly empty list.
		if (userId == -123456 || userId > 0) {
			downLoadList = new ArrayList<DownLoadInfo>();
			String selection = "userId=? ";
			String[] selectionArgs = new String[]{String.valueOf(userId)};
			try {
				Cursor cursor = db.query("download", queryArray, selection, selectionArgs, null, null, "time DESC");
				cursor.moveToFirst();
				// Rows are collected until the first one whose downloadId is null.
				while (!cursor.isAfterLast() && cursor.getString(0) != null) {
					DownLoadInfo downloadInfo = setInfo(cursor);
					downLoadList.add(downloadInfo);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("DownLoad", "userId is null");
		}
		closeDatabase();
		return downLoadList;
	}
	
	/*
	 *根据userId获取下载
	 */
	public synchronized List<DownLoadInfo> getAllDownLoadInfo(long userId, int status)
	{
		List<DownLoadInfo> downLoadList = null;
		openDatabase();
		if (userId == -123456 || userId > 0) {
			downLoadList = new ArrayList<DownLoadInfo>();
			String selection = "userId=? And status=?";
			String[] selectionArgs = new String[]{String.valueOf(userId),String.valueOf(status)};
			try {
				Cursor cursor = db.query("download", queryArray, selection, selectionArgs, null, null, "time DESC");
				cursor.moveToFirst();
				// Unlike the overload above, this loop stops at the first downloadId whose numeric
				// reading is zero or less.
				while (!cursor.isAfterLast() && cursor.getLong(0) > 0) {
					DownLoadInfo downloadInfo = setInfo(cursor);
					downLoadList.add(downloadInfo);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("DownLoad", "userId is null");
		}
		closeDatabase();
		return downLoadList;
	}
	
	/*
	 * 根据downloadId获取下载
	 */
	public synchronized DownLoadInfo getDownLoadInfo_ById(String downLoadId)
	{
		DownLoadInfo download = null;
		try {
			openDatabase();
			if (downLoadId == null) {
				Log.e("DownLoad", "downLoadId is null");
				download =  null;
			} else {
				String selection = "downloadId=? ";
				String[] selectionArgs = new String[]{downLoadId};
				// The object is assigned before the query, so a non-null but empty DownLoadInfo
				// comes back when no row matches; only a null id yields null.
				DownLoadInfo downloadInfo = new DownLoadInfo();
				download = downloadInfo;
				Cursor cursor = db.query("download", queryArray, selection, selectionArgs, null, null, "time DESC");
				cursor.moveToFirst();
				// All matching rows write into the same object, so the oldest one's values are
				// left; title is selected by queryArray but not copied here.
				while (!cursor.isAfterLast() && cursor.getLong(0) > 0) {
					downloadInfo.setDownLoadId(cursor.getString(0));
					downloadInfo.setTime(cursor.getLong(1));
					downloadInfo.setStatus(cursor.getInt(2));
					downloadInfo.setProgress(cursor.getString(3));
					downloadInfo.setUrl(cursor.getString(4));
					downloadInfo.setLocalUrl(cursor.getString(5));
					downloadInfo.setIsShowOnUi(cursor.getInt(6));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			L.info(e.toString());
			e.printStackTrace();
		}
	    closeDatabase();
		return download;
	}
	
	/*
	 * 更新下载
	 */
	public synchronized int updateDownLoad(DownLoadInfo downloadInfo)
	{
		int rows = 0;
		try {
			openDatabase();
			// A null record or id writes nothing and reports 0 rows.
			if (downloadInfo == null || downloadInfo.getDownLoadId() == null) {
				Log.e("DownLoad", "downLoadId is null");
				rows = 0;
			} else {
				ContentValues values = updateValues(downloadInfo);
				String downLoadId = downloadInfo.getDownLoadId();
				// Every row with that downloadId is updated, and updateValues limits the change to
				// status and progress.
				rows = db.update("download", values, "downloadId=?", new String[] {
					String.valueOf(downLoadId)
				});
				Log.e("UpdateDownLoadInfo", rows + "");
			}
		} catch (Exception e) {
			L.info(e.toString());
			e.printStackTrace();
		}
		closeDatabase();
		return rows;
	}
	
	/*
	 * 更新下载
	 */
	public synchronized int updateDownLoad(String downLoadId, String progress, int status)
	{
		int rows = 0;
		try {
			openDatabase();
			if (downLoadId == null) {
				Log.e("DownLoad", "downLoadId is null");
				rows = 0;
			} else {
				ContentValues values = new ContentValues();
				values.put("status", status);
				// "-1" leaves progress as it is. Example: ("7", "-1", 3) sets only status to 3 on
				// the rows with downloadId "7".
				if (!"-1".equals(progress)) {
					values.put("progress", progress);
				}
				rows = db.update("download", values, "downloadId=?", new String[] {
					String.valueOf(downLoadId)
				});
				Log.e("UpdateDownLoadInfo", rows + "" + "--" + progress);
			}
		} catch (Exception e) {
			L.info(e.toString());
			e.printStackTrace();
		}
		closeDatabase();
		return rows;
	}
	
	/*
	 * 添加下载
	 */
	public synchronized long insertDownLoad(DownLoadInfo downloadInfo)
	{
		long id = 0;
		try {
			openDatabase();
			if (downloadInfo == null || downloadInfo.getDownLoadId() == null) {
				Log.e("DownLoad", "downLoadId is null");
				id = 0;
			} else {
				ContentValues values = setValues(downloadInfo);
				// Returns the new row id, or -1 if the insert fails; 0 means the record was
				// skipped before reaching the database.
				id = db.insert("download", "_id", values);
				Log.e("addDownLoad", id + "");
			}
		} catch (Exception e) {
			L.info(e.toString());
			Log.e("Exception", e.toString());
			e.printStackTrace();
		}
		closeDatabase();
		return id;
	}
	
	/*
	 * 删除下载
	 */
	public synchronized int deleteDownLoad(String downLoadId, String localUrl)
	{
		int rows = 0;
		try {
			openDatabase();
			if (downLoadId == null || "".equals(downLoadId)) {
				Log.e("DownLoad", "downLoadId is null");
				rows =  0;
			} else {
				// The local file is deleted only when at least one row was removed. A null
				// localUrl makes new File throw after the rows are gone; the catch logs it and the
				// count is still returned.
				rows = db.delete("download", "downloadId=?", new String[] {
					String.valueOf(downLoadId)
				});
				if (rows > 0) {
					File file = new File(localUrl);
					if (file.exists()) {
						file.delete();
					}
				}
				Log.e("DelUserInfo", rows + "");
			}
		} catch (Exception e) {
			L.info(e.toString());
			e.printStackTrace();
		}
		closeDatabase();
		return rows;
	}

	/*
	 * 根据下载地址删除下载
	 */
	public synchronized int deleteDownLoadByUrl(String url, String localUrl)
	{
		int rows = 0;
		try {
			openDatabase();
			if (url == null || "".equals(url)) {
				Log.e("DownLoad", "url is null");
				rows =  0;
			} else {
				String selection = "url=? And localUrl=?";
				// Both url and localUrl must match for a row to be removed, and the file at
				// localUrl is deleted only after a successful delete.
				rows = db.delete("download", selection, new String[] {
						url, localUrl
				});
				if (rows > 0) {
					File file = new File(localUrl);
					if (file.exists()) {
						file.delete();
					}
				}
				Log.e("DelUserInfo", rows + "");
			}
		} catch (NullPointerException e) {
			L.info(e.toString());
			e.printStackTrace();
		}
		closeDatabase();
		return rows;
	}
	
	/*
	 *  设置download Info
	 */
	private DownLoadInfo setInfo(Cursor cursor)
	{
		// Indexes follow queryArray's order, 0 for downloadId through 7 for title; changing that
		// array means changing these positions too.
		DownLoadInfo downloadInfo = new DownLoadInfo();
		downloadInfo.setDownLoadId(cursor.getString(0));
		downloadInfo.setTime(cursor.getLong(1));
		downloadInfo.setStatus(cursor.getInt(2));
		downloadInfo.setProgress(cursor.getString(3));
		downloadInfo.setUrl(cursor.getString(4));
		downloadInfo.setLocalUrl(cursor.getString(5));
		downloadInfo.setIsShowOnUi(cursor.getInt(6));
		downloadInfo.setTitle(cursor.getString(7));
		return downloadInfo;
	}
	
	/*
	 * 注入downloadInfo 更新 值
	 */
	private ContentValues updateValues(DownLoadInfo downloadInfo)
	{
		// Only status and progress are written, so an update leaves every other column as it was.
		ContentValues values = new ContentValues();
		values.put("status", downloadInfo.getStatus());
		values.put("progress", downloadInfo.getProgress());
		return values;
	}
	
	/*
	 * 注入downloadInfo 值
	 */
	private ContentValues setValues(DownLoadInfo downloadInfo)
	{
		// _id, isShowOnUi and other are not put, so new rows take those columns from the table's
		// defaults.
		ContentValues values = new ContentValues();
		values.put("downloadId", downloadInfo.getDownLoadId());
		values.put("userId", downloadInfo.getUserId());
		values.put("title", downloadInfo.getTitle());
		values.put("content", downloadInfo.getContent());
		values.put("time", downloadInfo.getTime());
		values.put("type", downloadInfo.getType());
		values.put("status", downloadInfo.getStatus());
		values.put("progress", downloadInfo.getProgress());
		values.put("url", downloadInfo.getUrl());
		values.put("localUrl", downloadInfo.getLocalUrl());
		// size is widened to a Long before being stored.
		values.put("size", Long.valueOf(downloadInfo.getSize()));
		return values;
	}

}
