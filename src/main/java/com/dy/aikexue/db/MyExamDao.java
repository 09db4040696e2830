/*
 * Reads and writes the myExamVersion table, which pairs an exam id with a version number. The
 * constructor opens the writable database once, and both methods use that handle. The first method
 * returns every row as a myExamBean with only Id and version set, giving an empty list for an
 * empty table; the second stores one pair.
 */
package com.dy.aikexue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dy.aikexue.beans.myExamBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作myExamVersion表的类
 */
public class MyExamDao {
    private SQLiteHelper helper;
    private SQLiteDatabase db;

    public MyExamDao(Context context) {
        helper = new SQLiteHelper(context);//create the helper
        db = helper.getWritableDatabase();//get the writable database
    }

    /**
     * get all examVersion
     *
     * @return the downloaded exams with their versions
     */
    public List<myExamBean> getAllDwndExamVersion() {


        List<myExamBean> myExamBeanArrayList = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM myExamVersion ;", null);
        while (c.moveToNext()) {
            //get data
            myExamBean exam = new myExamBean(
                    c.getString(c.getColumnIndex("examID")),
                    c.getInt(c.getColumnIndex("version")));
            myExamBeanArrayList.add(exam);

        }
        c.close();
        return myExamBeanArrayList;
    }

    public void setDendExamVersion(String examID, int version) {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put("examID", examID);
        values.put("version", version);
        // replace() runs an INSERT OR REPLACE, so if examID is a unique key in the table's schema,
        // a later call for the same exam overwrites its version. It returns the new row id, or -1
        // on failure, which is only logged.
        result = db.replace("myExamVersion", null, values);
        Log.e("setDendExamVersion:",""+result);
    }
}
