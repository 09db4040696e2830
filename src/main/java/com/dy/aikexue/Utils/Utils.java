/*
 * Small shared helpers: formatting sizes for list rows, and reading or writing an experiment's
 * version through the preferences entry that MyExamsUtils keeps.
 */
package com.dy.aikexue.Utils;

import android.content.Context;

import com.dy.aikexue.beans.myExamBean;

import java.util.HashMap;

public class Utils {

    /**
     * Formats a size in bytes as megabytes with two decimals, e.g. 1572864 gives "1.50MB".
     */
    public static String changeSizeToMB(int size) {
        // Uses float division. String.format follows the default locale, so the decimal separator
        // can be a comma.
        return String.format("%.2fMB", size / 1024f / 1024f);
    }

    /**
     * The locally stored version of an experiment, 0 when unknown. It is the same record that
     * MyExamsUtils keeps, so MyExamFragement and the detail pages agree on what is up to date.
     */
    public static int getVersion(Context ctx, String examId) {
        // Creating the helper also replaces the static instance that MyExamsUtils keeps.
        MyExamsUtils utils = new MyExamsUtils(ctx);
        HashMap<String, String> map = utils.ParseMap(utils.sp.getString(MyExamsUtils.USER_EXAMS_JSON, ""));
        if (map == null || map.get(examId) == null) {
            return 0;
        }
        // Parses the stored string back into the int written by setVersion.
        return Integer.parseInt(map.get(examId));
    }

    /**
     * 记录版本号
     */
    public static void setVersion(Context ctx, String examId, int version) {
        // Created only for its side effect: the static setMyexamsToLocal writes through the
        // instance that this constructor registers.
        new MyExamsUtils(ctx);
        MyExamsUtils.setMyexamsToLocal(new myExamBean(examId, version));
    }
}
