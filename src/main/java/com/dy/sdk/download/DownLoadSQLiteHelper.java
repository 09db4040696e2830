package com.dy.sdk.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * Owns the download table schema. The version passed in decides when onUpgrade runs.
 */
public class DownLoadSQLiteHelper extends SQLiteOpenHelper {
	public final static String TB_NAME = "download";
	public DownLoadSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// title 文件标题，可选参数
		String sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "(" + "_id integer primary key autoincrement," + // 主键ID
				"downloadId varchar," + // 下载ID
				"userId varchar," + // 所属用户
				"title varchar," + // 文件标题
				"content varchar," + // 文件内容
				"time varchar," + // 下载时间
				"type integer," + // 文件类型
				"status integer," + // 下载状态
				"progress varchar," + // 下载进度
				"url varchar," + // 下载地址
				"localUrl varchar," + // 文件所在路径
				"size integer," + // 文件大小
				"isShowOnUi integer," + // 是否显示在UI上
				"other varchar)";// 其他
		Log.e("Database", "onCreate--" + sql);
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("Database", "onUpgrade");
		// Rows are read before the drop and reinserted after onCreate. This keeps existing records
		// across a version change, so the read must stay first.
		List<DownLoadInfo> list = DownLoadSqlUtil.getAllDownInfo(db);
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		onCreate(db);
		DownLoadSqlUtil.insertAllInfo(db, list);
	}

	public void updateColumn(SQLiteDatabase db, String oldcolumn, String newcolumn, String typeColumn) {
		try {
			// Failures are printed and not rethrown, so callers cannot tell if the column changed.
			// SQLite renames a column in place and keeps its declared type; it has no form that changes it.
			db.execSQL("ALTER TABLE " + TB_NAME + " RENAME COLUMN " + oldcolumn + " TO " + newcolumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
