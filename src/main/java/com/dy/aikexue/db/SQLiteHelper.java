/*
 * Creates and opens the app's local SQLite file, which holds a single table.
 */
package com.dy.aikexue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：myExamVersion 表记录已下载实验的版本号（MyExamDao）。
 * examID is unique, so MyExamDao's replace() updates the row of that exam.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "aikexue.db";
    private static final int DB_VERSION = 1;

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets the statement run without error when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS myExamVersion (examID TEXT PRIMARY KEY, version INTEGER)");
    }

    /**
     * Raising DB_VERSION calls this method with the old and new numbers. The table is created only
     * in onCreate, for a new database file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
