/*
 * Keeps a map of experiment id to version as one JSON string in private preferences. Creating an
 * instance opens the preferences and registers that instance in the static utils field. The static
 * setMyexamsToLocal then reads the whole map, changes one entry and writes the map back, so a
 * constructor call must come first. Utils.getVersion reads the same entry.
 */
package com.dy.aikexue.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dy.aikexue.beans.myExamBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Keeps the user's experiments in the SharedPreferences file "myExams", key "userExamsJson": a
 * JSON object of experiment id to version (as a string), e.g. {"e1":"3"}. MyExamFragement
 * compares these versions with the server's to mark updates.
 */
public class MyExamsUtils {
    private static final String MY_EXAMS_DB = "myExams";
    /**
     * Package-private so that Utils can read the same entry.
     */
    static final String USER_EXAMS_JSON = "userExamsJson";

    /**
     * The last object built. The static setMyexamsToLocal writes through it, so a MyExamsUtils
     * must have been created first.
     */
    private static MyExamsUtils utils;

    public SharedPreferences sp;

    public MyExamsUtils(Context ctx) {
        sp = ctx.getSharedPreferences(MY_EXAMS_DB, Context.MODE_PRIVATE);
        utils = this;
    }

    /**
     * Returns the id to version map held in json, or null when json is empty.
     */
    public HashMap<String, String> ParseMap(String json) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a map of String
        // to String and not one of raw objects.
        return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    /**
     * 保存到本地: stores the bean's id with its version, replacing an earlier version of that id.
     */
    public static void setMyexamsToLocal(myExamBean bean) {
        // On first use the default "" makes ParseMap return null, which is handled just below.
        HashMap<String, String> map = utils.ParseMap(utils.sp.getString(USER_EXAMS_JSON, ""));
        if (map == null) {
            map = new HashMap<String, String>();
        }
        // Versions are stored as strings, e.g. version 3 becomes "3". An existing id is
        // overwritten.
        map.put(bean.Id, String.valueOf(bean.version));
        SharedPreferences.Editor editor = utils.sp.edit();
        editor.putString(USER_EXAMS_JSON, new Gson().toJson(map));
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // value for later reads.
        editor.apply();
    }
}
